/*
 * Tourist list screen that loads the tourists from the server and lets the user add or edit them
 * in EditTouristsAct. A pull from the top calls requestListDataTask, which replaces the adapter's
 * contents with the returned list. The header's add row and the item clicks start EditTouristsAct
 * with request codes 0 and 1. onActivityResult then applies the returned Tourists to the adapter
 * without reloading the list. The content stays hidden until the reveal background reports that it
 * has finished.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.TouristsAdapter;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.TouristsResult;
import com.pelnevex.kdzj4android.interfaces.OnItemSubViewClickListener;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.Tourists;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.util.ArrayList;

public class TouristsAct extends BaseAct implements SwipeOnRefreshListener {
	private View actionBar;
	private ImageButton backBtn;
	private TextView titleText;
	private ListView listView;
	private TouristsAdapter touristsAdapter;
	/**
	 * Makes onWindowFocusChanged call setRefreshing(true) only the first time the window's focus
	 * changes.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tourists);
		setupRevealBackground(savedInstanceState);
		// 初始化状态栏
		initStatusView();
		// 初始化界面
		initView();
		initData();
	}

	private void initView() {
		// ----------------初始化下拉刷新萌层-----------------
		initSwipeRefreshLayout(TouristsAct.this);
		// Sets the refresh spinner's end offset to 55 dp.
		swipeRefreshLayout.setProgressViewOffset(true, 0, Utils.dpToPx(55));
		actionBar = findViewById(R.id.layout_actionbar_base);
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText("游客信息");

		listView = (ListView) findViewById(R.id.mListView);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_listheader_tourists, null);
		// 给ListView设置Header
		listView.addHeaderView(headerView);
		headerView.findViewById(R.id.add_tourists_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Request code 0 marks an add; onActivityResult puts the returned entry at
						// the top of the list.
						bundle.putInt(EditTouristsAct.START_TYPE_KEY, EditTouristsAct.START_TYPE_ADD);
						startActFromLocationForResult(TouristsAct.this,
								EditTouristsAct.class, bundle, 0);
					}
				});
	}

	private void initData() {
		touristsAdapter = new TouristsAdapter(TouristsAct.this);
		// 设置能显示动画的position
		touristsAdapter.setMaxDelayPosition(10);
		touristsAdapter.setOnItemSubViewClickListener(onItemSubViewClickListener);
		listView.setAdapter(touristsAdapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirstIn) {
			setRefreshing(true);
			isFirstIn = false;
		}
	}

	private OnItemSubViewClickListener onItemSubViewClickListener = new OnItemSubViewClickListener() {

		@Override
		public void onItemClick(View itemView, int position) {
			Bundle bundle = new Bundle();
			// Request code 1 marks an edit; the position is sent along and read back from the
			// result so the same row is updated or removed.
			bundle.putInt(EditTouristsAct.START_TYPE_KEY, EditTouristsAct.START_TYPE_EDIT);
			bundle.putInt("POSITION", position);
			bundle.putSerializable("Tourists",
					touristsAdapter.getItem(position));
			startActFromLocationForResult(TouristsAct.this,
					EditTouristsAct.class, bundle, 1);
		}
	};

	/**
	 * 请求游客列表Task
	 */
	private void requestListDataTask() {
		// appendApiUrlToken adds the token to the request URL. On success the spinner stops and,
		// if the server reports success, the whole list is replaced by clear then append;
		// otherwise the server message is shown, and on failure the error message is shown as a
		// toast.
		KHttpUtils.sendGet(appendApiUrlToken(config.GET_TOURISTS_LIST_URL),
				new KRequestCallBack<TouristsResult>() {

					@Override
					public void onSuccess(TouristsResult result) {
						setRefreshing(false);
						if (result.isSuccess()) {
							ArrayList<Tourists> newDatas = result.getData();
							touristsAdapter.clear();
							touristsAdapter.appendToBottomList(newDatas);
						} else {
							ToastUtil.showLongMessage(result.getMsg());
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						ToastUtil.showLongMessage(errorMsg);
						setRefreshing(false);
					}
				});
	}

	@Override
	public void onRefresh(SwipeMode mode) {
		// Only a pull from the top loads data; other swipe modes are ignored.
		switch (mode) {
		case TOP:
			requestListDataTask();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are applied only with RESULT_OK and a non-null Tourists extra, so even a
		// deletion needs that object; for an edit a missing POSITION (-1) is ignored, DEL true
		// removes the row, and otherwise the row is replaced.
		if (resultCode == RESULT_OK) {
			Tourists newTourists = (Tourists) data.getSerializableExtra("Tourists");
			if (newTourists != null) {
				switch (requestCode) {
				case 0:
					touristsAdapter.appendToTopModel(newTourists);
					break;
				case 1:
					int position = data.getIntExtra("POSITION", -1);
					if (position != -1) {
						boolean del = data.getBooleanExtra("DEL", false);
						if (del) {
							touristsAdapter.remove(position);
						} else {
							touristsAdapter.replace(newTourists, position);
						}
					}
					break;
				}
			}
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

	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		// 状态为2时显示界面并播放进入动画，其余状态隐藏
		if (RevealBackgroundView.STATE_FINISHED != state) {
			// Until the reveal finishes, the action bar and the list are hidden; after it, the bar
			// slides down from one height above over 500 ms while the list fades in from
			// transparent after a 300 ms delay.
			actionBar.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setVisibility(View.INVISIBLE);
		} else {
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);
			// 列表设置为透明
			swipeRefreshLayout.setAlpha(0f);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
			actionBar.animate().translationY(0).setDuration(500)
					.setInterpolator(sDecelerator);
			swipeRefreshLayout.animate().alpha(1f).setDuration(500).setStartDelay(300)
					.setInterpolator(sDecelerator).start();
		}
	}
}
