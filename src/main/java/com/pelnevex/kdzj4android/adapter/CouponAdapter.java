/*
 * Binds Coupon items to list_item_coupon rows. Each row shows the discount amount, name, end date,
 * and scope. A stamp image is chosen by status, and the amount and date are colored by type.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.Coupon;

public class CouponAdapter extends KDAdapter<Coupon> {
	
	private Context context;
	
	public CouponAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup paret) {
		final Coupon coupon = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, paret, false);
		}
		
		TextView moneyNumTextView = ViewHolder.get(convertView, R.id.money_num_textview);
		moneyNumTextView.setText(coupon.getDiscountAmount() + "元");
		
		TextView nameTextView = ViewHolder.get(convertView, R.id.name_textview);
		nameTextView.setText(coupon.getName());
		
		TextView endTimeTextView = ViewHolder.get(convertView, R.id.end_time_textview);
		// Keeps the first ten characters of the end time. A shorter value throws
		// StringIndexOutOfBoundsException.
		endTimeTextView.setText("有效期至 " + coupon.getEffectiveEndTime().substring(0, 10));
		
		TextView globalTextView = ViewHolder.get(convertView, R.id.global_textview);
		if (coupon.isGlobal()) {
			globalTextView.setText("全场通用");
		} else {
			globalTextView.setText("非全场通用");
		}

		ImageView hasbeenUsedImg = ViewHolder.get(convertView, R.id.hasbeen_used_imgview);
		// Status 2 shows ic_coupon_used, status -3 shows ic_coupon_exceed, and any other status
		// hides the stamp. Hiding it in the last case keeps a recycled row from showing a stale
		// stamp.
		if (coupon.getStatus() == 2) {
			hasbeenUsedImg.setVisibility(View.VISIBLE);
			hasbeenUsedImg.setImageResource(R.drawable.ic_coupon_used);
		} else if (coupon.getStatus() == -3) {
			hasbeenUsedImg.setVisibility(View.VISIBLE);
			hasbeenUsedImg.setImageResource(R.drawable.ic_coupon_exceed);
		} else {
			hasbeenUsedImg.setVisibility(View.GONE);
		}
		
		// Type 0 uses holo_orange_dark, and every other type uses holo_red_light. The same color
		// goes to the amount and end-date text.
		int color = context.getResources().getColor(R.color.holo_red_light);
		if (coupon.getType() == 0) {
			color = context.getResources().getColor(R.color.holo_orange_dark);
		}
		moneyNumTextView.setTextColor(color);
		endTimeTextView.setTextColor(color);
		
		runItemAnim(convertView, position);

		return convertView;
	}
}
