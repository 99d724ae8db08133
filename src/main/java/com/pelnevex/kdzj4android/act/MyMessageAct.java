/*
 * Shows the push messages stored locally as PushMessage rows in a list that can be swiped and
 * dragged, and acts on a tapped message according to its extras type. The list stays hidden and
 * empty until the reveal background reports it has finished; when the fade-in ends, the rows are
 * read from the database into the adapter. Taps, the delete button, the clear action and push
 * events each change the adapter and make a matching database call. Each of those calls opens and
 * closes its own DbUtils handle. A tapped message is marked read only when the switch in
 * onItemClick does not return early.
 */
package com.pelnevex.kdzj4android.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.KDViewHolderAdapter;
import com.pelnevex.kdzj4android.adapter.MyMessageAdapter;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.helper.SimpleItemTouchHelperCallback;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.util.SnackbarUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的消息（极光推送回来的数据，只保存一处在sql lite中）
 */
public class MyMessageAct extends BaseAct implements KDViewHolderAdapter.OnItemClickListener, MyMessageAdapter.ItemSubViewOnClickLinstener {
    /**
     * These codes are compared with PushMessage.getExtrasType() in onItemClick; a message whose
     * type matches none of them still falls through the switch and is marked read.
     */
    private final static String RECEIVETYPE_01 = "001";//无跳转
    private final static String RECEIVETYPE_02 = "002";//检查升级
    private final static String RECEIVETYPE_03 = "003";//跳转 网页 商品详细页面
    private final static String RECEIVETYPE_04 = "004";//跳转 网页 健走详细页面
    private final static String RECEIVETYPE_05 = "005";//我的订单页面
    private final static String RECEIVETYPE_06 = "006";//我的代金券页面
    private final static String RECEIVETYPE_07 = "007";//我的评论页面
    private RecyclerView mRecyclerView;
    private ImageButton backBtn;
    private TextView titleText;
    private Button cleanBtn;
    private View actionBar;//头部布局

    /**
     * Holds the latest list read from the database; it is reassigned on each load and emptied
     * together with the adapter when the user clears all messages.
     */
    private List<PushMessage> datas = new ArrayList<PushMessage>();

    private MyMessageAdapter myMessageAdapter;
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Attaches swipe and drag handling to the list; the callback is given the adapter itself, so
     * it works on the adapter's items.
     */
    private ItemTouchHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mymessage);
        setupRevealBackground(savedInstanceState);
        initStatusView();
        initView();
        // Registering last means reloadListData can only run once the adapter exists, so its clear
        // and append calls have a target.
        EventBus.getDefault().register(this);
    }

    /**
     * The list uses a vertical LinearLayoutManager and an adapter that starts empty; rows arrive
     * later from onStateChange or reloadListData.
     */
    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);

        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("我的消息");
        cleanBtn = (Button) findViewById(R.id.action_bar_right_imgbtn);
        cleanBtn.setVisibility(View.VISIBLE);
        cleanBtn.setText("清空");
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出清空消息 snackBar
                SnackbarUtil.showLong(mRecyclerView, "确定要清空消息？", "清空", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first click only shows the snackbar; its action then empties the
                        // visible rows, the cached list and every stored PushMessage row, in that
                        // order.
                        if (myMessageAdapter != null) {
                            myMessageAdapter.clear();
                            datas.clear();
                            cleanMessageFromLocal();
                        }
                    }
                });
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        myMessageAdapter = new MyMessageAdapter(this);
        myMessageAdapter.setItemClickListener(this);
        myMessageAdapter.setSubViewOnClickLinstener(this);
        mRecyclerView.setAdapter(myMessageAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(myMessageAdapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
    }


    /**
     * 根据推送消息的 extras 类型跳转，跳转条件不满足时不标记为已读
     */
    @Override
    public void onItemClick(View view, int position) {
        // Position indexes the adapter's list, which follows deletes and drags. It stays empty
        // until the entrance animation in onStateChange loads it.
        PushMessage message = myMessageAdapter.getItem(position);
        // A null item ends the tap with no effect.
        if (message != null) {
            String extrasType = message.getExtrasType();
            String url = message.getExtrasUrl();
            switch (extrasType) {
                case RECEIVETYPE_01:
                    break;
                case RECEIVETYPE_02://检查升级
                    // The listener is registered before forceUpdate is called so that the result
                    // of this check reaches it.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            // The toast is shown only when there is no update. Other statuses are
                            // left to the update agent.
                            if (updateStatus == UpdateStatus.No) {
                                ToastUtil.showLongMessage("当前已是最新版!");
                            }
                        }
                    });
                    UmengUpdateAgent.forceUpdate(this);
                    break;
                case RECEIVETYPE_03://网页 商品详情
                    // A message without a path does nothing and stays unread; the path is appended
                    // directly to the base URL held in config.
                    if (!TextUtils.isEmpty(url))
                        startUrlActFromLocation(config.M_BASE_URL + url, this, OtherWebAct.class);
                    else
                        return;
                    break;
                case RECEIVETYPE_04://网页 详细健走详细
                    // Unlike type 003, this path is joined to its base URL with a slash.
                    if (!TextUtils.isEmpty(url))
                        startUrlActFromLocation(config.M_PLAN_DETAIL_URL + "/" + url, this, PlanDetailWebAct.class);
                    else
                        return;
                    break;
                case RECEIVETYPE_05://我的订单页面
                    // Pages that need a signed-in member open only when app.loginMember is set;
                    // otherwise the tap is dropped and the message stays unread.
                    if (app.loginMember != null)
                        startActFromLocation(this, OrderAct.class);
                    else
                        return;
                    break;
                case RECEIVETYPE_06: //我的代金券
                    if (app.loginMember != null)
                        startActFromLocation(this, CouponAct.class);
                    else
                        return;
                    break;
                case RECEIVETYPE_07://我的评论
                    if (app.loginMember != null)
                        startActFromLocation(this, CommentsAct.class);
                    else
                        return;
                    break;
            }
            // Reached for type 001, for types matching no case, and for every case that opened a
            // page; the whole message is saved and the whole list is redrawn to show the new read
            // state.
            message.setIsRead(true);
            updateMessageFromLocal(message);
            myMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出动画
     */
    @Override
    public void finish() {
        super.finish();
        // Applying the transition after super.finish() replaces the default exit animation for
        // every close that goes through finish, including the action bar back button.
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // A negative translation equal to the bar's height parks it just above its place, so
            // the 500 ms slide to 0 brings it into view; a bar 56 px tall starts at -56.
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            mRecyclerView.setAlpha(0f);
            mRecyclerView.setVisibility(View.VISIBLE);
            //操作头部布局
            actionBar.animate().translationY(0)
                    .setDuration(500)
                    .setInterpolator(decelerateInterpolator);
            //列表淡入，结束后加载消息
            mRecyclerView.animate().alpha(1).setDuration(200)
                    .setStartDelay(300)
                    .setInterpolator(decelerateInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The database is read on the main thread when the fade ends, so taps
                            // made before then find an empty adapter.
                            datas = getMessageDatas();
                            myMessageAdapter.appendToBottomList(datas);
                        }
                    }).start();
        } else {
            // Any other reveal state keeps both views hidden so they do not appear before the
            // entrance animation.
            actionBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void deleteBtnOnClick(View view, int position) {
        // Deletes the database row of the message the adapter held at this position.
        PushMessage message = myMessageAdapter.remove(position);
        // The row leaves the screen before the database delete runs; if the delete fails, only a
        // stack trace is printed, and the message comes back on the next load.
        removeMessageFromLocal(message);
    }


    //获取本地sql消息数据
    public List<PushMessage> getMessageDatas() {
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(this);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            // The table is created on first use so findAll works on a fresh database; on any
            // DbException the stack trace is printed and an empty list is returned, and the handle
            // is closed in both cases.
            if (!db.tableIsExist(PushMessage.class))
                db.createTableIfNotExist(PushMessage.class);
            return db.findAll(Selector.from(PushMessage.class).orderBy("MessageTime", true));//倒序
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return new ArrayList<PushMessage>();
    }


    //删除消息
    public void removeMessageFromLocal(PushMessage message) {
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(this);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            // Errors are printed and swallowed, so the caller gets no sign that the delete failed.
            db.delete(message);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    //清空消息
    public void cleanMessageFromLocal() {
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(this);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            // Removes every PushMessage row; like the other writers, it opens a fresh handle and
            // closes it even when the call fails.
            db.deleteAll(PushMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    //修改消息状态
    public void updateMessageFromLocal(PushMessage message) {
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(this);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            // The whole message object is written, not just the read flag, so any other field
            // changed on it is stored too.
            db.saveOrUpdate(message);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    //接受推送消息
    @Subscriber(tag = "receivejpush")
    public void reloadListData(boolean isNew) {
        // Posts carrying false are ignored; on true, the table is read again and its rows replace
        // the adapter's contents instead of being added to them.
        if (isNew) {
            datas = getMessageDatas();
            myMessageAdapter.clear();
            myMessageAdapter.appendToBottomList(datas);
        }
    }
}
