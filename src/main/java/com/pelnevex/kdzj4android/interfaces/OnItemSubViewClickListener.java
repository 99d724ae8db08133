package com.pelnevex.kdzj4android.interfaces;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a view is clicked.
 */
public interface OnItemSubViewClickListener {
	/**
	 * v 视图 
	 * position 在view holder中的位置
	 */
	public abstract void onItemClick(View v, int position);
}
