/*
 * Callback for moving an item between two positions and for dismissing the item at one position.
 */
package com.pelnevex.kdzj4android.interfaces;

public interface ItemTouchListener {

	public boolean onItemMove(int fromPosition, int toPosition);

	public void onItemDismiss(int position);

}
