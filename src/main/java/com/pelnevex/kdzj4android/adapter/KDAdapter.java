/*
 * Base ListView adapter that keeps its items in a private list. Every add, remove, replace and
 * clear method refreshes the list view, and subclasses build rows through getItemView. runItemAnim
 * slides a row up from below the screen the first time its position is shown, with a start delay
 * that grows with the position.
 */
package com.pelnevex.kdzj4android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类（KDViewHolderAdapter 的 ListView 版）
 */
public abstract class KDAdapter<T> extends BaseAdapter {

    /**
     * 内部数据
     */
    private List<T> mList = new ArrayList<>();

    /**
     * 记录最后一个动画位置
     */
    private int lastAnimPosition = -1;

    /**
     * 最大延迟位置
     */
    private int maxDelayPosition = 10;

    /**
     * 追加支持底部加载更多的列表数据
     *
     * @param list
     */
    public void appendToBottomList(List<T> list) {
        if (null == list)
            return;
        // A null list is ignored; an empty list still triggers a refresh.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 追加一个model数据,放置到顶部
     *
     * @param object
     */
    public void appendToTopModel(T object) {
        if (null == object)
            return;
        mList.add(0, object);
        notifyDataSetChanged();
    }

    /**
     * 删除指定数据
     *
     * @param position
     * @return
     */
    public T remove(int position) {
        T object = null;
        // Positions outside 0..getCount()-1 return null and leave the data unchanged.
        if (position >= 0 && position <= getCount() - 1) {
            object = mList.remove(position);
            notifyDataSetChanged();
        }
        return object;
    }

    /**
     * 替换指定数据
     *
     * @param object
     * @param position
     */
    public void replace(T object, int position) {
        if (null == object)
            return;
        if (position < 0 || position > getCount() - 1)
            return;
        mList.set(position, object);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /** 超出范围时返回 null */
    @Override
    public T getItem(int position) {
        if (position < 0 || position > getCount() - 1)
            return null;
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** 设置动画延迟递增的最大位置 */
    public void setMaxDelayPosition(int maxDelayPosition) {
        this.maxDelayPosition = maxDelayPosition;
    }

    public void runItemAnim(View itemView, int position) {
        // Only positions beyond the furthest one animated so far are animated. Scrolling back or
        // rebinding a row does not replay it, and clear() does not reset this mark.
        if (position > lastAnimPosition) {
            lastAnimPosition = position;
            // The row starts one screen height below its place at 30% opacity, then rises and
            // fades in over 800 ms.
            itemView.setTranslationY(Utils.getScreenHeight(App.getInstance()));
            itemView.setAlpha(0.3f);
            // The delay is (position + 1) * 50 ms below maxDelayPosition and 50 ms otherwise: with
            // the default 10, position 3 waits 200 ms and position 12 waits 50 ms.
            itemView.animate()
                    .alpha(1.0f)
                    .translationY(0f)
                    .setDuration(800)
                    .setStartDelay(position < maxDelayPosition ? (position + 1) * 50 : 50)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .start();
        }
    }
}
