/*
 * Shows a web page inside KWebView and maps some of its link navigations to native screens. The
 * page address comes from the config.PARAM_URL extra, is passed through appendUrlWhere and has its
 * cookies synced before loading. Link clicks are taken over when they point outside the loaded
 * address and come at least two seconds after the last load. The home page then opens
 * MainTabActivity, an order detail opens OrderAct and closes this screen after a second, a NAV_URL
 * link stores its fragment on the back button, and other links go to filterUrlToStart. The back
 * button finishes when its tag is 0 and otherwise passes the tag to the page's appback function.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;

import org.simple.eventbus.EventBus;

/**
 * <p>文件名: GroupBuyPayAskAct.java</p>
 * <p>描述: 团购预约成功界面（h5界面）</p>
 */
public class GroupBuyPayAskAct extends BaseAct {
	
	private KWebView mWebView;
	private ImageButton backBtn;
	private Button rightBtn;
	private TextView titleView;
	
	/**
	 * Address this screen loads, after appendUrlWhere; it is reassigned in onActivityResult for
	 * request 10010.
	 */
	private String LOAD_URL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_simple_webview);

		LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
		// The contains check in shouldOverrideUrlLoading compares against this form.
		LOAD_URL = appendUrlWhere(LOAD_URL);

		initStatusView();
		initView();
		
		initHiddenViews();

		mWebView = (KWebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(webViewClient);
		app.synCookies(LOAD_URL);
		mWebView.loadUrl(LOAD_URL);
		
		// lastloadtime starts the two-second window in shouldOverrideUrlLoading during which links
		// load normally inside the WebView.
		lastloadtime = System.currentTimeMillis();
		LogUtil.d("----------团购预约成功界面----------");
	}
	
	/**
	 * <p>描述: 初始化相关控件</p>
	 */
	private void initView() {
		/* 返回按钮 */
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setTag("0");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is 0 until a NAV_URL link sets it; concatenating with an empty string
				// turns a null tag into the text null rather than failing.
				final String ret_url = "" + v.getTag();
				if ("0".equals(ret_url)) {
					finish();
				} else {
					/* 转义后作为 js 字符串参数传入 */
					String escaped = ret_url.replace("\\", "\\\\").replace("'", "\\'");
					mWebView.loadUrl("javascript:appback('" + escaped + "');");
				}
			}
		});
		/* 右按钮 */
		rightBtn = (Button) findViewById(R.id.action_bar_right_imgbtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("返回首页");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupBuyPayAskAct.this, MainTabActivity.class));
			}
		});
		
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("团购预约");
		
		/* 事件 */
		EventBus.getDefault().register(this);
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;

			LogUtil.d(url);

			// A link equal to part of LOAD_URL, or one clicked within 2000 ms of lastloadtime,
			// skips the native handling and goes to the branches below.
			if (!LOAD_URL.contains(url) && (System.currentTimeMillis() - lastloadtime) >= 2000L) {
				if (url.toLowerCase().equals(config.M_BASE_URL + "/home/default")) {
					EventBus.getDefault().post(0, "selectItem");
					startActivity(new Intent(GroupBuyPayAskAct.this,
							MainTabActivity.class));
				} else if (url.toLowerCase().contains(config.M_BASE_URL + "/order/detail")) {
					EventBus.getDefault().post(4, "selectItem");
					startActFromLocation(GroupBuyPayAskAct.this, OrderAct.class);

					new Handler().postDelayed(new Runnable(){    
					     public void run() {    
					    	 GroupBuyPayAskAct.this.finish();    
					     }    
					}, 1000);  
				} else if (url.contains(config.NAV_URL)) {
					// A NAV_URL link like x#back stores back as the tag; without a fragment the
					// tag returns to 0, so the back button finishes again.
					String[] strs = url.split("#");
					if (strs.length > 1) {
						backBtn.setTag(strs[1]);
					} else {
						backBtn.setTag("0");
					}
				} else {
					filterUrlToStart(url);
				}
			} else if (url.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android")) {
				// Returning false lets the WebView load the page itself.
				ret = false;
			} else {
				app.synCookies(url);
				ret = false;
			}

			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hidenLoading();
			EventBus.getDefault().post(false, "pay");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only request code 10010 with RESULT_OK reloads; the stored address goes through
			// appendUrlWhere again and its cookies are synced before loading.
			case 10010:
				LOAD_URL = appendUrlWhere(LOAD_URL);
				app.synCookies(LOAD_URL);
				mWebView.loadUrl(LOAD_URL);
				break;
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

}
