/*
 * Shows the user's saved collection as a paged, pull-to-refresh ListView, where a tap opens a
 * detail page and a long press offers deletion. A pull from the top resets pageNum to 1 and
 * reloads. A pull from the bottom fetches the next page, and the size of each successful response
 * decides whether bottom loading stays enabled. The refresh state is first switched on in the
 * first window-focus change rather than in onCreate. The action bar and refresh layout stay hidden
 * until the reveal background reports it has finished, then slide and fade in.
 */
package com.pelnevex.kdzj4android.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.CollectionAdapter;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.CollectionResult;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.Collection;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.util.ArrayList;

/**
 * Description: 我的收藏.
 */
public class CollectionAct extends BaseAct implements SwipeOnRefreshListener {
    private View actionBar;
    private ImageButton backBtn;
    private TextView titleText;

    /**
     * Guards onWindowFocusChanged so the refresh state is switched on only for the first focus
     * change; later focus gains, such as after the delete dialog closes, leave it alone.
     */
    private boolean isFirstIn = true;
    /**
     * Next page to request, counted from 1; it advances only after a full page arrives and a top
     * refresh resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Sent to the server as the page size and also used as the "more may follow" test: a response
     * of exactly 10 items enables bottom loading.
     */
    private int pageSize = 10;

    private ListView listView;
    private View waringView;
    private CollectionAdapter adapter;

    /**
     * Opens the detail page with the item's line description id appended to the detail URL; a null
     * item from the adapter is ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Collection collection = (Collection) adapter.getItem(position);
            if (collection != null) {
                Bundle param = new Bundle();
                param.putString(config.PARAM_URL, config.M_PLAN_DETAIL_URL+collection.getLineDescriptionId());
                startActFromLocation(CollectionAct.this, PlanDetailWebAct.class, param);
            }
        }
    };

    /**
     * Shows a one-entry dialog whose only action deletes the pressed row; returning true consumes
     * the long press so the ordinary click listener does not also fire.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CollectionAct.this);
            builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The position was captured when the dialog opened, and
                            // delCollectionRequest reads the item at that index.
                            delCollectionRequest(position);
                        }
                    }
            );
            AlertDialog dialog = builder.create();//获取dialog
            dialog.getWindow().setWindowAnimations(R.style.ProgressDialogAnimation); //设置窗口弹出动画
            dialog.show();//显示对话框
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collection);
        setupRevealBackground(savedInstanceState);
        initStatusView();
        // initView must run first, because initData attaches the adapter to the listView found
        // there.
        initView();
        initData();
    }

    private void initView() {
        // Registers this activity as the SwipeOnRefreshListener, so swipes from either end arrive
        // at onRefresh.
        initSwipeRefreshLayout(this);
        actionBar = findViewById(R.id.layout_actionbar_base);

        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionAct.this.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("我的收藏");

        waringView = findViewById(R.id.load_empty_layout);
        listView = (ListView) findViewById(R.id.mListView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void initData() {
        adapter = new CollectionAdapter(this);
        // Uses the page size as the adapter's max delay position, so this limit equals one page of
        // rows.
        adapter.setMaxDelayPosition(pageSize);
        listView.setAdapter(adapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstIn) {
            setRefreshing(true);
            isFirstIn = false;
        }
    }

    /**
     * Builds a GET URL with the token plus page and size, e.g. page=2&size=10 for the second page,
     * and merges the response into the adapter.
     */
    private void requestListDataTask() {
        StringBuilder urlBuilder = new StringBuilder(appendApiUrlToken(config.GET_COLLECTION_LIST_URL)).append("&page=")
                .append(pageNum)
                .append("&size=")
                .append(pageSize);

        KHttpUtils.sendGet(appendApiUrlToken(urlBuilder.toString()), new KRequestCallBack<CollectionResult>() {
            @Override
            public void onSuccess(CollectionResult result) {
                setRefreshing(false);
                if (result.isSuccess()) {
                    ArrayList<Collection> newDatas = result.getData();
                    // A first-page response replaces the list instead of appending to it, so a top
                    // refresh does not duplicate rows.
                    if (pageNum == 1 && adapter.getCount() > 0)     adapter.clear();

                    adapter.appendToBottomList(newDatas);

                    // After a later page loads, scrolls one row past the last visible item when
                    // that row exists. For example, last visible 9 and count 15 gives 10 <= 14, so
                    // it scrolls to row 10 and brings the new data into view.
                    if (pageNum != 1 && (listView.getLastVisiblePosition() + 1) <= (listView.getCount() - 1)) {
                        listView.smoothScrollToPosition(listView.getLastVisiblePosition()+1);
                    }

                    // The empty view appears only when the first page comes back empty; an empty
                    // later page keeps the existing rows visible.
                    if (newDatas.isEmpty() && pageNum == 1) {
                        waringView.setVisibility(View.VISIBLE);
                    } else {
                        waringView.setVisibility(View.GONE);
                    }

                    // A full page (10 of 10) means more may follow, so pageNum moves on and bottom
                    // swipes are enabled. A short page such as 7 leaves pageNum unchanged and
                    // allows only a top refresh.
                    if (newDatas.size() == pageSize) {
                        pageNum++;
                        setSwipeMode(SwipeMode.BOTH);
                    } else {
                        setSwipeMode(SwipeMode.TOP);
                    }
                } else {
                    // On a server-reported failure the list and paging state are left as they
                    // were.
                    ToastUtil.showLongMessage(result.getMsg());
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showLongMessage(errorMsg);
                setRefreshing(false);
            }
        });
    }

    /**
     * Sends the item's id to the delete URL while a progress dialog shows. The row leaves the
     * adapter only after the server reports success; on failure it stays visible and a toast
     * appears.
     */
    private void delCollectionRequest(final int position) {
        final Collection collection = (Collection) adapter.getItem(position);
        KHttpUtils.sendGet(appendApiUrlToken(config.DEL_COLLECTION_URL + collection.getId()), new KRequestCallBack<MainResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(MainResult result) {
                dismissDialog();
                if (result.isSuccess()) {
                    // Removes by the saved index, so this relies on the list not changing between
                    // the long press and this response.
                    adapter.remove(position);
                } else {
                    ToastUtil.showLongMessage("删除失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                ToastUtil.showLongMessage("删除失败");
            }
        });
    }

    @Override
    public void onRefresh(SwipeMode mode) {
        // TOP restarts from page 1, BOTTOM reuses pageNum as advanced by the last full page, and
        // any other mode does nothing.
        switch (mode) {
            case TOP:
                pageNum = 1;
                requestListDataTask();
                break;
            case BOTTOM:
                requestListDataTask();
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setAlpha(0);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            Interpolator interpolator = new DecelerateInterpolator();
            actionBar.animate().translationY(0).setDuration(500).setInterpolator(interpolator);
            swipeRefreshLayout.animate().alpha(1).setDuration(500).setStartDelay(300)
                    .setInterpolator(interpolator).start();
        } else {
            actionBar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
        }
    }
}
