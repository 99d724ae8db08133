/*
 * Handles broadcasts from the JPush SDK. Every action is logged. A delivered notification is
 * stored as an unread PushMessage row and announced on the EventBus under the "receivejpush" tag.
 * An opened notification is marked read in the same table, and then the "type" and "url" keys of
 * its extras JSON pick the screen to show. If the app has a task, the target activity is opened
 * directly; otherwise MainTabActivity is started with "pushtype"/"pushurl" extras and
 * App.isPushMsg set, so that screen can do the routing. Both database helpers open their own
 * DbUtils from KDaoConfig and close it in finally.
 */
package com.pelnevex.kdzj4android.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.CommentsAct;
import com.pelnevex.kdzj4android.act.CouponAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.OrderAct;
import com.pelnevex.kdzj4android.act.OtherWebAct;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Keys read from the notification's extras JSON; the "00x" constants below are the values of
     * the type key that distributeBundle switches on.
     */
    private static final String RECEIVETYPE = "type";
    private static final String RECEIVETYPE_02 = "002";
    private static final String RECEIVETYPE_03 = "003";
    private static final String RECEIVETYPE_04 = "004";
    private static final String RECEIVETYPE_05 = "005";
    private static final String RECEIVETYPE_06 = "006";
    private static final String RECEIVETYPE_07 = "007";
    private static final String RECEIVETYPE_01 = "001";
    private static final String RECEIVEURL = "url";

    /**
     * Shared singletons used while routing: config supplies the base URLs and the extra key for
     * page URLs, and app holds the logged-in member and the isPushMsg flag.
     */
    private static KdzjConfig config = KdzjConfig.getInstance();
    private static App app = App.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().register(this);

        Bundle bundle = intent.getExtras();
        LogUtil.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            // The row is written before the event is posted, so a subscriber to "receivejpush"
            // that reloads messages can already see the new one.
            saveReceive(context, bundle);
            EventBus.getDefault().post(true, "receivejpush");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.d(TAG, "[MyReceiver] 用户点击打开了通知");

            // Marking the row read comes before routing, so the read state is saved even when
            // distributeBundle returns early or catches an exception.
            updateRecive(context, bundle);
            distributeBundle(context, bundle);
            EventBus.getDefault().post(true, "receivejpush");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A missing extra is treated as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.d(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            LogUtil.d(TAG,"RegistrationID:" + JPushInterface.getRegistrationID(context));

        } else {
            LogUtil.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 保存数据库
     */
    private void saveReceive(Context context, Bundle bundle) {
        // Builds the message from the push id, notification title and alert text, stamped with the
        // current epoch milliseconds as a string and marked unread; the push id becomes the row id
        // that updateRecive later looks up.
        PushMessage pushMessage = new PushMessage();

        pushMessage.setId(bundle.getString(JPushInterface.EXTRA_PUSH_ID));
        pushMessage.setMessageTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        pushMessage.setMessageContent(bundle.getString(JPushInterface.EXTRA_ALERT));
        pushMessage.setMessageTime(String.valueOf(System.currentTimeMillis()));
        pushMessage.setIsRead(false);

        // Missing or malformed extras JSON is only printed, and the message is still saved without
        // type or url; optString gives "" for an absent key.
        try {
            JSONObject jObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            pushMessage.setExtrasType(jObject.optString(RECEIVETYPE));
            pushMessage.setExtrasUrl(jObject.optString(RECEIVEURL));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushMessage!=null) {
            DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
            // A new DbUtils is created per call and closed in finally whether or not the save
            // throws.
            DbUtils db = DbUtils.create(daoConfig);
            try {
                db.save(pushMessage);
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * 修改推送消息状态
     */
    private void updateRecive(Context context, Bundle bundle) {
        // The push id of the opened notification is matched against the id saveReceive stored;
        // when no row has that id nothing is written.
        String msgId = bundle.getString(JPushInterface.EXTRA_PUSH_ID);
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            PushMessage message = db.findById(PushMessage.class, msgId);
            if (message != null) {
                message.setIsRead(true);
                db.saveOrUpdate(message);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Routes by type: "001" and unknown types only bring the app forward, "002" runs a forced
     * Umeng update check, "003" and "004" open a web page built from url, and "005"–"007" open the
     * order, coupon or comments screen. Example: type "004" with url "12" opens M_PLAN_DETAIL_URL
     * + "/12". A null or malformed extras string throws inside the try and is printed, so nothing
     * is launched.
     */
    private void distributeBundle(Context context, Bundle bundle) {
        String sExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);

        try {
            JSONObject jObject = new JSONObject(sExtra);
            String type = jObject.optString(RECEIVETYPE);
            String url = jObject.optString(RECEIVEURL);
            // An extras object without a type key yields "" here and falls to the default branch.
            switch (type) {
                case RECEIVETYPE_01:
                    startApp(context);
                    break;
                case RECEIVETYPE_02:
                    // The listener is set before forceUpdate so this check can show the "already
                    // latest" toast when there is no update.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
                            if (statusCode == UpdateStatus.No) {
                                ToastUtil.showLongMessage("当前已是最新版!");
                            }
                        }
                    });
                    UmengUpdateAgent.forceUpdate(context);
                    break;
                case RECEIVETYPE_03:
                    // With an empty url no page is opened, and the app is only brought forward.
                    if (TextUtils.isEmpty(url)) {
                        startApp(context);
                    } else {
                        if (isRunning(context)) {
                            startActivityByRunning(context, OtherWebAct.class, config.M_BASE_URL + url);
                        } else {
                            startActivityByNoRunning(context, RECEIVETYPE_03, config.M_BASE_URL + url);
                        }
                    }
                    break;
                case RECEIVETYPE_04:
                    if (TextUtils.isEmpty(url)) {
                        startApp(context);
                    } else {
                        if (isRunning(context)) {
                            startActivityByRunning(context, PlanDetailWebAct.class, config.M_PLAN_DETAIL_URL + "/" + url);
                        } else {
                            startActivityByNoRunning(
                                    context, RECEIVETYPE_04, config.M_PLAN_DETAIL_URL + "/" + url);
                        }
                    }
                    break;
                case RECEIVETYPE_05:
                    // For screens "005"–"007", a running app with no logged-in member opens
                    // nothing and returns; when the app has no task, MainTabActivity receives the
                    // type and decides what to show.
                    if (isRunning(context)) {
                        if (app.loginMember != null) {
                            startActivityByRunning(context, OrderAct.class, null);
                        } else {
                            return;
                        }
                    } else {
                        startActivityByNoRunning(context, RECEIVETYPE_05, null);
                    }
                    break;
                case RECEIVETYPE_06:
                    if (isRunning(context)) {
                        if (app.loginMember != null) {
                            startActivityByRunning(context, CouponAct.class, null);
                        } else {
                            return;
                        }
                    } else {
                        startActivityByNoRunning(context, RECEIVETYPE_06, null);
                    }
                    break;
                case RECEIVETYPE_07:
                    if (isRunning(context)) {
                        if (app.loginMember != null) {
                            startActivityByRunning(context, CommentsAct.class, null);
                        } else {
                            return;
                        }
                    } else {
                        startActivityByNoRunning(context, RECEIVETYPE_07, null);
                    }
                    break;
                default:
                    startApp(context);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launcher intent is started only when this package is not in the most recent task, so
     * opening a notification while the app is in front leaves the current screen as it is.
     */
    private void startApp(Context context) {
        if (!isInTop(context)) {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(LaunchIntent);
        }
    }

    /**
     * Returns true when any task from getRunningTasks has one of this package's activities on top,
     * covering the app sitting in the background; the first task is checked before the loop, which
     * would also cover it. A null list counts as not running.
     */
    private boolean isRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

        if (runningTaskInfos != null) {
            if (runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            } else {
                for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                    if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks only the most recent task, so unlike isRunning it is false when the app's task exists
     * but is behind another app.
     */
    private boolean isInTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        if (runningTaskInfos != null) {
            if (runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity; the URL
     * extra is left out when url is null or empty, as for the order, coupon and comments screens.
     */
    private void startActivityByRunning(Context context, Class<?> activityClass, String url) {
        Intent intent = new Intent(context, activityClass);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(config.PARAM_URL, url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseAct.startActFromLocation(context, intent);
    }

    private void startActivityByNoRunning(Context context, String type, String url) {
        // The app-wide flag is set before launching so MainTabActivity can tell it was opened from
        // a push and act on pushtype and pushurl.
        app.isPushMsg = true;

        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("pushtype", type);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("pushurl", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Produces one "key, value" line per extra for logging; the notification id is read as an int
     * and the connection flag as a boolean, and every other key is read with getString.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
