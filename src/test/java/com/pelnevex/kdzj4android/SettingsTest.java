/*
 * Robolectric tests of the settings screen and the about-us screen it opens, each reached the way
 * a user would. Before each test the local API server and event bus are reset and a member is
 * saved as logged in. openSettings then builds the tab activity, switches to the fifth tab, clicks
 * the My fragment's action-bar right button and builds SettingsAct from the intent Robolectric
 * recorded. Asynchronous results are reached only by running the main looper through
 * TestKit.waitFor or TestKit.settle.
 */
package com.pelnevex.kdzj4android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelnevex.kdzj4android.act.AboutUsAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.SettingsAct;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_My;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and about us, reached from the My tab's settings button. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * server() runs first, since it puts the server back at its seed; loggedIn then adds the
     * member on top of that.
     */
    @Before
    public void setUp() {
        TestKit.server();
        TestKit.loggedIn("13800000002", "123456");
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // The cache size counts both cache directories: 2048 + 1024 = 3072 bytes, which the screen
        // shows as 3.00KB.
        File img = new File(App.getInstance().getCacheDir(), "img/a.jpg");
        File ext = new File(App.getInstance().getExternalCacheDir(), "img/b.jpg");
        write(img, 2048);
        write(ext, 1024);
        final SettingsAct settings = openSettings();
        final TextView cache = (TextView) settings.findViewById(R.id.cache_textview);
        // The size is filled in after the screen opens, so the test waits for any text before
        // comparing.
        TestKit.waitFor(() -> cache.getText().length() > 0);
        assertEquals("3.00KB", cache.getText().toString());

        settings.findViewById(R.id.layout_clean).performClick();
        // Clearing also finishes in the background; the label reading 0B marks the end, and the
        // toast then reports the 3.00KB removed.
        TestKit.waitFor(() -> "0B".equals(cache.getText().toString()));
        assertEquals("已经清理缓存3.00KB", ShadowToast.getTextOfLatestToast());
        assertFalse(img.exists() || ext.exists());
        // With nothing left in either directory, a second click gives the no-cache toast, asserted
        // at once with no waiting.
        settings.findViewById(R.id.layout_clean).performClick();
        assertEquals("暂时没有缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushSwitchStopsAndResumesPush() {
        SettingsAct settings = openSettings();
        TextView toggle = (TextView) settings.findViewById(R.id.push_toggle);
        assertEquals("开", toggle.getText().toString());
        // One click both flips the label and stops JPush.
        toggle.performClick();
        assertEquals("关", toggle.getText().toString());
        assertTrue(JPushInterface.isPushStopped(settings));
        TextView reopened = (TextView) openSettings().findViewById(R.id.push_toggle);   // shows the push state
        assertEquals("关", reopened.getText().toString());
        // Opening the screen again only reads the push state; it does not change it.
        assertTrue(JPushInterface.isPushStopped(settings));
        reopened.performClick();
        assertFalse(JPushInterface.isPushStopped(settings));
    }

    @Test
    public void versionIsShownAndUpdateCheckFindsNone() {
        SettingsAct settings = openSettings();
        assertEquals(BuildConfig.VERSION_NAME,
                ((TextView) settings.findViewById(R.id.version_textview)).getText().toString());
        settings.findViewById(R.id.layout_checkupdate).performClick();
        // The update check answers through the main looper, so 100 ms of settling lets its toast
        // appear.
        TestKit.settle(100);
        assertEquals("当前已是最新版!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsItsContentOnceTheRevealEnds() {
        SettingsAct settings = openSettings();
        settings.findViewById(R.id.layout_aboutus).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsAct.class.getName(), intent.getComponent().getClassName());
        // frames only as the clock moves, so the reveal can be seen half way
        ShadowChoreographer.setPaused(true);
        // With frames paused, the reveal advances only as settle moves the clock: after 150 ms the
        // version text is still fully transparent, and after 2000 ms more it and the logo are
        // opaque.
        AboutUsAct about = Robolectric.buildActivity(AboutUsAct.class, intent).setup().get();
        TestKit.settle(150);
        TextView version = (TextView) about.findViewById(R.id.version_textview);
        assertEquals(0f, version.getAlpha(), 0f);
        TestKit.settle(2000);
        assertEquals(1f, version.getAlpha(), 0f);
        assertEquals(1f, about.findViewById(R.id.logo_imageview).getAlpha(), 0f);
        String texts = Screens.texts(about.getWindow().getDecorView());
        // texts joins the visible lines with " | ", so the title, the app name and the version
        // must be consecutive visible texts.
        assertTrue(texts, texts.contains("关于我们 | 快点自驾 | " + BuildConfig.VERSION_NAME));
    }

    /** Settings as the My tab's settings button opens it, after its reveal. */
    private static SettingsAct openSettings() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The fifth tab item selects the My tab; 300 ms of settling lets its fragment attach
        // before it is searched for.
        main.findViewById(R.id.tabitem_five).performClick();
        TestKit.settle(300);
        Fragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last Tab_Fragment_My among the fragments; if there is none, my stays null
            // and the click below throws a NullPointerException.
            my = f instanceof Tab_Fragment_My ? f : my;
        }
        my.getView().findViewById(R.id.action_bar_right_imgbtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsAct.class.getName(), intent.getComponent().getClassName());
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class, intent).setup().get();
        // 1500 ms of wall time lets the settings screen's reveal run to its end before the caller
        // looks at it.
        TestKit.settle(1500);
        return settings;
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the given number of zero bytes, so its size is exactly that count;
            // mkdirs creates the img folder first.
            out.write(new byte[bytes]);
        }
    }
}
