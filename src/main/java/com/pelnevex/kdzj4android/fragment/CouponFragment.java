/*
 * Shows one tab of coupons, filtered by the status read from the fragment arguments, as a paged
 * ListView inside a swipe-refresh layout. Pull-down and pull-up both reach onRefresh. TOP resets
 * pageNum to 1 and BOTTOM keeps the page already advanced. requestListDataTask then fetches that
 * page and either replaces or appends the adapter's rows. A tab with status 1 arms doRefresh in
 * initData, so onResume starts its spinner. Every other tab waits for setFirstRefresh, which
 * isFirstIn limits to one run.
 */
package com.pelnevex.kdzj4android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.CouponAdapter;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.CouponResult;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.Coupon;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.view.ShowMsgDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class CouponFragment extends BaseFragment implements SwipeOnRefreshListener{

    /**
     * Keeps status in the fragment arguments rather than in a field, so the value survives the
     * system re-creating the fragment; initData reads it back with a default of 1.
     */
    public static CouponFragment newInstance(int status) {
        CouponFragment f = new CouponFragment();
        Bundle argument = new Bundle();
        argument.putInt("status", status);
        f.setArguments(argument);
        return f;
    }

    private CouponAdapter adapter;
    private ListView couponListView;
    private View waringView;
    /**
     * Sent as the status query parameter; it stays 1 when the fragment has no arguments.
     */
    private int status = 1;

    /**
     * Page to request next. When it is 1, the next successful response replaces the list instead
     * of appending to it.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    /**
     * Stays true until the first load has been started, either by setFirstRefresh or by the
     * status-1 auto-load in initData.
     */
    private boolean isFirstIn = true;//是否是第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_tabpager, null);
        // initView must run before initData because initData uses couponListView;
        // initSwipeRefreshLayout must run before onResume, which posts to swipeRefreshLayout.
        initView(contentView);
        initData();
        initSwipeRefreshLayout(contentView,this);
        EventBus.getDefault().register(this);
        return contentView;
    }

    private void initView(View view) {
        couponListView = (ListView) view.findViewById(R.id.fg_order_listview);
        waringView = view.findViewById(R.id.load_empty_layout);
    }

    private void initData() {

        adapter = new CouponAdapter(getActivity());
        couponListView.setAdapter(adapter);
        couponListView.setOnItemClickListener(new listviewOnItemClickListener());
        // Starts with both directions enabled; the first response drops to TOP when it holds fewer
        // than pageSize items.
        setSwipeMode(SwipeMode.BOTH);

        if(getArguments()!=null){
            status = getArguments().getInt("status",1);
            // Only the status-1 tab loads on its own at resume; clearing isFirstIn turns a later
            // setFirstRefresh into a no-op for it.
            if(status==1)
            {
                doRefresh = true;
                isFirstIn = false;
            }
        }

    }
    private boolean doRefresh = false;
    @Override
    public void onResume() {
        // Posted so the spinner starts after the layout is attached. Clearing doRefresh stops
        // later resumes from reloading the list.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (doRefresh && !isRefreshing()) {
                    setRefreshing(true, false);
                    doRefresh = false;
                }
            }
        });
        super.onResume();
    }
    @Override
    public void onRefresh(SwipeMode swipeMode) {
        // TOP reloads from page 1, so the response clears the adapter; BOTTOM requests the pageNum
        // left by the last full page; any other mode does nothing.
        switch (swipeMode) {
            case TOP:
                pageNum = 1;
                requestListDataTask();
                break;
            case BOTTOM:
                requestListDataTask();
                break;
        }
    }

    public void setFirstRefresh() {
        if (isFirstIn) {
            setRefreshing(true, false);
            isFirstIn = false;
        }
    }

    private void requestListDataTask() {

        // Example: page 2, size 10, status 3 adds "&page=2&size=10&status=3" after the
        // token-bearing base url.
        StringBuilder url = new StringBuilder(appendApiUrlToken(config.GET_COUPON_LIST_URL));
        url.append("&page=");
        url.append(pageNum);
        url.append("&size=");
        url.append(pageSize);
        url.append("&status=");
        url.append(status);

        KHttpUtils.sendGet(appendApiUrlToken(url.toString()), new KRequestCallBack<CouponResult>() {
            @Override
            public void onSuccess(CouponResult result) {
                // The spinner is stopped before the result is checked, so it stops on both the
                // success and the error branch.
                setRefreshing(false, false);
                if (result.isSuccess()) {
                    ArrayList<Coupon> newDatas = result.getData();
                      if (pageNum == 1){
                          adapter.clear();
                      }
                      adapter.appendToBottomList(newDatas);
                      // On later pages, scrolls one row past the last visible row when such a row
                      // exists, bringing the first newly added item into view.
                      if (pageNum != 1)
                          if( couponListView.getLastVisiblePosition() + 1 <= couponListView.getCount() - 1)//增加结果
                          {
                              couponListView.smoothScrollToPosition(couponListView.getLastVisiblePosition() + 1);//列表滚动到下一条数据开始
                          }
                      // The empty view shows only when page 1 is empty; an empty later page keeps
                      // the rows already loaded.
                      if (newDatas.isEmpty() && pageNum == 1){
                          waringView.setVisibility(View.VISIBLE);
                      }else{
                          waringView.setVisibility(View.GONE);
                      }
                      // Example: 10 items with pageSize 10 moves pageNum to the next page and
                      // keeps pull-up; 7 items means the last page, so only pull-down stays. A
                      // last page of exactly 10 costs one more request that comes back empty.
                      if (newDatas.size() == pageSize) {
                          pageNum++;
                          setSwipeMode(SwipeMode.BOTH);//有数据下拉是BOTH
                      } else {
                          setSwipeMode(SwipeMode.TOP);
                      }
                }else{
                    // pageNum is left unchanged, so a retry asks for the same page.
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }
            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showLongMessage(errorMsg);
                setRefreshing(false,false);
            }
        });
    }

    /**
     * Shows the tapped coupon's description in a dialog; a null item is ignored.
     */
    private class listviewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Coupon coupon = adapter.getItem(position);
            if(coupon!=null){
               final ShowMsgDialog dialog = new ShowMsgDialog(getActivity());
                dialog.show("优惠券说明",coupon.getDescription());
            }

        }
    }
}
