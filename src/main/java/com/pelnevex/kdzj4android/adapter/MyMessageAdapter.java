/*
 * Binds push messages into RecyclerView rows and turns row taps, close-button taps and swipe or
 * drag events into callbacks. onCreateItemViewHolder inflates a row and caches its child views in
 * a MessageViewHolder. onBindItemViewHolder fills that holder from the PushMessage at the
 * position, colours the name and time by read state, and formats the time. Close-button taps and
 * onItemDismiss both go to the same ItemSubViewOnClickLinstener. onItemMove reorders the backing
 * list itself before telling the RecyclerView.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.interfaces.ItemTouchListener;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.util.DateUtil;

import java.util.Date;

public class MyMessageAdapter extends KDViewHolderAdapter<PushMessage> implements ItemTouchListener {

    private Context context;
    // 删除按钮的单击事件
    private ItemSubViewOnClickLinstener subViewOnClickLinstener;



    public MyMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.list_item_mymessage, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MessageViewHolder holder = (MessageViewHolder) viewHolder;

        PushMessage message = this.getItem(position);

        holder.contentTextView.setText(message.getMessageContent());

        // 内容区域单击事件，通知其他绑定的对象
        holder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( itemClickListener != null ){
                    // Reads the position at click time rather than capturing the bound one, so
                    // after onItemMove shifts rows without a rebind the callback still gets the
                    // row's current index.
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        //删除消息
        holder.closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( subViewOnClickLinstener!=null ){
                   subViewOnClickLinstener.deleteBtnOnClick(v,holder.getLayoutPosition());
                }
            }
        });

        //已读
        if ( message.isRead()){
            // Both branches set both colours because holders are recycled; otherwise a row that
            // was unread would keep the orange text.
            holder.nameTextView.setTextColor(context.getResources().getColor(R.color.list_item_subtitle));
            holder.timeTextView.setTextColor(context.getResources().getColor(R.color.list_item_subtitle));
        }else{
            //未读变浅橙,#ECBD2D
            holder.nameTextView.setTextColor(Color.parseColor("#ECBD2D"));
            holder.timeTextView.setTextColor(Color.parseColor("#ECBD2D"));
        }

        long messagetime;
        // An empty or null time falls back to the current moment.
        if ( TextUtils.isEmpty(message.getMessageTime())){
            messagetime = System.currentTimeMillis();
        }else{
            // The string is parsed as milliseconds since the epoch for Date; a non-numeric value
            // makes Long.valueOf throw NumberFormatException during binding.
            messagetime = Long.valueOf(message.getMessageTime());
        }
        String timeStr = DateUtil.getTimeStr(new Date(messagetime));
        holder.timeTextView.setText(timeStr);

        // 运行加载动画
        this.runItemAnim(holder.rootView, position);
    }

    /**
     * Looks up each child view once per inflated row, so binds only set values; the close button
     * stays a plain View because only its click is used.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        TextView timeTextView;
        TextView contentTextView;
        View rootView;
        View closeBtn;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameTextView = (TextView) itemView.findViewById(R.id.name_textview);
            this.timeTextView = (TextView) itemView.findViewById(R.id.time_textview);
            this.contentTextView=(TextView) itemView.findViewById(R.id.content_textview);
            this.closeBtn=itemView.findViewById(R.id.close_btn);
        }
    }


    public void setSubViewOnClickLinstener(ItemSubViewOnClickLinstener subViewOnClickLinstener) {
        this.subViewOnClickLinstener = subViewOnClickLinstener;
    }

    // 删除按钮的单击事件
    public interface ItemSubViewOnClickLinstener {
        void deleteBtnOnClick(View view, int position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The row moves as notifyItemMoved shows it; the rows between shift by one.
        this.getList().add(toPosition, this.getList().remove(fromPosition));
        // Called after the list has changed, so the RecyclerView animates a list that already
        // matches the data; returning true reports the move as accepted.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        if ( subViewOnClickLinstener!=null ){
            // Passes a null view because a dismiss has no button behind it, so deleteBtnOnClick
            // must accept a null view; nothing is removed here, the position is only reported.
            subViewOnClickLinstener.deleteBtnOnClick(null,position);
        }
    }
}
