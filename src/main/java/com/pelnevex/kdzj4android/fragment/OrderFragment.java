/*
 * Shows one tab of orders, filtered by the type read from the arguments, as a paged ListView that
 * uses the same page, append and swipe-mode rules as the coupon list. Row buttons reach
 * orderItemBtnOnClickListener. Pay, detail and trip open web activities with the order id, comment
 * opens AddCommentAct for a result, and cancel opens a reason dialog that calls
 * cancelOrderRequest. After a successful cancel, this list refreshes and "orderRefresh" is posted
 * on the EventBus. refreshListData then reloads each registered tab that has already loaded and is
 * idle. Type 0 loads on resume; the other types wait for setFirstRefresh.
 */
package com.pelnevex.kdzj4android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.AddCommentAct;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.OrderDetailAct;
import com.pelnevex.kdzj4android.act.OtherWebAct;
import com.pelnevex.kdzj4android.act.PayWebAct;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.adapter.OrderAdapter;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.CancelOrderResult;
import com.pelnevex.kdzj4android.http.model.OrderResult;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.Order;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.CancelOrderDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderFragment extends BaseFragment implements SwipeOnRefreshListener{

    /**
     * Stores type under "type" in the arguments; initData reads it back with a default of 0.
     */
    public static OrderFragment newInstance(int type) {
        OrderFragment f = new OrderFragment();
        Bundle argument = new Bundle();
        argument.putInt("type", type);
        f.setArguments(argument);
        return f;
    }

    private ListView orderListView;
    private View waringView;
    private OrderAdapter adapter;
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Sent as the type query parameter; type 0 is the tab that loads itself on resume.
     */
    private int type = 0;
    /**
     * Request code passed when AddCommentAct is started for a result.
     */
    private final int ADD_COMMENT_CODE = 10010;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_tabpager, null);
        initView(contentView);
        initData();
        initSwipeRefreshLayout(contentView,this);
        EventBus.getDefault().register(this);
        return contentView;
    }
    private void initView(View view) {
        orderListView = (ListView) view.findViewById(R.id.fg_order_listview);
        waringView = view.findViewById(R.id.load_empty_layout);
    }
    /**
     * Each callback looks up the order by row position and does nothing when getItem returns null.
     */
    private OrderAdapter.OrderItemBtnOnClickListener orderItemBtnOnClickListener = new OrderAdapter.OrderItemBtnOnClickListener() {
        @Override
        public void payBtnAction(View v, int position) {
            Order order = adapter.getItem(position);
            if(order!=null){
                // The pay page url is the confirm-order base, then "/", then the order id.
                // OrderPage is recorded in the app-wide payFromPage field, and an analytics event
                // is logged.
                String url = config.M_CONFIRM_ORDER_URL +"/"+order.getID();
                BaseAct.startUrlActFromLocation(url, getActivity(), PayWebAct.class);
                app.payFromPage = PayFromPage.OrderPage;
                UMengStatisticsUtil.onEvent(getActivity(), getResources().getString(R.string.kdzj_myorder_pay));
            }
        }

        @Override
        public void commentBtnAction(View v, int position) {
            Order order = adapter.getItem(position);
            if(order!=null){
                Bundle bundle = new Bundle();
                // Puts the order id and the row position in the bundle; ADD_COMMENT_CODE is the
                // request code.
                bundle.putString("orderID", order.getID());
                bundle.putInt("position", position);
                BaseAct.startActFromLocationForResult(getActivity(), AddCommentAct.class, bundle, ADD_COMMENT_CODE);
            }
        }

        @Override
        public void detailBtnAction(View v, int position) {
            Order order = adapter.getItem(position);
            if(order!=null){
                String url = config.M_ORDER_DETAIL_URL +"/"+order.getID();
                BaseAct.startUrlActFromLocation(url, getActivity(), OrderDetailAct.class);
                app.payFromPage = PayFromPage.OrderPage;
                UMengStatisticsUtil.onEvent(getActivity(), getResources().getString(R.string.kdzj_myorder_order_detail));
            }
        }

        @Override
        public void cancelBtnAction(View v, final int position) {
            final Order order = adapter.getItem(position);
            if(order!=null){
                // order and dialog are final so the confirm listener can capture them. Confirm
                // sends the reason chosen in the dialog, then dismisses the dialog.
                final CancelOrderDialog dialog = new CancelOrderDialog(getActivity());
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrderRequest(order,dialog.getSelectString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void orderTripAction(View v, int position) {

            Order order = adapter.getItem(position);
            if(order!=null){
                // Unlike the pay and detail urls, the trip page takes the id as an orderid query
                // parameter.
                String url = config.M_ORDER_TRIP_URL+"?orderid="+order.getID();
                BaseAct.startUrlActFromLocation(url, getActivity(), OtherWebAct.class);
            }
        }
    };

    /**
     * A tap on the row itself, not on a button, opens the plan page. The line description id is
     * appended to the base url with no separator, and payFromPage is set to OtherPage.
     */
    private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Order order = adapter.getItem(position);
            if(order!=null){
                String url = config.M_PLAN_DETAIL_URL+order.getLineDescriptionId();
                BaseAct.startUrlActFromLocation(url,getActivity(), PlanDetailWebAct.class);
                app.payFromPage = PayFromPage.OtherPage;
            }
        }
    };

    private void initData() {

        adapter = new OrderAdapter(getActivity());
        adapter.setMaxDelayPosition(5);
        adapter.setOrderItemBtnOnClickListener(orderItemBtnOnClickListener);
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(listviewItemClickListener);
        setSwipeMode(SwipeMode.BOTH);

        if(getArguments()!=null){
            type = getArguments().getInt("type",0);
            // Only type 0 loads at resume; clearing isFirstIn turns a later setFirstRefresh into a
            // no-op for it.
            if(type==0){
                doRefresh = true;
                isFirstIn = false;
            }
        }
    }

    /**
     * Runs for events posted with the tag "orderRefresh". It ignores false, a refresh already
     * running, and a tab never loaded (isFirstIn still true), so unseen tabs still load only
     * through setFirstRefresh.
     */
    @Subscriber(tag = "orderRefresh")
    public void refreshListData(boolean refresh) {
        if(refresh && !isRefreshing() && !isFirstIn){
            setRefreshing(true,false);
            doRefresh = true;
        }
    }
    /**
     * Cleared only by a successful list response, so a failed load leaves it set and the next
     * onResume refreshes again.
     */
    private boolean doRefresh = false;
    @Override
    public void onResume() {
        // Unlike the coupon list, this does not clear doRefresh here; it relies on
        // requestListDataTask clearing it on success.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (doRefresh && !isRefreshing()) {
                    setRefreshing(true, false);
                }
            }
        });
        super.onResume();
    }

    @Override
    public void onRefresh(SwipeMode swipeMode) {
        switch (swipeMode) {
            case TOP:
                // Pull-down reloads from page 1, so the response clears the adapter; pull-up loads
                // the page advanced by the last full response.
                pageNum = 1;
                requestListDataTask();
                break;
            case BOTTOM:
                requestListDataTask();
                break;
        }
    }

   /**
    * Stays true until the first load has been started, either by setFirstRefresh or by the type-0
    * auto-load in initData.
    */
   private boolean isFirstIn=true;//是否是第一次加载
    public void setFirstRefresh() {
        if (isFirstIn) {
            setRefreshing(true, false);
            isFirstIn = false;
        }
    }

    private void requestListDataTask() {

        // Example: page 1, size 10, type 2 adds "&page=1&size=10&type=2" after the token-bearing
        // base url.
        StringBuilder url = new StringBuilder(appendApiUrlToken(config.GET_ORDER_LIST_URL));
        url.append("&page=");
        url.append(pageNum);
        url.append("&size=");
        url.append(pageSize);
        url.append("&type=");
        url.append(type);

        KHttpUtils.sendGet(appendApiUrlToken(url.toString()), new KRequestCallBack<OrderResult>() {
            @Override
            public void onSuccess(OrderResult result) {
                setRefreshing(false, false);
                if (result.isSuccess()) {
                    ArrayList<Order> newDatas = result.getData();
                      if ( pageNum == 1) {
                          // Clears only when rows exist; page 1 then replaces the list rather than
                          // extending it.
                          if(adapter.getCount() > 0){
                              adapter.clear();
                          }
                      }
                      adapter.appendToBottomList(newDatas);
                      // On later pages, scrolls one row past the last visible row when such a row
                      // exists, so the first new order comes into view.
                      if( pageNum != 1)
                        if( orderListView.getLastVisiblePosition() + 1 <= orderListView.getCount() - 1)//增加结果
                        {
                            orderListView.smoothScrollToPosition(orderListView.getLastVisiblePosition() + 1);//列表滚动到下一条数据开始
                        }
                      // The empty view shows only when page 1 is empty; an empty later page keeps
                      // the rows already loaded.
                      if (newDatas.isEmpty() && pageNum == 1){
                          waringView.setVisibility(View.VISIBLE);
                      }else{
                          waringView.setVisibility(View.GONE);
                      }
                      // Example: 10 orders with pageSize 10 advance pageNum and keep pull-up; 4
                      // orders mean the end of the list, so only pull-down remains.
                      if (newDatas.size() == pageSize) {
                          pageNum++;
                          setSwipeMode(SwipeMode.BOTH);//有数据下拉是BOTH
                      } else {
                          setSwipeMode(SwipeMode.TOP);
                      }
                    doRefresh = false;
                }else{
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

    private void cancelOrderRequest(final Order order, String cancelStr){

        // Builds a GET with orderId, option=cancel, the logged-in member's uid and the reason text
        // appended as given. app.loginMember must be non-null here.
        StringBuilder url = new StringBuilder(config.CANCEL_ORDER_URL);
        url.append("?orderId=");
        url.append(order.getID());
        url.append("&option=");
        url.append("cancel");
        url.append("&uid=");
        url.append(app.loginMember.getID());
        url.append("&remarks=");
        url.append(cancelStr);

        KHttpUtils.sendGet(url.toString(), new KRequestCallBack<CancelOrderResult>() {
            @Override
            public void onStart() {
                // A progress dialog shows while the request runs; both onSuccess and onFailure
                // dismiss it.
                super.onStart();
                showDialog();
            }
            @Override
            public void onSuccess(CancelOrderResult result) {
                dismissDialog();
                if(result.isSuccess()){
                    // Example: tab A cancels, starts its own refresh and posts the event. A skips
                    // the event because it is refreshing, a tab B that has already loaded reloads,
                    // and a tab C never shown skips it because isFirstIn is still true.
                    if(!isRefreshing()){
                        setRefreshing(true,false);
                        doRefresh = true;
                    }
                    EventBus.getDefault().post(true, "orderRefresh");
                    ToastUtil.showShortMessage("取消订单成功");
                }else{
                    ToastUtil.showShortMessage("取消订单失败");
                }
            }
            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                ToastUtil.showShortMessage("取消订单失败");
            }
        });
    }
}
