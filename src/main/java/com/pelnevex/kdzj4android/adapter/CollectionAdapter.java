/*
 * Binds Collection items to list_item_collection rows. Each row shows a thumbnail loaded through a
 * disk-cached BitmapUtils, the monthly sales count, the titles, a sale price, and a struck-through
 * total price. Both prices have a trailing ".0" removed.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.Collection;
import com.lidroid.xutils.BitmapUtils;

public class CollectionAdapter extends KDAdapter<Collection> {
	
	private BitmapUtils bitmapUtils;
	private KdzjConfig config;

	private Context context;
	
	public CollectionAdapter(Context context) {
		this.context = context;
		config = KdzjConfig.getInstance();
		// Images are cached in the config's image cache directory. A failed load shows
		// ic_loadfail_list_item.
		bitmapUtils = new BitmapUtils(context, this.config.getImgCacheDir());
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loadfail_list_item);
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup paret) {
		final Collection collection = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_collection, paret, false);
		}
		
		ImageView titleImg = ViewHolder.get(convertView, R.id.title_imageview);
		if (!TextUtils.isEmpty(collection.getLineImage())) {
			// The thumbnail URL is BASE_IMG_URL plus the image key plus the fixed size suffix
			// "_180.120". No load is started when the key is empty.
			bitmapUtils.display(titleImg, config.BASE_IMG_URL + collection.getLineImage() + "_180.120");
		}
		
		TextView choiceTextView = ViewHolder.get(convertView, R.id.choice_num_textview);
		choiceTextView.setText("月销量:" + collection.getMothQuantity());
		
		TextView titleTextView = ViewHolder.get(convertView, R.id.title_textview);
		// The subtitle getter feeds the title view, and the title getter feeds the subtitle view
		// below.
		titleTextView.setText(collection.getLineSubTitle());
		
		TextView subTitleTextView = ViewHolder.get(convertView, R.id.sub_title_textview);
		subTitleTextView.setText(collection.getLineTitle());

		TextView newPriceTextView = ViewHolder.get(convertView, R.id.new_price_textview);
		// Concatenating with "" gives the number's string form. A whole value such as 199.0
		// becomes "199.0", and the check below trims it to "199".
		String priceShowText = collection.getSalePrice() + "";
		if (priceShowText.endsWith(".0")) {
			priceShowText = priceShowText.replace(".0", "");
		}
		newPriceTextView.setText(priceShowText);

		TextView oldPriceTextView = ViewHolder.get(convertView, R.id.old_price_textview);
		// The strike-through flag marks this as the pre-discount price. Anti-aliasing keeps the
		// struck text smooth.
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceTextView.getPaint().setAntiAlias(true);
		String showTotalPrice = "￥" + collection.getTotalPrice();
		if (showTotalPrice.endsWith(".0")) {
			showTotalPrice = showTotalPrice.replace(".0", "");
		}
		oldPriceTextView.setText(showTotalPrice);
		
		runItemAnim(convertView, position);

		return convertView;
	}
	
	
}
