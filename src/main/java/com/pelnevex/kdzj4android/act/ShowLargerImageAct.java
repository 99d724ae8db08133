/*
 * Pager screen for browsing a set of images at full size, opened with a "urls" string array and a
 * 1-based "index" for the image shown first. initData checks both extras, builds the
 * LargerImageAdapter and selects the starting page. The listener keeps the "n/total" title in step
 * with the selected page.
 */
package com.pelnevex.kdzj4android.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.LargerImageAdapter;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;

/**
 * @ClassName: ShowLargerImageAct
 * @Description: 以viewpager方式查看大图
 */
public class ShowLargerImageAct extends BaseAct {
	private String[] urls;// 图片地址列表
	private int index;// 点击显示的索引值
	
	// views
	private ViewPager viewPager;
	private LargerImageAdapter adapter;
	private TextView title;
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_largerimage);
		initStatusView();
		initView();
		initData();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		title = (TextView) findViewById(R.id.action_bar_title);
		viewPager = (ViewPager) findViewById(R.id.larger_viewpager);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		backBtn.setVisibility(View.VISIBLE);
		index = getIntent().getIntExtra("index", 0);
		urls = getIntent().getStringArrayExtra("urls");
		// index counts from 1, so the missing-extra default of 0 fails this check and closes the
		// screen; with index 2 and 5 urls the title reads "2/5" and page 1 is shown.
		if (index > 0 && urls != null && urls.length > 0) {
			title.setText(index + "/" + urls.length);
			adapter = new LargerImageAdapter(this, urls);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(index - 1);
		} else {
			ToastUtil.showLongMessage("显示图片失败");
			finish();
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.setOnPageChangeListener(new SimplePageChangeListener());
	}

	private class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The modulo keeps the label within 1..urls.length for any page position, e.g.
			// position 5 with 3 urls gives 5 % 3 + 1 = 3, shown as "3/3".
			title.setText(position % urls.length + 1 + "/" + urls.length);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		UMengStatisticsUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMengStatisticsUtil.onPause(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
	}
}
