/*
 * Shows a web search page in a KWebView behind a native action bar with back, text field and
 * search controls. The WebViewClient takes over every link. It ignores the page's own URL and any
 * link within 2 s of the last load. For navigation URLs it stores the part after "#" as the back
 * button's tag, and it hands other URLs to filterUrlToStart. The native buttons call the page's
 * JavaScript functions goSearch and appback with escaped text. The page is loaded only after the
 * reveal animation finishes.
 */
package com.pelnevex.kdzj4android.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

public class SearchIndexAct extends BaseAct{
	
	/**
	 * Lower-cased search page URL, set in initData; links that equal it exactly are ignored.
	 */
	private String LOAD_URL;
	
	private View actionBar;
	private ImageButton backBtn;
	private EditText evalEditText ;
	private ImageButton searchBtn;
	
	private KWebView mWebView;
	
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			LogUtil.d(url);
			
			if(LOAD_URL.equals(url)){
			}else if(System.currentTimeMillis()-lastloadtime<2000){
			}else{
				if(url.contains(config.NAV_URL)){
					// For ".../nav#3" the back tag becomes "3"; with no "#" part it is "0".
					String[] strs = url.split("#");
					if(strs.length>1){
						backBtn.setTag(strs[1]);
					}else{
						backBtn.setTag("0");
					}
				}else{
					filterUrlToStart(url);
				}
			}
			
			return true;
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
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_searchindex);
		// With no network nothing is set up and the views stay null; onDestroy checks for that.
		if(netWorkCheck()){
			setupRevealBackground(savedInstanceState);
			initStatusView();
			initView();
			initData();
		}
	}
	
	private void initView(){
		actionBar = findViewById(R.id.layout_actionbar_searchindex);
		
		initHiddenViews();
		
		backBtn = (ImageButton)findViewById(R.id.action_bar_left_imgbtn);
		evalEditText = (EditText)findViewById(R.id.action_bar_sarch);
		searchBtn = (ImageButton)findViewById(R.id.action_bar_right_imgbtn);
		mWebView = (KWebView)findViewById(R.id.webView);
	}
	
	private void initData(){
		LOAD_URL = appendUrlWhere(config.M_SEARCHINDEX_URL).toLowerCase();
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setTag("0");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String backTag = v.getTag()+"";
				// Tag "0" means the page has no step to go back to, so the screen closes; any
				// other tag is passed to the page's appback.
				if("0".equals(backTag)){
					finish();
				}else{
					mWebView.loadUrl("javascript:appback('"+escapeJsString(backTag)+"');");
				}
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = evalEditText.getText().toString().trim();
				// escape the input for a single-quoted JavaScript string literal
				str = escapeJsString(str);
				StringBuilder loadStr = new StringBuilder("javascript:goSearch('");
				loadStr.append(str).append("');");
				mWebView.loadUrl(loadStr.toString());
			}
		});
		
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(webViewClient);
		
		EventBus.getDefault().register(this);
		LogUtil.d("----------搜索主页----------");
		
	}
	
	private static String escapeJsString(String value) {
		return value.replace("\\", "\\\\").replace("%", "\\x25").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
	
	@Override
	public void setIsPaySuccess(boolean isPaySuccess) {
		super.setIsPaySuccess(isPaySuccess);
		// A payment success closes this screen.
		finish();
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
	protected void onDestroy() {
		super.onDestroy();
		if(mWebView!=null){
			// Child views are removed before destroy to release the WebView's contents.
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
	
	private void loadWebView(){
		// Cookies are synced before loading so the request carries the session; lastloadtime
		// starts the 2 s ignore window.
		app.synCookies(LOAD_URL);
		mWebView.loadUrl(LOAD_URL);
		lastloadtime = System.currentTimeMillis();
	}
	
	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		if(RevealBackgroundView.STATE_FINISHED == state){
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);
			
			mWebView.setAlpha(0f);
			mWebView.setVisibility(View.VISIBLE);

			DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

			actionBar.animate().translationY(0).setDuration(500).setInterpolator(sDecelerator);
			mWebView.animate().alpha(1f).setDuration(500).setInterpolator(sDecelerator);
			
			// The page is first loaded here, once the reveal animation has finished.
			loadWebView();
		}else{
			actionBar.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
	}
}
