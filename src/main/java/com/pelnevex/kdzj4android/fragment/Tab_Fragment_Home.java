/*
 * Shows the home tab as a web page inside a pull-to-refresh KWebView. Its action bar fades in as
 * the page scrolls, and a city picker pushes coordinates into the page. Refreshing loads the home
 * URL and records lastloadtime; the web client then routes link clicks either to other tabs of
 * MainTabActivity or to new activities. It also turns the first cache-first load into a network
 * reload. When that network load finishes, the fragment picks a city from app.locationResult or
 * falls back to the first preset, calls the page's loadweek script and stores the chosen location
 * back on app.
 */
package com.pelnevex.kdzj4android.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.SearchIndexAct;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.model.City;
import com.pelnevex.kdzj4android.model.LocationResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.NetUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.KWebViewClient;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class Tab_Fragment_Home extends BaseFragment implements SwipeOnRefreshListener,KWebView.ScrollInterface {

	private MainTabActivity mainTabActivity;

	private KWebView mWebView;
	private View actionBar;
	private ImageButton searchBtn;
	private TextView acBarCityText;
	/**
	 * Filled once by initData; order matters because index 0 is the fallback city and both the
	 * adapter and setSelectedCity address entries by position.
	 */
	private ArrayList<City> cityList;
	/**
	 * Built lazily by initPopuptWindow and set back to null when a touch on its content dismisses
	 * it, so the next title click rebuilds it.
	 */
	private PopupWindow cityPopupWindow;
	private LinearLayout rightLayout;

	/**
	 * True from initView until the first onResume, so that resume sets the status bar colour once
	 * from the action bar's current alpha.
	 */
	private boolean isFirst  = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_home, null);
		
		initStatusView(contentView);
		
		initView(contentView);
		
		initHiddenViews(contentView);
		
		initData();
		EventBus.getDefault().register(this);
		// The listener's body is empty, so the location is actually applied from
		// app.locationResult when a page finishes loading.
		app.locationSuccessListener = locationSuccessListener;
		return contentView;
	}
	
	private void initView(View view) {
		initSwipeRefreshLayout(view,this);
		
		// The spinner scales in and comes to rest 25dp from the top instead of its default offset.
		swipeRefreshLayout.setProgressViewOffset(true, 0, Utils.dpToPx(25));
		
		actionBar = view.findViewById(R.id.action_bar_home);
		// Starts fully transparent; onSChanged raises the alpha as the page scrolls down.
		actionBar.setAlpha(0f);
		
		searchBtn = (ImageButton) view.findViewById(R.id.action_bar_right_imgbtn);
		acBarCityText = (TextView) view.findViewById(R.id.action_bar_city);
		acBarCityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Either dismisses the existing popup or builds a new one; in both cases it is
				// then shown 5dp below the city title.
				getPopupWindow();
				int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());;
				cityPopupWindow.showAsDropDown(v,0, y);
			}
		});

		rightLayout = (LinearLayout)view.findViewById(R.id.action_bar_home_right_layout);
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseAct.startUrlActFromLocation(config.M_SEARCHINDEX_URL, getActivity(), SearchIndexAct.class);
			}
		});
		
		mWebView = (KWebView) view.findViewById(R.id.webView);
		
		mWebView.setWebViewClient(webViewClient);
		
		mWebView.setWebChromeClient(webChromeClient);
		// 设置支持下拉刷新
		mWebView.setPullDownEnable(true);

		// 监听webView竖直滚动
		mWebView.setScrollInterface(this);

		// 默认是使用如果断网 优先显示网页缓存 等待网络连接上联网刷新
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// 第一次进行加载
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
			}
		});
		
		mainTabActivity = (MainTabActivity) getActivity();
		
		// Black status bar matches the transparent action bar set above; onResume re-checks it
		// once via isFirst.
		mainTabActivity.setStatusBarBlack(true);
		isFirst = true;
	}
	
	private void initData(){
		
		// Index 0 is the default chosen in onPageFinished when no location is known, so
		// setSelectedCity(0, null) sends 31.2363, 121.480237 to the page.
		cityList = new ArrayList<City>();

		City sh = new City();
		sh.setName("上海");
		sh.setLatitude(31.2363);
		sh.setLongitude(121.480237);
		cityList.add(sh);

		City cz = new City();
		cz.setName("常州");
		cz.setLatitude(31.81668);
		cz.setLongitude(119.98061);
		cityList.add(cz);

		City nj = new City();
		nj.setName("南京");
		nj.setLatitude(32.064792);
		nj.setLongitude(118.802962);
		cityList.add(nj);

		City sz = new City();
		sz.setName("苏州");
		sz.setLatitude(31.307026);
		sz.setLongitude(120.591427);
		cityList.add(sz);

		City hz = new City();
		hz.setName("杭州");
		hz.setLatitude(30.278988);
		hz.setLongitude(120.162142);
		cityList.add(hz);

	}

	protected void initPopuptWindow() {
		View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_home_city, null);
		ListView cityListView = (ListView) popupWindowView.findViewById(R.id.citys_listview);
		CityListAdapter adapter = new CityListAdapter();
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// Applies the tapped city's preset coordinates; getPopupWindow then dismisses the
				// popup because the field is non-null here.
				setSelectedCity(pos, null);
				getPopupWindow();
			}
		});

		//创建PopupWindow
		cityPopupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true){
			@Override
			public void showAsDropDown(View anchor, int xoff, int yoff) {
				super.showAsDropDown(anchor, xoff, yoff);
				setTitleViewRightDrawable(getResources().getDrawable(R.drawable.timeline_icon_more_under));
			}

			@Override
			public void dismiss() {
				super.dismiss();
				setTitleViewRightDrawable(getResources().getDrawable(R.drawable.timeline_icon_more));
			}
		};
		//设置动画
		cityPopupWindow.setAnimationStyle(R.style.PopAnimationScale);
		//点屏幕，收起popWindow
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touches on the popup content close it and clear the field so the next
						// title click rebuilds it; returning false leaves the event unconsumed.
						if (cityPopupWindow != null && cityPopupWindow.isShowing()) {
							cityPopupWindow.dismiss();
							cityPopupWindow = null;
						}
						return false;
					}
				}
		);
	}

	private void getPopupWindow() {
		// Works as a toggle: with a popup present it only dismisses it and keeps the instance;
		// otherwise it creates one without showing it.
		if (null != cityPopupWindow) {
			cityPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void setSelectedCity(int selectedRowIndex, LocationResult _result) {
		// selectedRowIndex must be a valid cityList index. The title always takes the preset name,
		// while coordinates come from _result when given, so a located position keeps its own
		// latitude and longitude.
		City selectedCity = cityList.get(selectedRowIndex);

		double locLat = _result != null ? _result.getLatitude() : selectedCity.getLatitude();
		double locLong = _result != null ? _result.getLongitude() : selectedCity.getLongitude();

		//title city
		acBarCityText.setText(selectedCity.getName());

		//执行JS 刷新Webview
		performJS_AppLoadPosition(locLat, locLong);

		//最后保存这个Location到app
		LocationResult newLocation = new LocationResult();
		newLocation.setCityName(selectedCity.getName());
		newLocation.setLatitude(locLat);
		newLocation.setLongitude(locLong);
		// Stored on app so later page loads reapply the same city through performJSFromLocation.
		app.locationResult = newLocation;
	}

	private App.LocationSuccessListener locationSuccessListener = new App.LocationSuccessListener() {
		@Override
		public void locationSuccess(LocationResult locationResult) {
		}
	};

	/***
	 * 根据定位结果选中名称匹配的城市
	 */
	private void performJSFromLocation(LocationResult _result) {
		if (_result != null && !TextUtils.isEmpty(_result.getCityName())) {
			// Matching is by substring: a located name containing a preset name selects it, the
			// first match in list order wins, and no match leaves title and page unchanged.
			for (int i = 0; i < cityList.size(); i++) {
				City city = cityList.get(i);
				if (_result.getCityName().contains(city.getName())) {
					setSelectedCity(i, _result);
					break;
				}
			}
		}
	}

	private void performJS_AppLoadPosition(double lat, double lon) {
		// A javascript: URL makes loadUrl run the page's loadweek function; for 32.064792,
		// 118.802962 it becomes javascript:loadweek(32.064792, 118.802962);.
		String jsCmd = "javascript:loadweek(" + lat + ", " + lon + ");";
		mWebView.loadUrl(jsCmd);
	}
	
	private void setTitleViewRightDrawable(Drawable drawable){
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight()); // 设置边界
		acBarCityText.setCompoundDrawables(null, null, drawable, null);// 画在右边

		int dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, getResources().getDisplayMetrics());
		acBarCityText.setCompoundDrawablePadding(dp5);
	}
	
	@Override
	public void userLoginMethod(boolean isLogin) {
		super.userLoginMethod(isLogin);
		
		String mUrl = null;
		// Reloads the current page with the where parameters added after login, or with the uid
		// removed after logout.
		if (isLogin) {
			mUrl = appendUrlWhere(mWebView.getUrl());
		} else {
			mUrl = removeUrlUid(mWebView.getUrl());
		}

		mWebView.loadUrl(mUrl);
	}

	/*******************
	 * SwipeOnRefreshListener
	 *******************/
	@Override
	public void onRefresh(SwipeMode rMode) {

		String mUrl = config.M_HOME_URL;

		mUrl = appendUrlWhere(mUrl);
		
		mWebView.loadUrl(mUrl);

		// shouldOverrideUrlLoading treats navigations within 2000 ms of this time as action URLs.
		lastloadtime = System.currentTimeMillis();
	}

	
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	private KWebViewClient webViewClient = new KWebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Stays true in the routing branch, so there the WebView never loads the URL itself.
			boolean bReturn = true;

			LogUtil.d(url);

			// 刷新后2秒内的跳转
			if (System.currentTimeMillis() - lastloadtime < 2000) { // 如果过滤到了就直接加载，没有过滤到就先让刷新，刷新成功后再加载新的url

				// The filter's result becomes the return value; any URL it hands to the callback
				// is loaded into this WebView.
				bReturn = filterActionUrl(url, new ActionUrlCallBack() {
					@Override
					public void onReceivedActionUrl(String url) {
						mWebView.loadUrl(url);
					}
				});
			} else {
				// Lowercased and suffixed with the where parameter so it can equal a configured
				// tab URL: home reloads here, play, find and target switch to tabs 1, 2 and 3,
				// anything else goes to filterUrlToStart.
				String fUrl = url.toLowerCase();
				fUrl = fUrl + config.M_URL_PARAM_WHERE;

				if (config.M_HOME_URL.equals(fUrl)) {
					
					mWebView.loadUrl(appendUrlWhere(url));
					
				} else if (config.M_PLAY_URL.equals(fUrl)) {
					
					mainTabActivity.setCurrentFragment(1);
					
				} else if (config.M_FIND_URL.equals(fUrl)) {
					
					mainTabActivity.setCurrentFragment(2);
					
				} else if (config.M_TARGET_URL.equals(fUrl)) {
					
					mainTabActivity.setCurrentFragment(3);
					
				} else {
					filterUrlToStart(url);
				}
			}

			return bReturn;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			/***
			 * 加载失败被hidden掉的话 再重新加载成功要进行显示
			 */
			if (isLoadSuccess()) {
				hidenLoadFailView();
			}

			// First finish after the cache-first load: offline, the cached page stays and the
			// spinner stops; online, the mode becomes LOAD_DEFAULT and reload fetches from the
			// network, so the next finish takes the else branch.
			if (mWebView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
				if (!NetUtil.isConnectedFailShow(getActivity())) { // 联网控制失败
					setRefreshing(false);
				} else {
					mWebView.getSettings().setCacheMode(
							WebSettings.LOAD_DEFAULT); // 加载正常
					mWebView.reload();
				}

			} else {
				// Network load done: stop the spinner and push a city into the page, from the
				// stored location or else the first preset.
				setRefreshing(false);
				if (app.locationResult != null) {
					performJSFromLocation(app.locationResult);
				}else{
					//没有拿到城市就直接默认选取
					setSelectedCity(0,null);
				}
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Tapping the failure view starts the refresh again.
			showLoadFailView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRefreshing(true);
				}
			});
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	};

	/******************************** 以下是控制显示状态栏判断的方法 *****************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Runs only on the first resume after initView; later returns go through onHiddenChanged.
		// An alpha of 0.3 or more gives a non-black status bar.
		if(isFirst){
			if(actionBar.getAlpha()>=0.3f){
				mainTabActivity.setStatusBarBlack(false);
			}else{
				mainTabActivity.setStatusBarBlack(true);
			}
			isFirst = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(actionBar.getAlpha()>=0.3f){
				mainTabActivity.setStatusBarBlack(false);
			}else{
				mainTabActivity.setStatusBarBlack(true);
			}
		}
	}

	/*******************
	 * 状态栏改变
	 *
	 *******************/
	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// Fade distance is twice the action bar height. For a 100px bar it is 200px: at t = 50
		// alpha = 1 - 150/200 = 0.25, at least 0.2, so the status bar is not black; at t = 0 alpha
		// is 0 and the bar turns INVISIBLE.
		int statusBarAlphaEnd = actionBar.getHeight() * 2;
		if (t < statusBarAlphaEnd) { // 小于改动的距离的同时alpha需要渐变
			float alpha = 1 - (float) (statusBarAlphaEnd - t)/ statusBarAlphaEnd;
			actionBar.setAlpha( alpha);
			if(alpha >=0.2f){
				mainTabActivity.setStatusBarBlack(false);
			}else{
				mainTabActivity.setStatusBarBlack(true);
			}
			if (alpha > 0 && actionBar.getVisibility() == View.INVISIBLE) {
				actionBar.setVisibility(View.VISIBLE);
			} else if (alpha ==0f && actionBar.getVisibility() == View.VISIBLE) {
				actionBar.setVisibility(View.INVISIBLE);
			}
		} else { // 大于等于改变的距离后保持完全显示
			// Past the fade distance the bar stays opaque; visibility and status bar keep what the
			// last in-range scroll set.
			if (actionBar.getAlpha() != 1.0f) {
				actionBar.setAlpha( 1.0f);
			}
		}
	}
	/******************************** 以上是控制显示状态栏判断的方法 *****************************************/

	class CityListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int i) {
			return cityList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			// Builds a new 40dp-high, white, centred 14sp label for every row without reusing the
			// passed view.
			City model = cityList.get(pos);
			TextView cityLabel = new TextView(getActivity());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			cityLabel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			cityLabel.setTextColor(getResources().getColor(R.color.white));

			//居中
			cityLabel.setGravity(Gravity.CENTER);

			cityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cityLabel.setText(model.getName());
			return cityLabel;
		}
	}
}
