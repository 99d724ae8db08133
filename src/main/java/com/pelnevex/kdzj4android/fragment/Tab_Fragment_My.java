/*
 * Builds the account tab: a header that shows either a login prompt or the signed-in member's
 * avatar, nickname and phone, followed by a fixed, grouped list of entry rows that open other
 * screens. Shared state lives on the App instance: loginMember decides which header and which rows
 * work, and statistics feeds the pending-count labels and the tab badge. Changing the avatar is a
 * chain: avatar tap, pick dialog, camera or album result, crop into outPutImgFile, file upload,
 * then a second request that stores the returned string as the member's head portrait. Statistics
 * are re-fetched on resume, at most once every three minutes. The unread-message badge is
 * recounted from the local database.
 */
package com.pelnevex.kdzj4android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.CollectionAct;
import com.pelnevex.kdzj4android.act.CommentsAct;
import com.pelnevex.kdzj4android.act.CouponAct;
import com.pelnevex.kdzj4android.act.EditPwdAct;
import com.pelnevex.kdzj4android.act.LoginAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.MyMessageAct;
import com.pelnevex.kdzj4android.act.OrderAct;
import com.pelnevex.kdzj4android.act.OtherWebAct;
import com.pelnevex.kdzj4android.act.SettingsAct;
import com.pelnevex.kdzj4android.act.TouristsAct;
import com.pelnevex.kdzj4android.act.UserInfoAct;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.http.model.StatisticsResult;
import com.pelnevex.kdzj4android.http.model.StringResult;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.ListItem;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.util.SelectPicsUtil;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengSocialTools;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.BadgeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.media.UMImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own pull-to-refresh listener, but refreshing reloads nothing here; onRefresh only
 * hides the spinner after a delay.
 */
public class Tab_Fragment_My extends BaseFragment implements SwipeOnRefreshListener {

    private TextView titleText;
    private ImageButton msgBtn;
    private View actionBarView;
    private ListView listView;
    private BadgeView msgBadgeView;

    private Button settingBtn;

    private CircleImageView avatarImgView;
    private TextView nickNameText;
    private TextView telText;
    private View userInfoView;
    private View loginView;
    private View userInfoHeader;

    private MyAdapter adapter;
    /**
     * Backs the adapter. ListView positions are shifted by one against this list, because the user
     * header occupies position 0.
     */
    private ArrayList<ListItem> itemsArray;

    private App app;

    //图片路径
    private String selectImgPath;
    /**
     * Target the crop screen is told to write into; its existence is checked when the crop result
     * comes back.
     */
    private File outPutImgFile;
    private MainTabActivity mainTabActivity;

    //分享相关
    private UMengSocialTools tools;
    /**
     * Base share link, used when sharing while nobody is signed in.
     */
    private String shareUrl = "http://m.share-site.example/home/app";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches the adapter to the ListView
        // that initView looks up.
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_my, null);
        initStatusView(contentView);
        initView(contentView);
        initData();
        // selectImgPath and the crop's output file are kept across recreation, because the fragment
        // may be destroyed while the camera, gallery or crop screen is open.
        if (savedInstanceState != null) {
            selectImgPath = savedInstanceState.getString("selectImgPath");
            // This runs after initData, so the restored File replaces the name initData just
            // generated, and a crop result that arrives after recreation is looked for in the file
            // the crop was actually told to write.
            outPutImgFile = (File) savedInstanceState.getSerializable("outPutImgFile");
        }

        tools = new UMengSocialTools(getActivity());
        return contentView;
    }

    private void initView(View view) {
        initSwipeRefreshLayout(view, this);
        swipeRefreshLayout.setCanScrollUp(false);

        //顶部设置按钮
        settingBtn = (Button) view.findViewById(R.id.action_bar_right_imgbtn);
        ViewGroup.LayoutParams slp = settingBtn.getLayoutParams();
        // Widens the button to 50dp so its text label fits the action-bar slot.
        slp.width = Utils.dpToPx(50);
        settingBtn.setLayoutParams(slp);
        settingBtn.setText("设置");

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseAct.startActFromLocation(getActivity(), SettingsAct.class);
            }
        });

        //顶部
        actionBarView = view.findViewById(R.id.layout_actionbar_base);
        actionBarView.setBackgroundResource(R.color.float_transparent);
        // An empty listener still makes the transparent bar clickable, so taps on it are consumed
        // instead of reaching the list scrolling underneath.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleText = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        titleText.setText("我的自驾");

        msgBtn = (ImageButton) actionBarView.findViewById(R.id.action_bar_left_imgbtn);
        msgBtn.setImageResource(R.drawable.ic_notifications_white);
        msgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams lp = msgBtn.getLayoutParams();
        lp.width = Utils.dpToPx(50);
        lp.height = Utils.dpToPx(28);
        msgBtn.setLayoutParams(lp);

        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the message screen zeroes the badge and clears all shown push
                // notifications, since the user is about to see the messages.
                BaseAct.startActFromLocation(getActivity(), MyMessageAct.class);
                if (msgBadgeView.isShown())
                    msgBadgeView.setBadgeCount(0);
                JPushInterface.clearAllNotifications(getActivity());
            }
        });

        // The badge must exist before setUserInfoData runs a few lines below, because the
        // signed-out branch calls setBadgeCount on it.
        msgBadgeView = new BadgeView(getActivity());
        msgBadgeView.setTargetView(msgBtn);

        //my listview
        listView = (ListView) view.findViewById(R.id.my_listview);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(listOnItemClickListener);

        //header view
        userInfoHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_info, null);

        // The header is added before initData sets the adapter, so the header always takes list
        // position 0, which listOnItemClickListener relies on.
        listView.addHeaderView(userInfoHeader);
        userInfoView = userInfoHeader.findViewById(R.id.userinfo_layout);
        loginView = userInfoHeader.findViewById(R.id.login_layout);

        avatarImgView = (CircleImageView) userInfoHeader.findViewById(R.id.profile_image);
        nickNameText = (TextView) userInfoHeader.findViewById(R.id.user_nickname_text);
        telText = (TextView) userInfoHeader.findViewById(R.id.user_tel_text);

        app = App.getInstance();
        setUserInfoData();
        // Registration lets posts tagged "receivejpush" reach setMsgBtnBadge, so the badge updates
        // when a push arrives.
        EventBus.getDefault().register(this);

        //加入动画
        avatarImgView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the intro animation runs once, at the first draw,
                // when the views already have the real heights that runInfoViewAnim needs.
                avatarImgView.getViewTreeObserver().removeOnPreDrawListener(this);
                runInfoViewAnim();
                return true;
            }
        });

        // The host activity must be MainTabActivity; the cast throws otherwise, and the tab badge
        // and status-bar calls depend on it.
        mainTabActivity = (MainTabActivity) getActivity();
        mainTabActivity.setStatusBarBlack(false);
    }

    private void initData() {
        itemsArray = new ArrayList<ListItem>();

        // Rows are told apart later by icon resource, not by position, so each icon must stay
        // unique. A row with groupFirst set shows a group header above it, which separates the
        // three groups (ids 0, 1 and 2).
        ListItem item_tuangou = new ListItem();
        item_tuangou.setTitle("团购预约");
        item_tuangou.setIcon(R.drawable.ic_my_mobile);
        item_tuangou.setGroupFirst(false);
        item_tuangou.setGroupId(0);
        itemsArray.add(item_tuangou);

        ListItem item_order = new ListItem();
        item_order.setTitle("我的订单");
        item_order.setIcon(R.drawable.ic_my_order);
        item_order.setGroupFirst(true);
        item_order.setGroupId(1);
        itemsArray.add(item_order);

        ListItem item_yzj = new ListItem();
        item_yzj.setTitle("我约的自驾");
        item_yzj.setIcon(R.drawable.ic_my_yzj);
        item_yzj.setGroupFirst(false);
        item_yzj.setGroupId(1);
        itemsArray.add(item_yzj);

        ListItem item_favorite = new ListItem();
        item_favorite.setTitle("我的收藏");
        item_favorite.setIcon(R.drawable.ic_my_cc);
        item_favorite.setGroupFirst(false);
        item_favorite.setGroupId(1);
        itemsArray.add(item_favorite);

        ListItem item_comment = new ListItem();
        item_comment.setTitle("我的点评");
        item_comment.setIcon(R.drawable.ic_my_comments);
        item_comment.setGroupFirst(false);
        item_comment.setGroupId(1);
        itemsArray.add(item_comment);

        ListItem item_coupon = new ListItem();
        item_coupon.setTitle("优惠券");
        item_coupon.setIcon(R.drawable.ic_my_coupons);
        item_coupon.setGroupFirst(false);
        item_coupon.setGroupId(1);
        itemsArray.add(item_coupon);

        ListItem item_tourist = new ListItem();
        item_tourist.setTitle("游客信息");
        item_tourist.setIcon(R.drawable.ic_my_tourist);
        item_tourist.setGroupFirst(false);
        item_tourist.setGroupId(1);
        itemsArray.add(item_tourist);

        ListItem item_editpwd = new ListItem();
        item_editpwd.setTitle("修改密码");
        item_editpwd.setIcon(R.drawable.ic_my_password);
        item_editpwd.setGroupFirst(true);
        item_editpwd.setGroupId(2);
        itemsArray.add(item_editpwd);

        ListItem item_shared = new ListItem();
        item_shared.setTitle("推荐分享");
        item_shared.setIcon(R.drawable.ic_my_share);
        item_shared.setGroupFirst(false);
        item_shared.setGroupId(2);
        itemsArray.add(item_shared);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        // The cache directory is created up front, because both the avatar download and the crop
        // output write into it.
        if (!new File(config.getImgCacheDir()).exists()) {
            new File(config.getImgCacheDir()).mkdirs();
        }
        // The output file name is fixed once per view creation (a recreated view takes the saved
        // one back), so every crop in this fragment instance overwrites the same file. The
        // directory is created first so the crop has somewhere to write.
        outPutImgFile = new File(new File(config.getImgCacheDir()), SelectPicsUtil.getPhotoFileName());

    }

    private void setUserInfoData() {
        // Signed out: show the login prompt, hide the message button and clear both badges, and
        // detach the avatar click so the photo picker can't be opened.
        if (app.loginMember == null) {
            loginView.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
            msgBtn.setVisibility(View.GONE);
            msgBadgeView.setBadgeCount(0);
            settingBtn.setVisibility(View.VISIBLE);
            avatarImgView.setImageResource(R.drawable.portrait);
            avatarImgView.setOnClickListener(null);
            ((MainTabActivity) getActivity()).hidenBadgeForMy();
        } else {
            msgBtn.setVisibility(View.VISIBLE);
            // Recounts unread push messages from the local database to set the message badge.
            setMsgBtnBadge(true);
            settingBtn.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            nickNameText.setText(app.loginMember.getNickName());
            telText.setText(app.loginMember.getMobileNumber());
            avatarImgView.setOnClickListener(avatarOnClickListener);
            if (!TextUtils.isEmpty(app.loginMember.getHeadPortrait())) {
                String avatarUrl = app.loginMember.getHeadPortrait();
                // Takes everything after the last slash as the cache file name. For example,
                // "a/b/c.jpg" gives "c.jpg"; a value with no slash gives -1 + 1 = 0, so the whole
                // string is used.
                String imgName = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1,
                        avatarUrl.length());
                String targetPath = config.getImgCacheDir() + "/" + imgName;
                File avatarFile = new File(targetPath);
                if (avatarFile.exists()) {
                    avatarImgView.setImageURI(Uri.fromFile(avatarFile));
                } else {
                    //从网络获取
                    avatarUrl = config.BASE_IMG_URL
                            + avatarUrl + "_180";
                    // The constructor argument 30000 is the connection timeout. A failed download
                    // is ignored, and the avatar keeps whatever image it already shows.
                    HttpUtils httpUtils = new HttpUtils(30000);
                    httpUtils.download(avatarUrl, targetPath, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            if (responseInfo.result != null) {
                                avatarImgView.setImageURI(Uri.fromFile(responseInfo.result));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
                }
            }

            // Only pending orders raise the tab badge here; updateStatisticsTask also uses the
            // ride count.
            if (app.statistics != null) {
                if (app.statistics != null && app.statistics.getOrderCount() > 0)
                    ((MainTabActivity) getActivity()).showBadgeForMy(app.statistics.getOrderCount() + "");
            }
        }

        // On the first call, made from initView, the adapter doesn't exist yet, so the null check
        // is required.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void userLoginMethod(boolean isLoginin) {
        super.userLoginMethod(isLoginin);
        if (isLoginin) {
            setUserInfoData();
        } else {
            //退出
            config.cleanUserInfo(getActivity());
            setUserInfoData();
        }
        runInfoViewAnim();
    }

    private View.OnClickListener avatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only attached while signed in (see setUserInfoData); the chosen image comes back
            // through onActivityResult.
            SelectPicsUtil.doPickPhotoDialog(getActivity());
        }
    };

    private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 is the user header: it opens profile editing when signed in, or the login
            // screen otherwise.
            if (i == 0) {
                if (checkLoginState()) {
                    BaseAct.startActFromLocation(getActivity(), UserInfoAct.class);
                }
            } else {
                ListItem item = itemsArray.get(i - 1);//因为有头部占个位置
                // Every row except sharing requires login; checkLoginState opens the login screen
                // and returns false, which ends the handler.
                if (item != null && item.getIcon() != R.drawable.ic_my_share) {
                    if (!checkLoginState())
                        return;
                }
                if (item != null) {
                    // Dispatch is on the icon resource, so reordering rows in initData doesn't
                    // break navigation.
                    switch (item.getIcon()) {
                        //自驾
                        case R.drawable.ic_my_yzj:
                            BaseAct.startUrlActFromLocation(config.M_ORDER_YZJ_URL, getActivity(), OtherWebAct.class);
                            // The tab badge is hidden only when no orders are pending, because
                            // pending orders keep the badge up. The ride count is zeroed locally
                            // so the row's label disappears on the following notifyDataSetChanged.
                            if (app.statistics == null || app.statistics.getOrderCount() == 0)
                                ((MainTabActivity) getActivity()).hidenBadgeForMy();
                            if (app.statistics != null)
                                app.statistics.setEngCount(0);
                            adapter.notifyDataSetChanged();
                            break;
                        //团购
                        case R.drawable.ic_my_mobile:
                            BaseAct.startUrlActFromLocation(config.M_TUANGOU_URL, getActivity(), OtherWebAct.class);
                            break;
                        //我的订单
                        case R.drawable.ic_my_order:
                            // Opening the order list hides the tab badge, whatever the counts are.
                            BaseAct.startActFromLocation(getActivity(), OrderAct.class);
                            ((MainTabActivity) getActivity()).hidenBadgeForMy();
                            break;
                        //我的收藏
                        case R.drawable.ic_my_cc:
                            BaseAct.startActFromLocation(getActivity(), CollectionAct.class);
                            break;
                        //我的点评
                        case R.drawable.ic_my_comments:
                            BaseAct.startActFromLocation(getActivity(), CommentsAct.class);
                            break;
                        //优惠券
                        case R.drawable.ic_my_coupons:
                            BaseAct.startActFromLocation(getActivity(), CouponAct.class);
                            break;
                        //修改密码
                        case R.drawable.ic_my_password:
                            BaseAct.startActFromLocation(getActivity(), EditPwdAct.class);
                            break;
                        //推荐分享
                        case R.drawable.ic_my_share:
                            // Signed out, the share sheet is opened directly with the base link.
                            // Signed in, the configured share page address goes through
                            // filterUrlToStart instead.
                            if (app.loginMember == null) {
                                tools.openShare("快点自驾",
                                        "不一样的周边自驾游！",
                                        new UMImage(getActivity(), R.drawable.icon_256),
                                        app.loginMember == null ? shareUrl : shareUrl + "?shareid=" + app.loginMember.getID());
                            } else {
                                filterUrlToStart(config.M_APP_SHARE);
                            }

                            break;
                        //游客信息
                        case R.drawable.ic_my_tourist:
                            BaseAct.startActFromLocation(getActivity(), TouristsAct.class);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Positions here index itemsArray directly; the header's offset applies only to clicks on the
     * ListView.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Highest position animated so far. Rows at or below it are bound without animation, so
         * scrolling back or notifyDataSetChanged doesn't replay the slide-in.
         */
        private int lastAnimPosition = -1;

        @Override
        public int getCount() {
            return itemsArray.size();
        }

        @Override
        public Object getItem(int i) {
            return itemsArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            ListItem item = itemsArray.get(i);
            // Standard holder recycling: child views are looked up only when a row view is first
            // inflated.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_my, null);
                holder = new ViewHolder();
                holder.groupHeadView = (LinearLayout) view.findViewById(R.id.list_item_groupheader);
                holder.iconImgView = (ImageView) view.findViewById(R.id.list_item_icon);
                holder.titleText = (TextView) view.findViewById(R.id.list_item_title);
                holder.untreatedOrderText = (TextView) view.findViewById(R.id.list_item_untreated_order);
                holder.contentViewLayout = view.findViewById(R.id.list_item_content_layout);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.titleText.setText(item.getTitle());
            holder.iconImgView.setImageResource(item.getIcon());

            if (item.isGroupFirst()) {
                holder.groupHeadView.setVisibility(View.VISIBLE);
            } else {
                holder.groupHeadView.setVisibility(View.GONE);
            }

            // Layout params and padding are reset on every bind, because a recycled view may come
            // from another row.
            ViewGroup.LayoutParams lp = holder.untreatedOrderText.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.untreatedOrderText.setPadding(Utils.dpToPx(12), 0, Utils.dpToPx(8), 0);
            holder.untreatedOrderText.setLayoutParams(lp);
            // Only the order row and the ride row can show a count label, and only when their
            // count is above zero. For example, orderCount 2 gives a label starting with "2" on
            // the order row; any other row, or a zero count, hides the label.
            if (R.drawable.ic_my_order == item.getIcon() && app.statistics != null && app.statistics.getOrderCount() > 0) {
                holder.untreatedOrderText.setVisibility(View.VISIBLE);
                holder.untreatedOrderText.setText(app.statistics.getOrderCount() + "条订单未处理");
            } else if (R.drawable.ic_my_yzj == item.getIcon() && app.statistics != null && app.statistics.getEngCount() > 0) {
                holder.untreatedOrderText.setVisibility(View.VISIBLE);
                holder.untreatedOrderText.setText(app.statistics.getEngCount() + "条约自驾进行中");
            } else {
                holder.untreatedOrderText.setVisibility(View.GONE);
            }

            runItemAnim(holder.contentViewLayout, i);

            return view;
        }

        private void runItemAnim(View itemView, int position) {
            // Example: at first layout, rows 0..8 all pass the check and start with delays of
            // 50..450 ms, since (position + 1) * 50. A later rebind of row 3 fails 3 > 8 and skips
            // the animation.
            if (position > lastAnimPosition) {
                lastAnimPosition = position;

                //init
                itemView.setTranslationY(Utils.getScreenHeight(getActivity()));
                itemView.setAlpha(0.3f);

                itemView.animate().alpha(1f)
                        .translationY(0)
                        .setDuration(800)
                        .setStartDelay((position + 1) * 50)
                        .setInterpolator(new DecelerateInterpolator(3.f))
                        .start();
            }
        }
    }

    class ViewHolder {
        LinearLayout groupHeadView;
        ImageView iconImgView;
        TextView titleText;
        TextView untreatedOrderText;
        View contentViewLayout;
    }

    /**
     * Returns true only when a member is signed in. Otherwise, as a side effect, it launches the
     * login screen with a top-down transition and returns false.
     */
    private boolean checkLoginState() {
        boolean result = true;
        if (app.loginMember == null) {
            startActivity(new Intent(getActivity(), LoginAct.class));
            getActivity().overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every result, whatever its code, so the social tools can finish any
        // authorization flow they started.
        tools.ssoAuthorizeCallBack(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // The camera wrote to the file SelectPicsUtil is tracking. It is added to the
                // media index, then sent to a 400x400 crop whose result comes back as
                // REQUEST_CROP.
                case SelectPicsUtil.REQUEST_CAMERA: { //照相
                    selectImgPath = SelectPicsUtil.getmCurrentPhotoFile().getAbsolutePath();
                    SelectPicsUtil.notifyMediaScanFile(getActivity(), selectImgPath);
                    SelectPicsUtil.cropImage(getActivity(), Uri.fromFile(new File(selectImgPath)), outPutImgFile, 400, 400);
                    break;
                }
                case SelectPicsUtil.REQUEST_ALBUM: { //相册
                    // Album picks are cropped from the returned content Uri; selectImgPath is
                    // overwritten again once the crop finishes.
                    selectImgPath = SelectPicsUtil.getNoCropPath(getActivity(), data);
                    SelectPicsUtil.cropImage(getActivity(), data.getData(), outPutImgFile, 400, 400);
                    break;
                }
                case SelectPicsUtil.REQUEST_CROP: { //裁剪
                    // selectImgPath now points at the crop output, and updateUserAvatarTask later
                    // displays this image on success.
                    selectImgPath = outPutImgFile.getAbsolutePath();
                    if (outPutImgFile.exists()) {
                        uploadAvatarTask(outPutImgFile);
                    } else {
                        ToastUtil.showLongMessage("获取图片失败");
                    }
                    break;
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatarTask(File avatarFile) {
        // First step of the avatar chain. The progress dialog opens here and stays up until one of
        // the chain's end points dismisses it: upload failure, an unsuccessful upload result, or
        // either outcome of the second request.
        KRequestParams params = new KRequestParams();
        params.addParameterFile("file", avatarFile);
        KHttpUtils.sendPost(config.UPLOAD_IMG_URL, params, new KRequestCallBack<StringResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(StringResult result) {
                if (result.isSuccess()) {
                    // The upload's returned string is passed on as the new head portrait value.
                    updateUserAvatarTask(result.getData());
                } else {
                    dismissDialog();
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                ToastUtil.showLongMessage(errorMsg);
            }
        });
    }

    /**
     * 更新头像
     */
    private void updateUserAvatarTask(final String avatarStr) {
        KRequestParams params = new KRequestParams();
        // Stores the string returned by the upload as the member's head portrait on the server.
        params.addParameter("headPortraitUrl", avatarStr);
        KHttpUtils.sendPost(config.UPDATE_AVATAR_URL, params, new KRequestCallBack<MainResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(MainResult result) {
                dismissDialog();
                if (result.isSuccess()) {
                    ToastUtil.showLongMessage("修改成功");
                    avatarImgView.setImageURI(Uri.parse(selectImgPath));
                    // The local member is updated and persisted with the new value, so
                    // setUserInfoData later derives its cache file name from it.
                    app.loginMember.setHeadPortrait(avatarStr);
                    config.updateUserInfo(getActivity(), app.loginMember);
                } else {
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                ToastUtil.showLongMessage(errorMsg);
            }
        });
    }

    /**
     * 更新统计数
     *
     */
    public void updateStatisticsTask() {

        // Throttles the request to once per 3 * 60 * 1000 = 180000 ms. For example, a resume two
        // minutes after the last attempt sends nothing, while one after three minutes sends. When
        // signed out, nothing is sent and the timestamp is left unchanged.
        long lastUpdateTime = SharedPreferenceUtils.getLongValue(app, "UPDATE_TIME", 0);
        if (app.loginMember != null && (System.currentTimeMillis() - lastUpdateTime) >= 3 * 60 * 1000) {
            KHttpUtils.sendPost(config.GET_STATISTICS_URL, new KRequestParams(), new KRequestCallBack<StatisticsResult>() {
                @Override
                public void onSuccess(StatisticsResult result) {
                    if (result.isSuccess()) {
                        if (result.getData() != null) {
                            app.statistics = result.getData();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // The tab badge shows the order count when there is one, otherwise the
                            // ride count. When both are zero the badge is left as it was.
                            if (app.statistics.getOrderCount() > 0)
                                mainTabActivity.showBadgeForMy(app.statistics.getOrderCount() + "");
                            else if (app.statistics.getEngCount() > 0) {
                                mainTabActivity.showBadgeForMy(app.statistics.getEngCount() + "");
                            }
                        }
                    }

                    // The time is saved after both success and failure, so a failed attempt also
                    // waits the full interval before retrying.
                    SharedPreferenceUtils.saveLongValue(app, "UPDATE_TIME", System.currentTimeMillis());
                }

                @Override
                public void onFailure(String errorMsg) {
                    SharedPreferenceUtils.saveLongValue(app, "UPDATE_TIME", System.currentTimeMillis());
                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the in-progress picture paths so a crop result delivered after the fragment is
        // recreated still finds its file.
        outState.putString("selectImgPath", selectImgPath);
        outState.putSerializable("outPutImgFile", outPutImgFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume may refresh the counts, subject to the three-minute throttle in
        // updateStatisticsTask.
        updateStatisticsTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reapplies the light status bar when this tab is shown again, because another tab may
            // have changed it.
            mainTabActivity.setStatusBarBlack(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * run the info view anim
     */
    private void runInfoViewAnim() {
        // Each view is moved up by its own height and made transparent, then it drops back with an
        // overshoot. The name or login block starts 200 ms after the avatar. Heights are zero
        // before layout, which is why the first call waits for the pre-draw listener.
        avatarImgView.setTranslationY(-avatarImgView.getHeight());
        avatarImgView.setAlpha(0f);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        avatarImgView.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(overshootInterpolator);

        if (app.loginMember == null) {
            loginView.setTranslationY(-loginView.getHeight());
            loginView.setAlpha(0f);
            loginView.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setDuration(500)
                    .setStartDelay(200)
                    .setInterpolator(overshootInterpolator)
                    .start();
        } else {
            userInfoView.setTranslationY(-userInfoView.getHeight());
            userInfoView.setAlpha(0f);
            userInfoView.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setDuration(500)
                    .setStartDelay(200)
                    .setInterpolator(overshootInterpolator)
                    .start();
        }
    }

    @Override
    public void onRefresh(SwipeMode mode) {
        // Nothing is reloaded; the spinner is simply hidden after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * 获取消息未读数
     */
    private int getMsgUnReadCount() {
        // Opens a database handle on every call and closes it in finally.
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(getActivity());
        DbUtils db = DbUtils.create(daoConfig);
        int cout = 0;
        try {
            // The table is created if missing, so the query doesn't fail before any push has been
            // stored.
            if (!db.tableIsExist(PushMessage.class)) {
                db.createTableIfNotExist(PushMessage.class);
            }
            // The count comes from loading every unread row and taking the list size. If the
            // database throws, cout stays 0.
            cout = db.findAll(Selector.from(PushMessage.class)
                    .where("isRead", "=", false)).size();
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return cout;
    }

    /**
     * Called directly by setUserInfoData and by EventBus posts tagged "receivejpush". The argument
     * isn't read; the count is always re-read from the database.
     */
    @Subscriber(tag = "receivejpush")
    private void setMsgBtnBadge(boolean isNew) {
        // Guards against posts arriving before initView has created the button.
        if (msgBtn == null)
            return;
        if (msgBadgeView != null) {
            int msgCount = getMsgUnReadCount();
            // A positive count is shown as text; zero clears the badge through setBadgeCount(0).
            if (msgCount > 0) {
                msgBadgeView.setText("" + msgCount);
            } else {
                msgBadgeView.setBadgeCount(0);
            }
        }
    }
}
