/*
 * Caches a row's child views in a SparseArray kept as the row view's tag, so each id is found with
 * findViewById only once per row view.
 */
package com.pelnevex.kdzj4android.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子视图缓存：缓存放在 convertView 的 tag 里
 */
public class ViewHolder {

    /**
     * The tag must be unset or this SparseArray; any other tag object fails the cast.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> V get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (V) childView;
    }
}
