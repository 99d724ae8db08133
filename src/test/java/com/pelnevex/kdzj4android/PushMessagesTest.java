/*
 * Robolectric tests that send broadcasts to JPushReceiver through push. They then check the stored
 * PushMessage rows, the unread badge on the My tab, the screen started when a push is opened, and
 * the message box list in MyMessageAct. setUp points the receiver at the current App, logs a
 * member in and makes the app's package look like the top task. Helpers open the box the way the
 * My tab does, drive touch gestures on its RecyclerView, and read back row texts, time colours and
 * database rows. TestKit.settle is called between steps with a number of milliseconds before each
 * assertion.
 */
package com.pelnevex.kdzj4android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pelnevex.kdzj4android.act.CommentsAct;
import com.pelnevex.kdzj4android.act.CouponAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.MyMessageAct;
import com.pelnevex.kdzj4android.act.OrderAct;
import com.pelnevex.kdzj4android.act.OtherWebAct;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.act.WelcomeAct;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_My;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.PushMessage;
import com.pelnevex.kdzj4android.receiver.JPushReceiver;
import com.pelnevex.kdzj4android.view.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as the push service delivers them to JPushReceiver, and the message box on the My tab. */
@RunWith(AppTestRunner.class)
public class PushMessagesTest {
    private static final String PKG = "com.pelnevex.kdzj4android";
    private KMember member;
    /**
     * Set by openBox so a test can later pause, stop and destroy the box screen.
     */
    private ActivityController<MyMessageAct> boxScreen;

    @Before
    public void setUp() throws Exception {
        // Robolectric loads the manifest's receivers before it creates the Application, so the receiver's
        // static App would be the previous test's (or null); on a device it is loaded after App.onCreate.
        java.lang.reflect.Field app = JPushReceiver.class.getDeclaredField("app");
        // The field is private and static, so reflection sets it with a null target.
        app.setAccessible(true);
        app.set(null, App.getInstance());
        TestKit.server();
        // The table test restores this member as loginMember for its logged-in rows.
        member = TestKit.loggedIn("13800000001", "123456");
        // Makes the app count as running until a test says otherwise.
        topTask(PKG);
    }

    @Test
    public void pushesAreStoredAndCountedOnTheMyTabBadge() throws Exception {
        // The My tab is shown first so its badge exists before any push arrives.
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = screen.get();
        main.findViewById(R.id.tabitem_five).performClick();
        TestKit.settle(300);
        // None of these actions is a received or opened notification, so none may store a row.
        for (String action : new String[]{JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_RICHPUSH_CALLBACK, JPushInterface.ACTION_CONNECTION_CHANGE, "other"}) {
            push(action, "x", "{}");
        }
        assertEquals(0, rows().size());

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m1", "{\"type\":\"003\",\"url\":\"/activity/a\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m2", "{\"type\":\"001\"}");
        List<PushMessage> rows = rows();
        // Rows come back newest first, each as content|type|read, and both start unread.
        assertEquals("alert m2|001|false alert m1|003|false", describe(rows));
        BadgeView badge = msgBadge(main);
        assertEquals("2", badge.getText().toString());

        // Opening a stored notification marks that row read, and the badge drops from 2 to 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "m2", "{\"type\":\"001\"}");
        assertEquals("alert m2|001|true alert m1|003|false", describe(rows()));
        assertEquals("1", badge.getText().toString());

        // After the activity is destroyed, the badge object keeps its last text.
        screen.pause().stop().destroy();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m3", "{\"type\":\"001\"}");
        assertEquals("1", badge.getText().toString());   // a closed tab no longer counts
    }

    @Test
    public void openedPushOpensTheScreenOfItsTypeRunningOrNot() {
        String web = KdzjConfig.getInstance().M_BASE_URL + "/activity/a";
        String plan = KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "/12";
        // A null screen means no activity may be started for that case.
        Object[][] table = {
                // type, url, app running, logged in, screen opened, its URL
                {"001", "", true, true, null, null},
                {"001", "", false, true, WelcomeAct.class, null},
                {"003", "/activity/a", true, true, OtherWebAct.class, web},
                {"003", "/activity/a", false, true, OtherWebAct.class, web},
                {"004", "12", true, true, PlanDetailWebAct.class, plan},
                {"004", "12", false, true, PlanDetailWebAct.class, plan},
                {"005", "", true, true, OrderAct.class, null},
                {"005", "", true, false, null, null},
                {"005", "", false, true, OrderAct.class, null},
                {"006", "", true, true, CouponAct.class, null},
                {"006", "", false, true, CouponAct.class, null},
                {"007", "", true, true, CommentsAct.class, null},
                {"007", "", false, true, CommentsAct.class, null},
        };
        for (Object[] row : table) {
            String when = row[0] + " running=" + row[2] + " login=" + row[3];
            // A launcher package on top makes the app look closed.
            topTask((Boolean) row[2] ? PKG : "com.android.launcher3");
            App.getInstance().loginMember = (Boolean) row[3] ? member : null;
            // Clearing first makes getNextStartedActivity return only what this push started.
            shadowOf(App.getInstance()).clearNextStartedActivities();
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "p" + row[0],
                    "{\"type\":\"" + row[0] + "\",\"url\":\"" + row[1] + "\"}");
            Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
            // When the receiver goes through MainTabActivity, App.isPushMsg must be set. Creating
            // that activity should then start the screen for the push's type, which is read as the
            // next started activity.
            if (started != null && started.getComponent().getClassName().equals(MainTabActivity.class.getName())) {
                assertTrue(when, App.getInstance().isPushMsg);
                Robolectric.buildActivity(MainTabActivity.class, started).create();
                started = shadowOf(App.getInstance()).getNextStartedActivity();
            }
            if (row[4] == null) {
                assertNull(when, started);
            } else {
                assertEquals(when, ((Class<?>) row[4]).getName(), started.getComponent().getClassName());
                assertEquals(when, row[5], started.getStringExtra("URL"));
            }
        }
        // Type 002 starts no screen here; the test checks only the toast text.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "p2", "{\"type\":\"002\"}");
        assertEquals("当前已是最新版!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageBoxListsNewestFirstAndTapMarksReadAndOpensLink() throws Exception {
        // receive pauses briefly after each push, so the three rows get different times and the
        // newest-first order is stable.
        receive("m1", "003", "/activity/a");
        receive("m2", "001", "");
        receive("m3", "005", "");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "m2", "{\"type\":\"001\"}");
        RecyclerView list = openBox();
        assertEquals("alert m3 alert m2 alert m1", contents(list));
        // The time text's colour marks unread and read rows; m2 was opened above, so row 1 is
        // read.
        int unread = 0xFFECBD2D, read = 0xFF999999;
        assertEquals(unread, timeColor(list, 0));
        assertEquals(read, timeColor(list, 1));

        // Row 2 is m1, type 003. Tapping it must open its path under M_BASE_URL and mark it read,
        // both on screen and in the database.
        row(list, 2).performClick();
        TestKit.settle(100);
        Intent opened = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(OtherWebAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(KdzjConfig.getInstance().M_BASE_URL + "/activity/a", opened.getStringExtra("URL"));
        assertEquals(read, timeColor(list, 2));
        assertEquals("alert m3|005|false alert m2|001|true alert m1|003|true", describe(rows()));
    }

    @Test
    public void deleteButtonAndSwipeRemoveFromListAndDatabase() throws Exception {
        receive("m1", "001", "");
        receive("m2", "001", "");
        receive("m3", "001", "");
        RecyclerView list = openBox();
        // The close button on row 0 removes the newest row, m3.
        row(list, 0).findViewById(R.id.close_btn).performClick();
        TestKit.settle(600);
        assertEquals("alert m2 alert m1", contents(list));

        View second = row(list, 1);
        int y = second.getTop() + second.getHeight() / 2;
        // There is no hold, and a horizontal move almost across the list swipes row 1, which is m1
        // after the first delete.
        gesture(list, 10, y, list.getWidth() - 5, y, 0);
        TestKit.settle(1000);
        assertEquals("alert m2", contents(list));
        assertEquals("alert m2|001|false", describe(rows()));

        boxScreen.pause().stop().destroy();
        receive("m4", "001", "");
        // The adapter keeps its single row because the destroyed box no longer reacts to a new
        // push.
        assertEquals(1, list.getAdapter().getItemCount());   // a closed box no longer reloads
    }

    @Test
    public void dragReordersAndTapFollowsTheMovedRow() throws Exception {
        receive("m1", "003", "/activity/a");
        receive("m2", "001", "");
        RecyclerView list = openBox();
        View first = row(list, 0);
        int x = list.getWidth() / 2, y = first.getTop() + first.getHeight() / 2;
        // The 700 ms hold is meant to start a drag. Moving down one row height plus 20 px carries
        // the first row past the second, so the order becomes m1, m2.
        gesture(list, x, y, x, y + first.getHeight() + 20, 700);
        TestKit.settle(800);
        assertEquals("alert m1 alert m2", contents(list));

        // Row 0 now shows m1, and tapping it must open m1's web link, so the click follows the
        // moved item rather than its old position.
        row(list, 0).performClick();
        TestKit.settle(100);
        assertEquals(OtherWebAct.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearAllAsksFirstThenEmptiesTheBox() throws Exception {
        receive("m1", "001", "");
        receive("m2", "001", "");
        RecyclerView list = openBox();
        Activity box = (Activity) list.getContext();
        box.findViewById(R.id.action_bar_right_imgbtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清空消息？", shadowOf(ask).getMessage().toString());
        // Cancelling the confirmation must leave both rows in the database.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestKit.settle(100);
        assertEquals(2, rows().size());

        box.findViewById(R.id.action_bar_right_imgbtn).performClick();
        ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming empties both the list and the table.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestKit.settle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, rows().size());
    }

    /** Opens the message box the way the My tab's message button does, and waits for its reveal. */
    private RecyclerView openBox() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabitem_five).performClick();
        TestKit.settle(300);
        // The left action bar button of the My tab is the one that starts the message box.
        myTab(main).getView().findViewById(R.id.action_bar_left_imgbtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMessageAct.class.getName(), intent.getComponent().getClassName());
        boxScreen = Robolectric.buildActivity(MyMessageAct.class, intent).setup();
        // Waits long enough for the box's opening animation and first load before rows are read.
        TestKit.settle(1500);
        // Intents from opening the box are dropped, so tests see only the intents their own taps
        // cause.
        shadowOf(App.getInstance()).clearNextStartedActivities();
        return (RecyclerView) boxScreen.get().findViewById(R.id.mRecyclerView);
    }

    private static Fragment myTab(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab_Fragment_My) {
                return f;
            }
        }
        throw new AssertionError("no My tab");
    }

    private static BadgeView msgBadge(MainTabActivity main) {
        View btn = myTab(main).getView().findViewById(R.id.action_bar_left_imgbtn);
        ViewGroup frame = (ViewGroup) btn.getParent();
        // The badge is taken as the second child of the button's parent, so this depends on that
        // view order.
        return (BadgeView) frame.getChildAt(1);
    }

    /** A press at (x1,y1), held for holdMs, moved in steps to (x2,y2) and released. */
    private static void gesture(RecyclerView rv, int x1, int y1, int x2, int y2, long holdMs) {
        // All events share one down time, so the list sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        if (holdMs > 0) {
            TestKit.settle(holdMs);
        }
        // Ten evenly spaced moves with short pauses, so drag and swipe helpers see a gradual
        // motion rather than a jump.
        for (int i = 1; i <= 10; i++) {
            long t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f, 0));
            TestKit.settle(20);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the position has no bound view holder, for example a row scrolled off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int timeColor(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.time_textview)).getCurrentTextColor();
    }

    private static String contents(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads every adapter position, so all rows must be laid out on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.content_textview)).getText().toString());
        }
        return String.join(" ", out);
    }

    private static String describe(List<PushMessage> rows) {
        List<String> out = new ArrayList<>();
        for (PushMessage m : rows) {
            out.add(m.getMessageContent() + "|" + m.getExtrasType() + "|" + m.isRead());
        }
        return String.join(" ", out);
    }

    private static List<PushMessage> rows() throws Exception {
        // A fresh DbUtils on the app's configuration is opened for each call and closed in
        // finally.
        DbUtils db = DbUtils.create(KDaoConfig.getDaoConfig(App.getInstance()));
        try {
            // The table is created if absent, so a query before any push is stored finds a table
            // to read.
            db.createTableIfNotExist(PushMessage.class);
            // The true flag sorts by MessageTime, newest first, which all expected strings in
            // these tests assume.
            return db.findAll(Selector.from(PushMessage.class).orderBy("MessageTime", true));
        } finally {
            db.close();
        }
    }

    private static void topTask(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the package of topActivity matters to these tests; the class name is made up from
        // it.
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static void receive(String id, String type, String url) throws InterruptedException {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, "{\"type\":\"" + type + "\",\"url\":\"" + url + "\"}");
        // This pause keeps MessageTime values of successive pushes apart.
        Thread.sleep(3);
    }

    /** The broadcast the push service sends to the app's receiver. */
    private static void push(String action, String id, String extras) {
        // The category carries the app's package, as set on the broadcasts these tests send to
        // JPushReceiver.
        Intent intent = new Intent(action).addCategory(PKG);
        intent.putExtra(JPushInterface.EXTRA_PUSH_ID, id);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "title " + id);
        // The alert text is what the tests read back as the message content, such as "alert m1".
        intent.putExtra(JPushInterface.EXTRA_ALERT, "alert " + id);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        App.getInstance().sendBroadcast(intent);
        // Gives the receiver and any reload it triggers time to run before the caller asserts.
        TestKit.settle(50);
    }
}
