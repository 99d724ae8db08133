/*
 * Hosts the app's five bottom tabs, each a fragment created on first visit, tagged "tab" plus its
 * index and shown or hidden inside one container so that one tab is visible at a time. Tab changes
 * go through setCurrentFragment, reached from the shared click listener, intent extras, a delayed
 * switch after a push and the "selectItem" EventBus event; each change updates currentIndex and
 * the highlighted button and label. The starting tab comes from saved state first, then from the
 * SELECT_ITEM extra. The class also starts location, update checks and online config, saves user
 * info on every pause, and shows a timed event overlay on launches after the first.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Find;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Home;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_My;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Play;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Target;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.IntDataResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;
import com.pelnevex.kdzj4android.util.StatusBarUtils;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.BadgeView;
import com.pelnevex.kdzj4android.view.EventView;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Description:首页TabActivity
 *
 */
public class MainTabActivity extends FragmentActivity {
    protected static final String TAG = "MainTabActivity";

    private ImageView btn_one;
    private ImageView btn_two;
    private ImageView btn_three;
    private ImageView btn_foure;
    private ImageView btn_five;
    /**
     * Selected tab's icon; setTabItem marks the selection by disabling it and re-enables the
     * previous one.
     */
    private View currentButton;

    private LinearLayout tabItem_one;
    private LinearLayout tabItem_two;
    private LinearLayout tabItem_three;
    private LinearLayout tabItem_four;
    private LinearLayout tabItem_five;

    private TextView currentTabText;
    private TextView tabItemText_one;
    private TextView tabItemText_two;
    private TextView tabItemText_three;
    private TextView tabItemText_four;
    private TextView tabItemText_five;

    /**
     * Badge on the My tab; its text comes from the order count, or else the getEngCount value, in
     * app.statistics.
     */
    private BadgeView badgeView_my;

    private EventView eventView;

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * One slot per tab index 0 to 4; a null slot means that tab's fragment does not exist yet, and
     * setCurrentFragment fills it on first visit.
     */
    private Fragment[] fragments;

    /**
     * Selected tab index; written to the saved state under "currentIndex" and read back in
     * onCreate.
     */
    private int currentIndex = 0;
    private int lastIndex;

    /**
     * Boolean extra key; when true, onCreate and onNewIntent open OrderAct on top of this screen.
     */
    public static final String OPENORDERPAGE = "StartActivity";
    /**
     * Int extra key choosing the starting tab; -1 is used as the value meaning the extra is
     * absent.
     */
    public static final String SELECT_ITEM = "SelectItem";
    /**
     * Makes intent extras apply only once; onCreate clears it on restore so the saved index wins
     * over the extras.
     */
    private boolean isTurnFirst = true;
    /**
     * Filled by getEventUrl from online config; while false, eventViewStart does nothing.
     */
    private boolean eventEnable = false;

    /**
     * True for 2 seconds after a first back press; a second press within that time finishes the
     * activity.
     */
    private static boolean mBackKeyPressed = false;

    private App app;
    private KdzjConfig config;

    /**
     * Caches the current status-bar text colour so StatusBarUtils is called only when the
     * requested colour changes.
     */
    private boolean isStatusBarBlack=false;

    /**
     * Path appended to config.M_BASE_URL when the event overlay is tapped.
     */
    private String eventUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        app = App.getInstance();
        config = KdzjConfig.getInstance();

        // Must run before setOnClickTab, because the tab click listeners and the fragments array
        // are set up here.
        initComponents();

        if(savedInstanceState!=null)
        {
            // onSaveInstanceState always stores true here, so after recreation loginMember is read
            // back from the user info that onPause saved.
            if(savedInstanceState.getBoolean("reloadData",false)){
                app.loginMember = config.readUserInfo(this);
            }
            currentIndex=savedInstanceState.getInt("currentIndex", 0);
            // The restored index takes precedence, and clearing the flag stops the intent extras
            // from applying again.
            isTurnFirst = false;
        }

        if (isTurnFirst) {
            // Example: SELECT_ITEM = 2 makes currentIndex 2, and setOnClickTab(2) then clicks
            // tabItem_three, which shows the Find fragment.
            if (getIntent().getIntExtra(SELECT_ITEM, -1) != -1) {
                currentIndex = getIntent().getIntExtra(SELECT_ITEM, -1);
            }
            if (getIntent().getBooleanExtra(OPENORDERPAGE, false)) {
                startActivity(new Intent(MainTabActivity.this, OrderAct.class));
            }
            isTurnFirst = false;
        }

        // Goes through performClick so that startup follows the same listener path as a user tap;
        // an index outside 0 to 4 selects no tab.
        setOnClickTab(currentIndex);
        // 开始定位
        app.startLocation();
        //更新操作
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
            }
        });
        // The listener above ignores every result, so the update call runs without any handling of
        // its outcome here.
        UmengUpdateAgent.update(this);
        // 注册消息
        EventBus.getDefault().register(this);

        //初始化数据
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        OnlineConfigAgent.getInstance().setDebugMode(true);

        //第一次打开
        firstOpenAction();

        //初始化状态
        initStatusView();

        //处理推送消息
        startWithJpush(getIntent());
    }

    /**
     * Acts only when the "pushtype" extra is non-empty and app.isPushMsg is set. Types "003" and
     * "004" open "pushurl" in a web activity when the URL is non-empty. Types "005" to "007" open
     * an account page when a member is logged in and also set isTurn. Any other type changes
     * nothing except clearing the flag.
     */
    private void startWithJpush(Intent intent){
        String pushType = intent.getStringExtra("pushtype");
        String pushUrl = intent.getStringExtra("pushurl");
        boolean isTurn = false;
        if(!TextUtils.isEmpty(pushType)&&app.isPushMsg){
            switch (pushType){
                case "003":
                    if(!TextUtils.isEmpty(pushUrl)) {
                        BaseAct.startUrlActFromLocation(pushUrl, this, OtherWebAct.class);
                    }
                    break;
                case "004":
                    if(!TextUtils.isEmpty(pushUrl)) {
                        BaseAct.startUrlActFromLocation(pushUrl, this, PlanDetailWebAct.class);
                    }
                    break;
                case "005":
                    // isTurn is set before the login check, so the later switch to tab 4 happens
                    // even when no member is logged in.
                    isTurn = true;
                    if(app.loginMember!=null) {
                        BaseAct.startActFromLocation(MainTabActivity.this, OrderAct.class);
                        hidenBadgeForMy();
                    }
                    break;
                case "006":
                    isTurn = true;
                    if(app.loginMember!=null) {
                        BaseAct.startActFromLocation(MainTabActivity.this, CouponAct.class);
                    }
                    break;
                case "007":
                    isTurn = true;
                    if (app.loginMember != null) {
                        BaseAct.startActFromLocation(MainTabActivity.this, CommentsAct.class);
                    }
                    break;
                default:
                    break;
            }
            // Cleared for every type, unknown ones included, so the same push is not handled again
            // by a later call.
            app.isPushMsg = false;
            if (isTurn){
                // The Handler is created on the main thread, so the runnable runs there after 1000
                // ms and selects the My tab (index 4), unless it is already current.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(4!=currentIndex){
                            currentIndex = 4;
                            setCurrentFragment(4);
                        }
                    }
                }, 1000);
            }
        }
    }

    private void initComponents() {

        // Holds one slot per tab index 0 to 4; newCurrentFragment and setTabItem use the same
        // mapping.
        fragments = new Fragment[5];
        fragmentManager = getSupportFragmentManager();
        // 重建时取回已恢复的 tab fragment
        for (int i = 0; i < fragments.length; i++) {
            // After recreation the FragmentManager has already restored the tagged fragments;
            // putting them back in their slots stops setCurrentFragment from adding a second copy
            // over them.
            fragments[i] = fragmentManager.findFragmentByTag("tab" + i);
        }

        btn_one = (ImageView) findViewById(R.id.buttom_one);
        btn_two = (ImageView) findViewById(R.id.buttom_two);
        btn_three = (ImageView) findViewById(R.id.buttom_three);
        btn_foure = (ImageView) findViewById(R.id.buttom_four);
        btn_five = (ImageView) findViewById(R.id.buttom_five);

        tabItem_one = (LinearLayout) findViewById(R.id.tabitem_one);
        tabItem_two = (LinearLayout) findViewById(R.id.tabitem_two);
        tabItem_three = (LinearLayout) findViewById(R.id.tabitem_three);
        tabItem_four = (LinearLayout) findViewById(R.id.tabitem_four);
        tabItem_five = (LinearLayout) findViewById(R.id.tabitem_five);

        // All five items share one listener, which maps the view id to a tab index.
        tabItem_one.setOnClickListener(tabItemOnClickListener);
        tabItem_two.setOnClickListener(tabItemOnClickListener);
        tabItem_three.setOnClickListener(tabItemOnClickListener);
        tabItem_four.setOnClickListener(tabItemOnClickListener);
        tabItem_five.setOnClickListener(tabItemOnClickListener);

        tabItemText_one=(TextView)findViewById(R.id.tabitem_text_one);
        tabItemText_two=(TextView)findViewById(R.id.tabitem_text_two);
        tabItemText_three=(TextView)findViewById(R.id.tabitem_text_three);
        tabItemText_four=(TextView)findViewById(R.id.tabitem_text_four);
        tabItemText_five=(TextView)findViewById(R.id.tabitem_text_five);

        badgeView_my = (BadgeView) findViewById(R.id.badge_my);

        badgeView_my.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView_my.setHideOnNull(true);
        // Order count takes precedence over the getEngCount value. Example: order count 0 and
        // getEngCount 3 gives "3"; both 0, or statistics null, sets the badge count to 0.
        if (null != app.statistics && app.statistics.getOrderCount() > 0) {
            badgeView_my.setText("" + app.statistics.getOrderCount());
        } else if (null != app.statistics && app.statistics.getEngCount() > 0) {
            badgeView_my.setText("" + app.statistics.getEngCount());
        }else {
            badgeView_my.setBadgeCount(0);
        }

        eventView = (EventView) findViewById(R.id.eventview);
        eventView.setSumSecond(3);

        // Must run before firstOpenAction, which may call eventViewStart.
        getEventUrl();
    }
    private void initStatusView(){
        // On API 19 and above the status bar becomes translucent, so the layout can draw beneath
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    /**
     * Does nothing below API 19, or when isBlack equals the cached state.
     */
    public void setStatusBarBlack(boolean isBlack){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(isStatusBarBlack!=isBlack){
                StatusBarUtils.setStatusTextBlack(getWindow(),isBlack);
                isStatusBarBlack=isBlack;
            }
        }
    }

    /**
     * Index 0 is Home, 1 Play, 2 Find, 3 Target and 4 My; any other index returns null.
     */
    private Fragment newCurrentFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new Tab_Fragment_Home();
                break;
            case 1:
                fragment = new Tab_Fragment_Play();
                break;
            case 2:
                fragment = new Tab_Fragment_Find();
                break;
            case 3:
                fragment =new Tab_Fragment_Target();
                break;
            case 4:
                fragment = new Tab_Fragment_My();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * A disabled view marks the selected tab. The previous icon and label are re-enabled only when
     * their ids differ, so choosing the same tab again keeps it disabled. An index outside 0 to 4
     * leaves both unchanged.
     */
    private void setTabItem(int index) {
        ImageView imgView = null;
        TextView textV=null;
        switch (index) {
            case 0:
                imgView = btn_one;
                textV=tabItemText_one;
                break;
            case 1:
                imgView = btn_two;
                textV=tabItemText_two;
                break;
            case 2:
                imgView = btn_three;
                textV=tabItemText_three;
                break;
            case 3:
                imgView = btn_foure;
                textV=tabItemText_four;
                break;
            case 4:
                imgView = btn_five;
                textV=tabItemText_five;
                break;
            default:
                break;
        }
        if (imgView != null) {
            if (currentButton != null && currentButton.getId() != imgView.getId()) {
                currentButton.setEnabled(true);
            }
            imgView.setEnabled(false);
            currentButton = imgView;
        }
        if (textV!=null){
            if(currentTabText!=null && currentTabText.getId()!=textV.getId()){
                currentTabText.setEnabled(true);
            }
            textV.setEnabled(false);
            currentTabText=textV;
        }
    }

    /**
     * Requires index in 0 to 4; any other value makes fragments[index] throw
     * ArrayIndexOutOfBoundsException. The method hides the old fragment, creates and adds the new
     * one if its slot is empty, shows it, commits, then updates the tab highlight and index.
     */
    public void setCurrentFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            // If the same fragment is chosen again, it is hidden and then shown in the same
            // transaction, so it stays visible.
            transaction.hide(currentFragment);
        }
        currentFragment = fragments[index];
        // Tab_Fragment_My refreshes its statistics only when it is revisited. On first creation, or
        // restored but without its view yet, this branch is skipped.
        if (null != currentFragment && currentFragment instanceof Tab_Fragment_My && currentFragment.getView() != null) {
            ((Tab_Fragment_My) currentFragment).updateStatisticsTask();
        }
        if (null == currentFragment) {
            currentFragment = newCurrentFragment(index);
            // The "tab" plus index tag is what initComponents looks up after recreation.
            transaction.add(R.id.fl_content, currentFragment, "tab" + index);
            fragments[index] = currentFragment;
        }
        transaction.show(currentFragment);
        // Lets the switch commit even after onSaveInstanceState, as with the delayed push runnable
        // or an EventBus event; such a change may not be kept if state is restored.
        transaction.commitAllowingStateLoss();
        setTabItem(index);
        currentIndex = index;
        // Set equal to currentIndex after every switch.
        lastIndex = currentIndex;
    }

    public void setOnClickTab(int index) {
        switch (index) {
            case 0:
                tabItem_one.performClick();
                break;
            case 1:
                tabItem_two.performClick();
                break;
            case 2:
                tabItem_three.performClick();
                break;
            case 3:
                tabItem_four.performClick();
                break;
            case 4:
                tabItem_five.performClick();
                break;
            default:
                break;
        }
    }

    public void showBadgeForMy(String text) {
        badgeView_my.setText(text);
    }

    /**
     * Resets the count only while the badge is shown on screen.
     */
    public void hidenBadgeForMy() {
        if (badgeView_my.isShown()) {
            badgeView_my.setBadgeCount(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent below would still return the intent that first created the
        // activity.
        setIntent(intent);

        // Forced true so each new intent's extras are applied, unlike a restore in onCreate.
        isTurnFirst=true;

        int openIndex=-1;

        if (isTurnFirst) {
            if (getIntent().getIntExtra(SELECT_ITEM, -1) != -1) {
                openIndex = getIntent().getIntExtra(SELECT_ITEM, -1);
            }
            if (getIntent().getBooleanExtra(OPENORDERPAGE, false)) {
                startActivity(new Intent(MainTabActivity.this, OrderAct.class));
            }
            isTurnFirst = false;
        }

        // Switches only when SELECT_ITEM is present and names a different tab than the current
        // one.
        if(openIndex!=-1&&openIndex!=currentIndex) {
            currentIndex =openIndex;
            setCurrentFragment(currentIndex);
        }
    }

    @Override
    protected void onStop() {
        // Location stops each time the activity leaves the foreground.
        app.stopLocation();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentIndex",currentIndex);
        // Tells onCreate to reload the stored login member after recreation.
        outState.putBoolean("reloadData",true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible tab's fragment gets the result; hidden tabs do not.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //友盟统计
    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
        // Fetches the singletons again if the fields are null, so the save below has both objects
        // to work with.
        if(config==null) {
            config=KdzjConfig.getInstance();
        }
        if(app==null) {
            app=App.getInstance();
        }
        // Saves the member and token on every pause; onCreate reads them back when "reloadData" is
        // set.
        config.saveUserInfo(this,app.loginMember,app.token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 双击退出
    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the flag, and a Timer thread clears it after 2000
        // ms. Example: pressing at 0 s and then 1.5 s finishes the activity; pressing at 0 s and
        // then 2.5 s shows the toast again.
        if (!mBackKeyPressed) {
            ToastUtil.showShortMessage("再按一次退出快点自驾");
            mBackKeyPressed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);
        } else {
           finish();
        }
    }

    private View.OnClickListener tabItemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An unknown id leaves currentIndex as it is, so setCurrentFragment just shows the
            // current tab again.
            switch (v.getId()) {
                case R.id.tabitem_one:
                    currentIndex = 0;
                    break;
                case R.id.tabitem_two:
                    currentIndex = 1;
                    break;
                case R.id.tabitem_three:
                    currentIndex = 2;
                    break;
                case R.id.tabitem_four:
                    currentIndex = 3;
                    break;
                case R.id.tabitem_five:
                    currentIndex = 4;
                    break;
                default:
                    break;
            }
            setCurrentFragment(currentIndex);
        }
    };

    /**
     * Handles boolean events tagged "login"; the badge is set only on login with an order count
     * above 0 and is not cleared here on logout.
     */
    @Subscriber(tag = "login")
    private void userLoginMethod(boolean isLogin) {
        LogUtil.d("mainTabActiviy_userLoginMethod:"+isLogin);
        if(isLogin&&app.statistics!=null && app.statistics.getOrderCount() > 0){
            showBadgeForMy(""+app.statistics.getOrderCount());
        }
    }

    /**
     * Handles int events tagged "selectItem"; a repeat of the current index is ignored, and an
     * index outside 0 to 4 throws in setCurrentFragment.
     */
    @Subscriber(tag = "selectItem")
    private void setSelectItem(int index) {
        LogUtil.d("mainTabActiviy_setSelectItemd:"+index);
        if(index!=currentIndex) {
        currentIndex =index;
        setCurrentFragment(currentIndex);
    }
    }

    private void firstOpenAction(){

        // "FirstOpen" defaults to true, so a fresh install takes the first branch.
        boolean isFirst= SharedPreferenceUtils.getBooleanValue(this,"FirstOpen",true);

        if(isFirst){
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String imei= PhoneInfoUtil.getIMEI(this);
            String mformat= PhoneInfoUtil.getManufacturerName();

            LogUtil.d(PhoneInfoUtil.getPhoneInfo(this).toString());

            // The device check runs only when the online config value "NewDeviceRegist" is exactly
            // "true".
            String value = OnlineConfigAgent.getInstance().getConfigParams(this, "NewDeviceRegist");
            if("true".equals(value)) {
                KRequestParams requestParams = new KRequestParams();
                requestParams.addParameter("identification", imei);
                KHttpUtils.sendPost(config.GET_DEVICEID_EXIST_URL, requestParams, new KRequestCallBack<IntDataResult>() {
                    @Override
                    public void onSuccess(IntDataResult result) {
                        // RegistAct opens only when the call succeeds, the returned data is 0 and
                        // no member is logged in; a failure does nothing.
                        if (result.isSuccess()) {
                            if (result.getData() == 0) {
                                if(app.loginMember==null) {
                                    startActivity(new Intent(MainTabActivity.this, RegistAct.class));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                    }
                });
            }
            // Saved right after the request is sent, not when it answers, so a failed check is not
            // repeated on later launches.
            SharedPreferenceUtils.saveBooleanValue(this,"FirstOpen",false);
        }else{
            //开始活动
            if(!app.isPushMsg){
                eventViewStart();
            }
        }

    }

    private void eventViewStart(){
        // With eventEnable false, the overlay stays in whatever state the layout gives it.
        if(eventEnable) {
            eventView.setVisibility(View.VISIBLE);
            eventView.start();
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Opens config.M_BASE_URL plus eventUrl in OtherWebAct, then cancels the
                        // overlay and hides it.
                        BaseAct.startUrlActFromLocation(config.M_BASE_URL + eventUrl,
                                MainTabActivity.this, OtherWebAct.class);
                    eventView.cancel();
                    hideEventView();
                }
            });
            eventView.setFinishListener(new EventView.OnEventFinishListener() {
                @Override
                public void OnFinish() {
                    // The overlay also hides when EventView reports it has finished.
                    hideEventView();
                }
            });
        }
    }

    private void hideEventView(){
        // Fades alpha from 1 to 0.1 over 1300 ms; the view is set to GONE right after the
        // animation starts.
        Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
        AnimationSet animationSet = new AnimationSet(true);
        alphaAnimation.setDuration(1300);
        animationSet.addAnimation(alphaAnimation);

        eventView.startAnimation(animationSet);
        eventView.setVisibility(View.GONE);
    }

    private void getEventUrl(){
        // The value is expected to be a JSON object with "enable" and "openurl".
        String eventStr = OnlineConfigAgent.getInstance().getConfigParams(this,"HomeActivityControl");
        try{
            JSONObject object = new JSONObject(eventStr);
            // A missing "enable" gives false, and a missing "openurl" gives an empty string.
            eventEnable  =  object.optBoolean("enable",false);
            eventUrl = object.optString("openurl");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stores the screen position of each press in app.touchXY, with y made relative to the
        // area below the status bar. Example: rawY 500 with a 60 px status bar stores 440. The
        // event is then dispatched as usual.
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            app.touchXY[0] = (int)ev.getRawX();
            app.touchXY[1] = (int)ev.getRawY() - Utils.getStatusBarHeight(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
