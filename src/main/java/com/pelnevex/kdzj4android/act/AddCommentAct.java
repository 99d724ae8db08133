/*
 * Lets the user rate an order on three star bars and write a text review, then posts it to
 * ADD_COMMENT_URL together with the order id from the "orderID" intent extra. The request shows a
 * progress dialog from onStart until success or failure. On success it posts an "orderRefresh"
 * EventBus event, sets RESULT_OK and closes. A server-side or network failure only shows a toast,
 * so the form stays open for another try. The form, title bar and save button run the same
 * reveal-driven entry animation as the other pages.
 */
package com.pelnevex.kdzj4android.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

/**
 * Description:添加点评的页面
 */
public class AddCommentAct extends BaseAct {

	private View actionBar;
	private ImageButton backBtn;
	private TextView titleText;

	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private RatingBar ratingBar3;
	private EditText commentEdit;
	private Button saveBtn;

	/**
	 * This is the order id sent as the "id" parameter. It comes only from the intent and is never
	 * changed after onCreate.
	 */
	private String orderID;

	private View formView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comments_add);
		setupRevealBackground(savedInstanceState);

		orderID = getIntent().getStringExtra("orderID");
		// A missing or empty id shows a toast and asks the activity to finish.
		if (TextUtils.isEmpty(orderID)) {
			ToastUtil.showLongMessage("参数错误");
			finish();
		}

		initStatusView();
		initView();

	}

	private void initView() {
		actionBar = findViewById(R.id.layout_actionbar_base);
		formView = findViewById(R.id.formView);
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText("出游点评");

		this.ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		this.ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		this.ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		this.commentEdit = (EditText) findViewById(R.id.comment_edit);
		this.saveBtn = (Button) findViewById(R.id.save_btn);
		this.saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCommentTask();
			}
		});
	}

	/**
	 * Description: 提交点评
	 */
	private void addCommentTask() {
		// Only an empty field is rejected, so text made only of spaces still gets sent.
		if (TextUtils.isEmpty(commentEdit.getText())) {
			ToastUtil.showLongMessage("点评内容不能为空哦！");
			return;
		}

		KRequestParams params = new KRequestParams();
		params.addParameter("id", orderID);
		params.addParameter("content", commentEdit.getText().toString());
		// Each rating is cast to int, which drops any half star: 3.5 becomes "3". Bars 1, 2 and 3
		// map to starService, starPlan and starInte.
		params.addParameter("starService", (int) this.ratingBar1.getRating()
				+ "");
		params.addParameter("starPlan", (int) this.ratingBar2.getRating() + "");
		params.addParameter("starInte", (int) this.ratingBar3.getRating() + "");

		KHttpUtils.sendPost(config.ADD_COMMENT_URL, params,
				new KRequestCallBack<MainResult>() {

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onSuccess(MainResult mainResult) {
						dismissDialog();

						// When isSuccess is false, the server's message is shown and the page
						// stays open with its input intact.
						if (mainResult.isSuccess()) {
							ToastUtil.showLongMessage("点评成功!");
							// The boolean true is posted under the tag "orderRefresh" so that any
							// subscriber registered for that tag can react to the new review.
							EventBus.getDefault().post(true, "orderRefresh");
							// The result is set before finish so the calling activity receives
							// RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showLongMessage(mainResult.getMsg());
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						dismissDialog();
						ToastUtil.showLongMessage(errorMsg);
					}
				});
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
		overridePendingTransition(R.anim.window_left_in,
				R.anim.window_right_out);
	}

	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		if (RevealBackgroundView.STATE_FINISHED == state) {
			// 顶部标题栏
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);

			// 表单动画
			formView.setTranslationX(-formView.getWidth());
			formView.setAlpha(0.0f);
			formView.setVisibility(View.VISIBLE);

			// 保存按钮动画
			saveBtn.setAlpha(0.0f);
			saveBtn.setVisibility(View.VISIBLE);

			// 动画
			DecelerateInterpolator interpolator = new DecelerateInterpolator();
			actionBar.animate().translationY(0).setDuration(500)
					.setInterpolator(interpolator);
			formView.animate().translationX(0).alpha(1.0f).setDuration(500)
					.setStartDelay(300).setInterpolator(interpolator);
			// The save button waits 800 ms, which is when the form finishes, then fades in over
			// 800 ms.
			saveBtn.animate().alpha(1.0f).setDuration(800).setStartDelay(800)
					.setInterpolator(interpolator).start();
		} else {
			// In any state other than finished, all three animated views are hidden until the
			// reveal completes.
			actionBar.setVisibility(View.INVISIBLE);
			formView.setVisibility(View.INVISIBLE);
			saveBtn.setVisibility(View.INVISIBLE);
		}
	}
}
