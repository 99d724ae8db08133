/*
 * Settings screen that shows and clears the app's cache size, switches push delivery on or off,
 * checks for updates, opens the about page and logs the member out. On creation initView wires the
 * rows and starts a GetCacheSize task. That task's result fills cachesize and the hasgetcache
 * flag, which clearcache reads to choose between measuring, waiting, deleting or reporting that
 * there is no cache. DeleteCache removes the internal cache directory, and the external one when
 * hasExtCache was set just before it ran, then shows the freed amount and resets the count to
 * zero. The content stays hidden until onStateChange receives the reveal background's finished
 * state, and then it slides and fades in.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.util.JPushUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;

import org.simple.eventbus.EventBus;

public class SettingsAct extends BaseAct {

	private View actionBar;
	private ImageButton backBtn;
	private TextView titleView;
	private View cleanView;

	/**
	 * Bytes in the internal plus external cache as last measured by GetCacheSize; DeleteCache sets
	 * it back to zero.
	 */
	private long cachesize;
	/**
	 * True once a size measurement has finished and never reset afterwards, so a tap after
	 * clearing finds cachesize 0 and shows the no-cache message instead of measuring again.
	 */
	private boolean hasgetcache = false;
	/**
	 * True while a GetCacheSize task is running, so clearcache does not start a second one.
	 */
	private boolean isgetcache = false;
	/**
	 * Set by clearcache when an external cache directory exists, and cleared by DeleteCache after
	 * deleting that directory.
	 */
	private boolean hasExtCache = false;
	private TextView cacheText;
	private ToggleButton pushToggle;
	private View aboutView;
	private View updateView;
	private TextView versionText;
	private Button logoutBtn;
	private View formView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
		setupRevealBackground(savedInstanceState);
		// 初始化状态栏
		initStatusView();
		// 初始化界面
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

		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("设置");

		cleanView = findViewById(R.id.layout_clean);
		cleanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清理缓存
				clearcache();
			}
		});

		cacheText = (TextView) findViewById(R.id.cache_textview);
		// 获取缓存大小
		new GetCacheSize().execute();
		pushToggle = (ToggleButton) findViewById(R.id.push_toggle);
		// The checked state is set before the listener is attached, so showing the current push
		// state does not itself call stopPush or resumePush.
		pushToggle.setChecked(!JPushInterface.isPushStopped(this));
		pushToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Push is resumed only when it is actually stopped; unchecking calls
							// stopPush in every case.
							if (JPushInterface.isPushStopped(SettingsAct.this)) {
								JPushInterface.resumePush(SettingsAct.this);
							}
						}else {
							JPushInterface.stopPush(SettingsAct.this);
						}
					}
				});

		aboutView = findViewById(R.id.layout_aboutus);
		aboutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActFromLocation(SettingsAct.this, AboutUsAct.class);
			}
		});

		updateView = findViewById(R.id.layout_checkupdate);
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				// The listener is registered before forceUpdate so that this check's response
				// reaches it; only the no-update status produces a toast here.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						if (updateStatus == UpdateStatus.No) {
							ToastUtil.showLongMessage("当前已是最新版!");
						}
						
					}
				});
				UmengUpdateAgent.forceUpdate(SettingsAct.this);
	        }
		});

		versionText = (TextView) findViewById(R.id.version_textview);
		versionText.setText(Utils.getAppVersionName(this));

		logoutBtn = (Button) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SweetAlertDialog dialog = new SweetAlertDialog(
						SettingsAct.this, SweetAlertDialog.NORMAL_TYPE);
				dialog.setTitleText("确定要退出吗？");
				dialog.setCancelText("取消");
				dialog.setConfirmText("退出");
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// Logout order: post false under the "login" event tag, clear the push
						// alias, go to MainTabActivity, then drop shown notifications and the
						// stored PushMessage rows.
						dialog.dismissWithAnimation();
						EventBus.getDefault().post(false, "login");
						JPushUtil.setEmptyAlias(SettingsAct.this);
						startActivity(new Intent(SettingsAct.this,
								MainTabActivity.class));
						JPushInterface.clearLocalNotifications(SettingsAct.this);
						cleanMessageFromLocal();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Works as a small state machine over the measurement flags: before any size is known, a tap
	 * only starts measuring or reports that measuring is under way, and deletion runs only after a
	 * nonzero size has been measured.
	 */
	private void clearcache() {
		if (!hasgetcache) {
			if (!isgetcache) {
				new GetCacheSize().execute();
			} else {
				ToastUtil.showShortMessage("正在获取缓存信息");
			}
		} else {
			if (cachesize != 0) {
				// getExternalCacheDir returns null when external storage is unavailable; leaving
				// the flag unset then makes DeleteCache skip that directory.
				if (this.getExternalCacheDir() != null) {
					hasExtCache = true;
				}
				new DeleteCache().execute();
			} else {
				ToastUtil.showShortMessage("暂时没有缓存");
			}
		}
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file
	 * @return
	 */
	public long getFolderSize(File file) {
		long size = 0;
		try {
			// Sums file lengths depth first, recursing into subdirectories; listFiles returns null
			// for a path that is not a readable directory, the resulting exception is caught, and
			// the size summed so far is returned, so such a path counts as 0.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size += getFolderSize(fileList[i]);
				} else {
					size += fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return size;
	}

	/**
	 * 删除指定目录下文件及目录
	 * 
	 * @param dir
	 */
	private void deleteDir(File dir) {
		try {
			if (dir == null || !dir.exists()) {
				return;
			}
			// Children are deleted first so that each directory can be removed once it is empty;
			// the directory is deleted only if listFiles then reports it empty, so the cache root
			// itself also goes when everything inside was removed.
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					deleteDir(file);
				}
				if (dir.listFiles().length == 0) {
					dir.delete();
				}
			} else {
				dir.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatFileSize(long fileS) {// 转换文件大小
		String fileSizeString = null;
		// Divides by the largest fitting power of 1024 and keeps two decimals by appending "000"
		// and cutting three characters past the point, e.g. 1536 gives 1.5, the point at index 1,
		// "1.5000" cut to "1.50", so "1.50KB"; below 1024 the plain count is used, e.g. 0 gives
		// "0B".
		if (fileS >= 1073741824) {
			int sub_string = String.valueOf((float) fileS / 1073741824)
					.indexOf(".");
			fileSizeString = (((float) fileS / 1073741824) + "000").substring(0,
					sub_string + 3) + "GB";
		} else if (fileS >= 1048576) {
			int sub_string = String.valueOf((float) fileS / 1048576).indexOf(
					".");
			fileSizeString = (((float) fileS / 1048576) + "000").substring(0,
					sub_string + 3) + "MB";
		} else if (fileS >= 1024) {
			int sub_string = String.valueOf((float) fileS / 1024).indexOf(".");
			fileSizeString = (((float) fileS / 1024) + "000").substring(0,
					sub_string + 3) + "KB";
		} else if (fileS < 1024) {
			fileSizeString = Long.toString(fileS) + "B";
		}
		return fileSizeString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// Setting the transition right after finish gives this screen its slide-out exit
		// animation.
		overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
	}
	
	public void cleanMessageFromLocal() {
    	// Opens the app database with KDaoConfig, deletes every PushMessage row, and closes the
    	// handle in finally so it is released even when the delete throws DbException.
    	DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(this);
    	DbUtils db = DbUtils.create(daoConfig);
    	try {
			db.deleteAll(PushMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
    }
	
	/**
	 * Deletes on a worker thread, then on the UI thread reports the size measured before deletion
	 * rather than a fresh measurement, and shows "0B".
	 */
	private class DeleteCache extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			deleteDir(getCacheDir());
			// The flag is cleared so a later run deletes the external cache only if clearcache
			// sets it again.
			if (hasExtCache) {
				deleteDir(getExternalCacheDir());
				hasExtCache = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			ToastUtil.showShortMessage("已经清理缓存" + formatFileSize(cachesize));
			cachesize = 0;
			cacheText.setText(formatFileSize(cachesize));
			super.onPostExecute(result);
		}
	}

	/**
	 * Measures the internal plus external cache off the UI thread and publishes the flags and the
	 * total in onPostExecute, which runs on the UI thread.
	 */
	private class GetCacheSize extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			isgetcache = true;
			// This local shadows the field; the total reaches the field only through the returned
			// Long, which onPostExecute unboxes.
			long cachesize = getFolderSize(getCacheDir());
			if (getExternalCacheDir() != null) {
				cachesize += getFolderSize(getExternalCacheDir());
			}
			return cachesize;
		}

		@Override
		protected void onPostExecute(Object result) {
			isgetcache = false;
			hasgetcache = true;
			cachesize = (Long) result;
			cacheText.setText(formatFileSize(cachesize));
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		// 状态为2时显示界面并播放进入动画，其余状态隐藏
		if (RevealBackgroundView.STATE_FINISHED != state) {
			// The logout button is GONE when no member is logged in, so it takes no space, and
			// INVISIBLE otherwise, so it keeps its place and can fade in later.
			actionBar.setVisibility(View.INVISIBLE);
			formView.setVisibility(View.INVISIBLE);
			if (app.loginMember == null) {
				logoutBtn.setVisibility(View.GONE);
			}else {
				logoutBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			// The action bar starts one full height above its place and the form starts half a
			// screen lower and transparent; both then animate back to their resting positions.
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);
			
			formView.setTranslationY(Utils.getScreenHeight(this) / 2);
			formView.setAlpha(0f);
			formView.setVisibility(View.VISIBLE);
			
			if (app.loginMember != null) {
				logoutBtn.setAlpha(0f);
				logoutBtn.setVisibility(View.VISIBLE);
			}
			
			DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
			actionBar.animate().translationY(0).setDuration(500)
					.setInterpolator(sDecelerator);
			
			// The bar slides in over 500 ms, the form follows after 200 ms over 500 ms, and the
			// logout button fades in after 700 ms over 700 ms, so it appears last.
			formView.animate().translationY(0).alpha(1f).setDuration(500).setStartDelay(200)
			.setInterpolator(sDecelerator);
			
			if (app.loginMember != null) {
				logoutBtn.animate().alpha(1f).setDuration(700).setStartDelay(700).setInterpolator(sDecelerator).start();
			}
		}
	}
}
