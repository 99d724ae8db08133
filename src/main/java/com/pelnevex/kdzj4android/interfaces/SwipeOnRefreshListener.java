package com.pelnevex.kdzj4android.interfaces;

import com.pelnevex.kdzj4android.emum.SwipeMode;

public interface SwipeOnRefreshListener {
	/**
	 * Called when the swipe triggers a refresh.
	 */
	public void onRefresh(SwipeMode mode);
}
