/*
 * Base RecyclerView adapter that keeps its items in an internal list. It offers methods to
 * replace, append, insert, remove and look up items, each followed by the matching change
 * notification, except setList. Creating and binding view holders is passed to abstract methods
 * for subclasses. runItemAnim slides in rows the first time their position is reached. An item
 * click listener can be stored for subclasses to use.
 */
package com.pelnevex.kdzj4android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewHolder
 */
public abstract class KDViewHolderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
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
     * 初始化列表数据或追加列表数据
     *
     * @param list
     */
    protected void setList(List<T> list) {
        // Null throws NullPointerException. Items are appended without any notification, so the
        // caller must notify the adapter afterwards.
        if (null == list)
            throw new NullPointerException();
        mList.addAll(list);
    }
    
    /**
     * 更新列表数据(包含清楚原有数据)
     *
     * @param list
     */
    public void notifyDateSetUpdate(List<T> list) {
        // Null is ignored, leaving the current items in place.
        if(list != null){
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
    
    public List<T> getList() {
        return mList;
    }
    
    /**
     * 追加支持底部加载更多的列表数据
     *
     * @param list
     */
    public void appendToBottomList(List<T> list) {
        if (null == list)
            return;
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 追加支持顶部刷新的列表数据
     *
     * @param list
     */
    public void appendToTopList(List<T> list) {
        if (null == list)
            return;
        // addAll at index 0 keeps the incoming order. For example, [a,b] added to [c] gives
        // [a,b,c].
        mList.addAll(0, list);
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
        notifyItemInserted(0);
    }
    
    /**
     * 添加指定数据
     *
     * @param position
     * @param object
     */
    public void add(int position, T object) {
        if (null == object) {
            return;
        }
        // A position outside 0..size throws IndexOutOfBoundsException from the list.
        mList.add(position, object);
        notifyItemInserted(position);
    }
    
    /**
     * 删除指定数据
     *
     * @param position
     * @return
     */
    public T remove(int position) {
        T object = null;
        // An out-of-range position returns null and notifies nothing.
        if (position >= 0 && position <= getItemCount() - 1) {
            object = mList.remove(position);
            notifyItemRemoved(position);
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
        // An invalid position is ignored silently.
        if (position < 0 || position > getItemCount() - 1)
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
    
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return mList.get(position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindItemViewHolder(viewHolder, position);
    }
    
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);
    
    @Override
    public int getItemCount() {
        return mList.size();
    }
    
    public void runItemAnim(View itemView, int position) {
        // Only positions above the highest one already animated are animated, so scrolling back up
        // doesn't replay the effect. lastAnimPosition is not reset by clear or
        // notifyDateSetUpdate. Each row starts one screen height lower at alpha 0.3 and eases into
        // place over 800 ms. The delay is (position+1)*50 ms below maxDelayPosition, so position 3
        // waits 200 ms, and it is a flat 50 ms from position 10 on.
        if (position > lastAnimPosition) {
            lastAnimPosition = position;
            itemView.setTranslationY(Utils.getScreenHeight(App.getInstance()));
            itemView.setAlpha(0.3f);
            itemView.animate()
                    .alpha(1.0f)
                    .translationY(0f)
                    .setDuration(800)
                    .setStartDelay(position < maxDelayPosition ? (position + 1) * 50 : 50)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .start();
        }
    }
    
    /**
     * Null until setItemClickListener is called.
     */
    public OnItemClickListener itemClickListener;
    
    /**
     * item点击事件
     */
    public static interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
    
    public void setItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
}
