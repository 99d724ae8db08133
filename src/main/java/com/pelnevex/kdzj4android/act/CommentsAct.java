/*
 * Shows the user's comments as a paged, pull-to-refresh ListView on the same layout the collection
 * screen uses, with no item click or long-press actions. A top pull resets to page 1 and reloads,
 * a bottom pull fetches pageNum, and the size of each response decides whether bottom loading
 * stays available. The refresh state is switched on once, at the first window-focus change. The
 * header and list animate in when the reveal background finishes.
 */
package com.pelnevex.kdzj4android.act;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.CommentAdapter;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.CommentResult;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.Comment;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.util.ArrayList;

/**
 * Description: 我的点评.
 */
public class CommentsAct extends BaseAct implements SwipeOnRefreshListener {
    private View actionBar;
    private ImageButton backBtn;
    private TextView titleText;

    /**
     * Ensures only the first focus change switches on the refresh state.
     */
    private boolean isFirstIn = true;
    private int pageNum = 1;
    /**
     * Serves both as the request size and as the full-page test that enables bottom loading.
     */
    private int pageSize = 10;

    private ListView listView;
    private View waringView;
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the collection layout, so the same view ids are looked up in initView.
        setContentView(R.layout.act_collection);
        setupRevealBackground(savedInstanceState);
        initStatusView();
        initView();
        initData();
    }

    private void initView() {
        initSwipeRefreshLayout(this);
        actionBar = findViewById(R.id.layout_actionbar_base);

        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsAct.this.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("我的点评");

        waringView = findViewById(R.id.load_empty_layout);
        listView = (ListView) findViewById(R.id.mListView);
    }

    private void initData() {
        adapter = new CommentAdapter(this);
        // The delay position here is fixed at 5 rows, independent of pageSize.
        adapter.setMaxDelayPosition(5);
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
     * Requests page pageNum, e.g. "&page=3&size=10", and the callback merges the result into the
     * adapter.
     */
    private void requestListDataTask() {
        StringBuilder urlBuilder = new StringBuilder(appendApiUrlToken(config.GET_COMMENTS_LIST_URL)).append("&page=")
                .append(pageNum)
                .append("&size=")
                .append(pageSize);

        KHttpUtils.sendGet(urlBuilder.toString(), new KRequestCallBack<CommentResult>() {
            @Override
            public void onSuccess(CommentResult result) {
                setRefreshing(false);
                if (result.isSuccess()) {
                    ArrayList<Comment> newDatas = result.getData();
                    // Page 1 always replaces the list, so a top refresh starts from an empty
                    // adapter.
                    if (pageNum == 1)   adapter.clear();

                    adapter.appendToBottomList(newDatas);

                    // After a later page loads, moves the list one row past the last visible one
                    // when such a row exists, so the new rows come into view.
                    if (pageNum != 1 && listView.getLastVisiblePosition() + 1 <= listView.getCount() - 1) {
                        listView.smoothScrollToPosition(listView.getLastVisiblePosition()+1);
                    }

                    if (newDatas.isEmpty() && pageNum == 1) {
                        waringView.setVisibility(View.VISIBLE);
                    } else {
                        waringView.setVisibility(View.GONE);
                    }

                    // Exactly 10 items advance pageNum and enable bottom swipes. Fewer, e.g. 4,
                    // mean the end was reached and only a top refresh remains.
                    if (newDatas.size() == pageSize) {
                        pageNum++;
                        setSwipeMode(SwipeMode.BOTH);
                    } else {
                        setSwipeMode(SwipeMode.TOP);
                    }
                } else {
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

    @Override
    public void onRefresh(SwipeMode mode) {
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
