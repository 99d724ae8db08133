/*
 * Shows each traveller as a list row with name, phone and a card line built from a numbered card
 * type and the card number. getItemView inflates a row only when no recycled view is given, fills
 * the text through ViewHolder.get lookups and forwards taps on the edit icon to an optional
 * listener with the row position. getCardTypeName turns the type number into its label.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.interfaces.OnItemSubViewClickListener;
import com.pelnevex.kdzj4android.model.Tourists;

/**
 * 出团人员适配器
 */
public class TouristsAdapter extends KDAdapter<Tourists> {

	private Context context;

	public TouristsAdapter(Context context) {
		this.context = context;
	}

	// 证件类型
	private String[] cardTypes = new String[] { "身份证", "回乡证", "台胞证", "护照", "军官证", "其他" };

	private OnItemSubViewClickListener onItemSubViewClickListener;

	@Override
	protected View getItemView(final int  position, View convertView, ViewGroup parent) {
		Tourists tourists = this.getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tourists, parent, false);
		}
		// 姓名
		TextView nameTextView = ViewHolder.get(convertView, R.id.name_textview);
		nameTextView.setText(tourists.getName());
		// 电话
		TextView telTextView = ViewHolder.get(convertView, R.id.tel_textview);
		telTextView.setText(tourists.getMobileNumber());

		// 证件
		TextView cardTextView = ViewHolder.get(convertView, R.id.card_textview);
		String cardTypeName = getCardTypeName(tourists.getCardType());
		String cardNumber = tourists.getCardNumber();
		// Gives text such as "护照:" followed by the number; a null card number appears as the text
		// null.
		cardTextView.setText(cardTypeName + ":" + cardNumber);

		ImageView editImg = ViewHolder.get(convertView, R.id.edit_imageview);
		// The listener is replaced on every bind so it carries this bind's position even when the
		// view is recycled.
		editImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onItemSubViewClickListener != null) {
					onItemSubViewClickListener.onItemClick(view, position);
				}
			}
		});

		runItemAnim(convertView, position);

		return convertView;
	}

	// 证件类型从1开始编号，超出范围显示“其他”
	private String getCardTypeName(int type) {
		// Type 4 gives cardTypes[3], 护照; 0, negative values or 7 and above return 其他 here, and 6
		// reaches 其他 through the array.
		if (type < 1 || type > cardTypes.length) {
			return "其他";
		}
		return cardTypes[type - 1];
	}

	public void setOnItemSubViewClickListener(OnItemSubViewClickListener onItemSubViewClickListener) {
		this.onItemSubViewClickListener = onItemSubViewClickListener;
	}

}
