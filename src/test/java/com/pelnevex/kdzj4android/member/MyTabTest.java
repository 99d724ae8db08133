/*
 * Drives the main tab screen under Robolectric against the LocalApiServer from TestKit.server(),
 * switching to the fifth tab and checking its list. The tests cover what logged-out and logged-in
 * members see, the throttled order-count refresh, the screen each row and action-bar button
 * starts, and the avatar flow through chooser, camera or album, crop screen and upload. The
 * helpers share the controller and activity fields, so openMyTab must run before opened() or
 * answer(). Started screens are read back from the activity's shadow rather than launched, and
 * results are fed in by hand.
 */
package com.pelnevex.kdzj4android.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: header, statistics, menu rows and the avatar. */
@RunWith(AppTestRunner.class)
public class MyTabTest {

    /**
     * Kept alongside main so the avatar test can recreate the activity; main is then reassigned to
     * the new instance, which every later helper call uses.
     */
    private ActivityController<MainTabActivity> screen;
    private MainTabActivity main;

    /**
     * setup() takes the activity through create, start, resume and visible; clicking the fifth tab
     * item and then idling the main looper lets any work the click posted run before the list is
     * looked up.
     */
    private ListView openMyTab() {
        screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.tabitem_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.my_listview);
    }

    /**
     * Consumes the next intent the activity started and names it by class alone: the regex strips
     * everything through the last dot, so "a.b.LoginAct" becomes "LoginAct". A URL extra, when
     * present, is appended after one space.
     */
    private String opened() {
        Intent next = shadowOf(main).getNextStartedActivity();
        String url = next.getStringExtra(KdzjConfig.getInstance().PARAM_URL);
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    @Test
    public void loggedOutShowsLoginEntryAndRowsAskForLogin() {
        TestKit.server();
        ListView list = openMyTab();
        String header = Screens.texts(list);
        assertTrue(header, header.contains("登录 / 注册"));
        // Rows 0 and 2 both lead to the login screen when nobody is logged in, whereas a logged-in
        // member gets the info and order screens from them.
        shadowOf(list).performItemClick(0);
        assertEquals("LoginAct", opened());
        shadowOf(list).performItemClick(2);
        assertEquals("LoginAct", opened());
    }

    @Test
    public void loggedInShowsMemberAndStatisticsAtMostEvery3Minutes() {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000001", "secret1");
        // Two orders for this member; the header is expected to report both as unhandled and the
        // tab badge to read 2.
        server.addOrder(member.getID(), "3101", 1, 2, 100);
        server.addOrder(member.getID(), "3102", 2, 1, 50);
        ListView list = openMyTab();
        TestKit.waitFor(() -> Screens.texts(list).contains("2条订单未处理"));
        String texts = Screens.texts(list);
        assertTrue(texts, texts.contains("用户0001") && texts.contains("13800000001"));
        assertEquals("2", ((TextView) main.findViewById(R.id.badge_my)).getText().toString());

        // The test expects this third order not to show yet: switching tabs inside the refresh
        // window must keep the count already loaded.
        server.addOrder(member.getID(), "3103", 1, 1, 30);
        main.findViewById(R.id.tabitem_one).performClick();
        main.findViewById(R.id.tabitem_five).performClick();
        // Half a second lets any reload the tab switch might have started land, so the unchanged
        // count is a real check rather than a race.
        TestKit.settle(500);
        assertTrue(Screens.texts(list).contains("2条订单未处理"));

        // three minutes later
        SharedPreferenceUtils.saveLongValue(App.getInstance(), "UPDATE_TIME", System.currentTimeMillis() - 180000);
        // Back-dating UPDATE_TIME by 180000 ms (3 × 60 × 1000) makes the next visit to the tab old
        // enough to fetch again, so the count must rise to 3.
        main.findViewById(R.id.tabitem_one).performClick();
        main.findViewById(R.id.tabitem_five).performClick();
        TestKit.waitFor(() -> Screens.texts(list).contains("3条订单未处理"));
    }

    @Test
    public void eachRowAndButtonOpensItsScreen() {
        TestKit.server();
        TestKit.loggedIn("13800000002", "secret2");
        ListView list = openMyTab();
        KdzjConfig config = KdzjConfig.getInstance();
        // Expected screen for rows 0 to 9 in order; the web rows carry their page URL from
        // KdzjConfig.
        String[] expected = {"UserInfoAct", "OtherWebAct " + config.M_TUANGOU_URL, "OrderAct",
                "OtherWebAct " + config.M_ORDER_YZJ_URL, "CollectionAct", "CommentsAct", "CouponAct", "TouristsAct",
                "EditPwdAct", "OtherWebAct " + config.M_APP_SHARE};
        for (int i = 0; i < expected.length; i++) {
            shadowOf(list).performItemClick(i);
            // Both sides are lowercased, and the started side loses everything from its first '?',
            // so a URL that gains a query string still matches its configured value.
            assertEquals(expected[i].toLowerCase(), opened().toLowerCase().replaceAll("\\?.*", ""));
        }
        // The list's grandparent is taken as the tab's own view, and the action-bar buttons are
        // looked up inside it rather than in the whole activity.
        View tab = (View) list.getParent().getParent();
        tab.findViewById(R.id.action_bar_right_imgbtn).performClick();
        assertEquals("SettingsAct", opened());
        tab.findViewById(R.id.action_bar_left_imgbtn).performClick();
        assertEquals("MyMessageAct", opened());
    }

    /** Answers the picker, then the crop screen, by writing the picture where each was asked to put it. */
    private void answer(Intent request, Intent data) throws Exception {
        // Only a request that named an output file gets one: a 40×40 RGB JPEG, all black because a
        // new BufferedImage starts zeroed, written to that Uri's path before RESULT_OK is
        // delivered with data.
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The media scanner the camera intent asks for a file's content Uri; it hands the file Uri back. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call the same way whatever the method: arg is taken as a file path and
         * returned as a file Uri under Intent.EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider operations do nothing: no rows, no type, no inserted Uri and zero
         * rows changed.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndKept() throws Exception {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn("13800000003", "secret3");
        // Registers MediaScanner under the media store authority, so calls the app makes to that
        // authority reach this provider.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        openMyTab();
        main.findViewById(R.id.profile_image).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the avatar chooser must start a camera capture; in the album test, item 1
        // starts a pick.
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        answer(camera, new Intent());
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        TestKit.settle(1100);   // a view made a second later would name another file
        main = screen.recreate().get();   // recreated while the crop screen is open
        // The crop output is written after recreation, so the picture exists when the new activity
        // handles the result.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // Called directly with the request code instead of through receiveResult, because the
        // recreated activity's shadow holds no record of having started the crop intent.
        shadowOf(main).callOnActivityResult(6709, Activity.RESULT_OK, null);   // the crop answers
        TestKit.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The upload is judged at both ends: the server's HeadPortrait must be set and equal to
        // the path in the locally stored user info.
        String path = server.member("13800000003").HeadPortrait;
        assertNotNull(path);
        assertEquals(path, KdzjConfig.getInstance().readUserInfo(App.getInstance()).getHeadPortrait());
    }

    @Test
    public void avatarFromAlbumWithoutCroppedFileIsRefused() throws Exception {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn("13800000004", "secret4");
        openMyTab();
        main.findViewById(R.id.profile_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Three bytes that are no picture; the crop request must still carry this file's Uri as
        // its data.
        File picked = new File(main.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        answer(album, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop answers OK, but nothing was written to its output, so the toast must report
        // failure and the server member's HeadPortrait must stay null.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        TestKit.settle(300);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        assertNull(server.member("13800000004").HeadPortrait);
    }
}
