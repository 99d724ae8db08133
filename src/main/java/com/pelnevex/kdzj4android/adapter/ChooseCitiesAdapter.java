/*
 * Binds ChooseCities items to rows of dialog_choose_cities_list_item, showing each item's name. A
 * recycled row is reused when the list supplies one, and a new row is inflated only otherwise.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.ChooseCities;

public class ChooseCitiesAdapter extends KDAdapter<ChooseCities> {
	private Context mContext;
	
	public ChooseCitiesAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ChooseCities chooseCitis = getItem(position);
		
		if (convertView == null) {
			// Inflated with attachToRoot false, because the list itself adds the row to parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_cities_list_item, parent, false);
		}
		
		TextView textView = ViewHolder.get(convertView, R.id.dialog_choose_cities_list_item_txt);
		textView.setText(chooseCitis.getName());
		
		return convertView;
	}

}
