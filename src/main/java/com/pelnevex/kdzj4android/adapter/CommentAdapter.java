/*
 * Binds Comment items to list_item_comment rows. Each row shows the title, package name, HTML
 * content, travel date, an optional answer, and up to five image thumbnails. Tapping a row opens
 * the plan detail page for the comment's line. Tapping a thumbnail opens ShowLargerImageAct with
 * that image's 1-based index and the image keys.
 */
package com.pelnevex.kdzj4android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.act.ShowLargerImageAct;
import com.pelnevex.kdzj4android.model.Comment;
import com.lidroid.xutils.BitmapUtils;

public class CommentAdapter extends KDAdapter<Comment> {
	
	private BitmapUtils bitmapUtils;
	private KdzjConfig config;

	private Context context;
	
	public CommentAdapter(Context context) {
		this.context = context;
		config = KdzjConfig.getInstance();
		bitmapUtils = new BitmapUtils(context, this.config.getImgCacheDir());
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loadfail_list_item);
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup paret) {
		final Comment comment = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_comment, paret, false);
		}
		LinearLayout layout = ViewHolder.get(convertView, R.id.item_comment_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context is cast to Activity, so this adapter must be constructed with an
				// Activity.
				BaseAct.startUrlActFromLocation(config.M_PLAN_DETAIL_URL + comment.getLineDescriptionId(), (Activity)context, PlanDetailWebAct.class);
			}
		});
		
		TextView titleTextView = ViewHolder.get(convertView, R.id.title_textview);
		titleTextView.setText(comment.getLineTitle());
		
		TextView subTitleTextView = ViewHolder.get(convertView, R.id.sub_title_textview);
		subTitleTextView.setText("购买套餐:" + comment.getTicketGroupName());

		TextView contentTextView = ViewHolder.get(convertView, R.id.content_textview);
		// The content is rendered as HTML, so tags in it show as formatting.
		contentTextView.setText(Html.fromHtml(comment.getContent()));
		
		TextView timeTextView = ViewHolder.get(convertView, R.id.time_textview);
		// Only the first ten characters are kept, such as the yyyy-MM-dd part of a longer
		// timestamp. A travel date shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		timeTextView.setText("出游时间:" + comment.getTravelDate().substring(0, 10));
		
		TextView answerTextView = ViewHolder.get(convertView, R.id.answer_textview);
		// The answer view is hidden when the answer is empty, so a recycled row doesn't keep a
		// previous answer.
		if (!TextUtils.isEmpty(comment.getAnswerContent())) {
			answerTextView.setVisibility(View.VISIBLE);
			answerTextView.setText(comment.getAnswerContent());
		} else {
			answerTextView.setVisibility(View.GONE);
		}
		
		HorizontalScrollView imagesLayout = ViewHolder.get(convertView, R.id.images_layout);
		if (!TextUtils.isEmpty(comment.getImages())) {
			// Images are stored as comma-separated keys. getUrls trims the list to at most five,
			// matching the five image slots in the layout.
			String[] imgUrls = comment.getImages().split(",");
			imgUrls = getUrls(imgUrls);
			if (imgUrls.length > 0) {
				imagesLayout.setVisibility(View.VISIBLE);
				final String[] urls = imgUrls;
				LinearLayout linearLayout = (LinearLayout) imagesLayout.getChildAt(0);
				// All five slots are hidden first, so a recycled row that showed more images
				// doesn't keep the extras.
				linearLayout.getChildAt(0).setVisibility(View.GONE);
				linearLayout.getChildAt(1).setVisibility(View.GONE);
				linearLayout.getChildAt(2).setVisibility(View.GONE);
				linearLayout.getChildAt(3).setVisibility(View.GONE);
				linearLayout.getChildAt(4).setVisibility(View.GONE);
				int index = 1;
				for (String urlStr : imgUrls) {
					String url = config.BASE_IMG_URL + urlStr + "_180";
					// The slot ids item_imgview1 to item_imgview5 are resolved by name from the
					// 1-based index.
					int imgId = context.getResources().getIdentifier("item_imgview" + index, "id", context.getPackageName());
					ImageView imageView = ViewHolder.get(convertView, imgId);
					imageView.setVisibility(View.VISIBLE);
					// The tag holds the 1-based index, which the click handler sends as "index".
					// The "urls" extra holds the raw keys, not the full URLs.
					imageView.setTag(index);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.startActivity(new Intent(context.getApplicationContext(),
								    ShowLargerImageAct.class).putExtra("index", Integer.valueOf(view.getTag().toString())).putExtra("urls", urls));
						}
					});
					bitmapUtils.display(imageView, url);
					index ++;
					// Stops after the fifth slot. For example, with five keys the index reaches 6
					// after the last one.
					if (index == 6) {
						break;
					}
				}
			}
		} else {
			// Rows without images hide the whole strip.
			imagesLayout.setVisibility(View.GONE);
		}
		
		
		runItemAnim(convertView, position);

		return convertView;
	}
	
	/**
	 * Returns an empty array for null or empty input. When there are more than five keys it
	 * returns a new array holding the first five, so seven keys become five. Otherwise it returns
	 * the input array itself.
	 */
	private String[] getUrls(String[] imgUrls) {
		if (imgUrls == null || imgUrls.length == 0) {
			return new String[0];
		}
		String[] newImgUrls = new String[5];
		if (imgUrls.length > 5) {
			for (int i = 0; i < 5; i++) {
				newImgUrls[i] = imgUrls[i];
			}
			return newImgUrls;
		} else {
			return imgUrls;
		}
	}
}
