package com.pelnevex.kdzj4android.interfaces;

import com.pelnevex.kdzj4android.emum.SwipeMode;

/**
 * Despite its name, index is a SwipeMode value rather than an int position.
 */
public interface SwipeOnRefreshListener {
	/**
	 * Called when the swipe triggers a refresh.
	 */
	public void onRefresh(SwipeMode index);
}
