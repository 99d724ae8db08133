/*
 * Builds each order row of a list view, reusing a recycled row view when one is passed in.
 * getItemView loads the main image through the BitmapUtils set up in the constructor and fills the
 * number, time, line title and price. It then uses the order state to choose the status icon and
 * which of the pay, cancel, hint and trip views show. Every button click goes with the row
 * position to the single OrderItemBtnOnClickListener, if one is set; the adapter's data is never
 * changed here.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.Order;
import com.lidroid.xutils.BitmapUtils;

public class OrderAdapter extends KDAdapter<Order> {

	private BitmapUtils bitmapUtils;
	private KdzjConfig config;

	private Context context;

	public OrderAdapter(Context context) {
		this.context = context;
		config = KdzjConfig.getInstance();
		// The loader caches on disk under the configured image directory and shows one drawable
		// while loading and another when loading fails.
		bitmapUtils = new BitmapUtils(context, config.getImgCacheDir());
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_default_list_item);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loadfail_list_item);
	}

	@Override
	protected View getItemView(final int  position, View convertView, ViewGroup parent) {
		final Order order = this.getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order, parent, false);
		}
		// 主图
		ImageView titleImgView = ViewHolder.get(convertView, R.id.title_imageview);
		if (!TextUtils.isEmpty(order.getMainImage())) {
			// The image path is joined to the base URL with a fixed suffix; an empty path sets the
			// default drawable directly so a recycled view does not keep another order's image.
			bitmapUtils.display(titleImgView, config.BASE_IMG_URL + order.getMainImage() + "_180.120");
		} else {
			titleImgView.setImageResource(R.drawable.ic_default_list_item);
		}

		// 订单号
		TextView orderNumTextView = ViewHolder.get(convertView, R.id.number_textview);
		orderNumTextView.setText("订单：" + order.getNumber());

		// 下单时间
		TextView timeTextView = ViewHolder.get(convertView, R.id.time_textview);
		String time = "";
		// Only strings longer than 19 characters are shown: a value shaped like
		// yyyy-MM-ddTHH:mm:ss.SSS is cut to its first 19 characters and the T becomes a space; a
		// null or exactly 19-character value shows empty text.
		if( order.getOrderingTime() != null && order.getOrderingTime().length() > 19 ){
			time = order.getOrderingTime().substring(0, 19).replace("T", " ");
		}

		timeTextView.setText(time);

		// 内容TextView
		TextView contentTextView = ViewHolder.get(convertView, R.id.content_textview);
		contentTextView.setText(order.getLineTitle());

		// 价格
		TextView priceTextView = ViewHolder.get(convertView, R.id.price_textview);
		String priceShowText = "￥" + order.getActualPayment();
		// Drops a trailing .0 from a whole amount: a payment of 120.0 gives "￥120.0", which
		// becomes "￥120"; replace removes every ".0" in the string, not just the last.
		if(priceShowText.endsWith(".0")){
			priceShowText = priceShowText.replace(".0", "");
		}
		priceTextView.setText(priceShowText);

		// 支付按钮
		final TextView payBtn = ViewHolder.get(convertView, R.id.pay_button);
		// Hidden on every bind because the view may be recycled; only the branches for states 2, 3
		// and 6 below show it again.
		payBtn.setVisibility(View.GONE);
		// 详情按钮
		TextView detailBtn = ViewHolder.get(convertView, R.id.detail_button);
		// Listeners are recreated on each bind and capture this bind's position, so a recycled
		// view does not report the row it showed before.
		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (orderItemBtnOnClickListener != null) {
					orderItemBtnOnClickListener.detailBtnAction(view, position);
				}
			}
		});
		// 取消按钮
		final TextView cancelBtn = ViewHolder.get(convertView, R.id.cancel_button);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (orderItemBtnOnClickListener != null) {
					orderItemBtnOnClickListener.cancelBtnAction(view, position);
				}
			}
		});

		// 状态图片
		ImageView sateImgView = ViewHolder.get(convertView, R.id.state_imageview);
		// Icons are chosen for states 1 and 8, 2 and 3, 5 to 7, 4, and 99 and 100; any other state
		// clears the icon.
		if (order.getState() == 1 || order.getState()==8) {
			sateImgView.setImageResource(R.drawable.ic_paystate_unsure);
		} else if (order.getState() == 2 || order.getState() == 3) {
			sateImgView.setImageResource(R.drawable.ic_paystate_unpay);
			payBtn.setVisibility(View.VISIBLE);
			payBtn.setText("立即付款");
			payBtn.setEnabled(true);
			payBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (orderItemBtnOnClickListener != null) {
						orderItemBtnOnClickListener.payBtnAction(view, position);
					}
				}
			});
		} else if (order.getState() == 5 || order.getState() == 6 || order.getState() == 7) {
			sateImgView.setImageResource(R.drawable.ic_paystate_finish); //交易成功(出游点评)
			// In state 6 the button is either an enabled comment action or a disabled label,
			// chosen by isMyIsCommended; states 5 and 7 leave it hidden.
			if(order.getState() == 6 && !order.isMyIsCommended()){ //出游点评~
				payBtn.setVisibility(View.VISIBLE);
				payBtn.setText("出游点评");
				payBtn.setEnabled(true);
				payBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (orderItemBtnOnClickListener != null) {
							orderItemBtnOnClickListener.commentBtnAction(view, position);
						}
					}
				});
			}else if(order.getState() == 6 && order.isMyIsCommended()){ //已点评~
				payBtn.setVisibility(View.VISIBLE);
				payBtn.setText("已点评");
				payBtn.setEnabled(false);
			}

		} else if (order.getState() == 4) {
			sateImgView.setImageResource(R.drawable.ic_paystate_yes); //已付款
		} else if (order.getState() == 99 || order.getState() == 100) {
			sateImgView.setImageResource(R.drawable.ic_paystate_qx); //已取消
		} else {
			sateImgView.setImageBitmap(null);
		}

		LinearLayout hintLayout =  ViewHolder.get(convertView, R.id.order_list_item_hint_layout);
		if(order.getState() == 99 || order.getState() == 100){
			hintLayout.setVisibility(View.VISIBLE);
		}else{
			hintLayout.setVisibility(View.GONE);
		}

		LinearLayout layout =  ViewHolder.get(convertView, R.id.order_list_item_price_layout);
		if(order.getState() == 99 || order.getState() == 100){
		}

		// Cancel shows only for states 1 and 2, so state 3 has the pay button without cancel.
		if (order.getState() == 1 || order.getState()==2) {
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}

		TextView orderTrip =  ViewHolder.get(convertView, R.id.trip_button);
		// The trip button gets its listener only when the order has a trip; otherwise it is
		// hidden.
		if(order.isHasOrderTrip()){
			orderTrip.setVisibility(View.VISIBLE);
			orderTrip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (orderItemBtnOnClickListener != null) {
						orderItemBtnOnClickListener.orderTripAction(v, position);
					}
				}
			});
		}else{
			orderTrip.setVisibility(View.GONE);
		}

		runItemAnim(convertView, position);

		return convertView;
	}


	/**
	 * Stays null until set; each click handler checks it, so clicks before that do nothing.
	 */
	private OrderItemBtnOnClickListener orderItemBtnOnClickListener;

	public void setOrderItemBtnOnClickListener(OrderItemBtnOnClickListener orderItemBtnOnClickListener) {
		this.orderItemBtnOnClickListener = orderItemBtnOnClickListener;
	}

	/**
	 * Each callback receives the clicked view and the position the row was bound with.
	 */
	public interface OrderItemBtnOnClickListener {

		/**
		 * 详情页面
		 * @param view
		 * @param position
		 */
		abstract void detailBtnAction(View view, int position);

		/**
		 * 点击支付按钮时触发
		 * 
		 * @param view
		 */
		abstract void payBtnAction(View view, int position);

		/**
		 * 出游点评按钮时触发
		 *
		 * @param view
		 */
		abstract void commentBtnAction(View view, int position);

		/**
		 * 点击取消按钮时触发
		 * 
		 * @param view
		 */
		abstract void cancelBtnAction(View view, int position);

		/**
		 * 出团邀约
		 * @param view
		 * @param position
		 */
		abstract void orderTripAction(View view, int position);
	}

}
