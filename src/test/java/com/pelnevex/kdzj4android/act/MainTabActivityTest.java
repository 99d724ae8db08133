/*
 * Tests the path from launch to the main tabs: the launcher intent opens `WelcomeAct`, which
 * starts `MainTabActivity` about 3 s later and finishes. The tests then check tab switching, how a
 * recreated screen restores its fragments, login at launch with a saved member, the My badge, an
 * event view, back handling and push intents. The event view and the first-open device check are
 * driven by two system properties. These are JVM-wide, so an `@After` method clears them after
 * every test. A tab counts as selected when its icon and its text are both disabled, which is what
 * `assertSelected` checks.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Find;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Home;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_My;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Play;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Target;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, main tabs, silent login, My badge, event view, back rules and push hand-off. */
@RunWith(AppTestRunner.class)
public class MainTabActivityTest {
    /**
     * System properties that the screen reads as online config; tests set them, and
     * `clearOnlineConfig` removes them.
     */
    private static final String EVENT = "umeng.onlineconfig.HomeActivityControl";
    private static final String DEVICE_CHECK = "umeng.onlineconfig.NewDeviceRegist";
    /**
     * `TABS`, `ICONS` and `TEXTS` are parallel: index i in each refers to tab i, and
     * `assertSelected` relies on that order.
     */
    private static final int[] TABS = {R.id.tabitem_one, R.id.tabitem_two, R.id.tabitem_three, R.id.tabitem_four, R.id.tabitem_five};
    private static final int[] ICONS = {R.id.buttom_one, R.id.buttom_two, R.id.buttom_three, R.id.buttom_four, R.id.buttom_five};
    private static final int[] TEXTS = {R.id.tabitem_text_one, R.id.tabitem_text_two, R.id.tabitem_text_three,
            R.id.tabitem_text_four, R.id.tabitem_text_five};

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearOnlineConfig() {
        System.clearProperty(EVENT);
        System.clearProperty(DEVICE_CHECK);
    }

    @Test
    public void launcherShowsSplashThenMainTabsThatSwitchOnTap() {
        TestKit.server();
        WelcomeAct splash = launch();
        // No main screen at 2.9 s but one at 3.1 s, so the splash starts it between those two
        // times.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main screen from the exact intent the splash sent.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertSelected(main, 0);
        Class<?>[] pages = {Tab_Fragment_Home.class, Tab_Fragment_Play.class, Tab_Fragment_Find.class,
                Tab_Fragment_Target.class, Tab_Fragment_My.class};
        // Visits every tab once in a mixed order and ends back on home.
        for (int tab : new int[]{3, 1, 4, 2, 0}) {
            main.findViewById(TABS[tab]).performClick();
            idle(100);
            assertSelected(main, tab);
            Fragment shown = null;
            // The last fragment that is not hidden is taken as the one shown.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                shown = f.isHidden() ? shown : f;
            }
            assertEquals(pages[tab], shown.getClass());
        }
        // Visiting all five tabs leaves exactly five fragments, so coming back to a tab does not
        // add another.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
        assertTrue(Screens.texts(main.findViewById(R.id.fl_content)).contains("[page " + KdzjConfig.getInstance().M_BASE_URL + "?app=android"));
    }

    @Test
    public void coldStartOpensTheAskedTabAndARecreatedOneKeepsOneFragmentPerTab() {
        TestKit.server();
        // With `FirstOpen` false, the start is not treated as a first open.
        SharedPreferenceUtils.saveBooleanValue(context, "FirstOpen", false);
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(context, MainTabActivity.class).putExtra(MainTabActivity.SELECT_ITEM, 2)).setup();
        assertSelected(screen.get(), 2);
        screen.get().findViewById(TABS[3]).performClick();
        idle(100);
        MainTabActivity old = screen.get();
        // After recreation the new instance still selects tab 3, holds only the two fragments
        // created before, and shows one of them.
        MainTabActivity main = screen.recreate().get();
        assertSelected(main, 3);
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown);

        EventBus.getDefault().post(true, "login");   // the closed screen's tabs no longer answer
        // The old instance stays on tab 3, so only the live screen reacts to the posted events.
        EventBus.getDefault().post(0, "selectItem");   // only the live screen follows
        assertSelected(main, 0);
        assertSelected(old, 3);
    }

    @Test
    public void savedMemberLogsInSilentlyAndMyBadgeShowsPendingOrders() {
        LocalApiServer server = TestKit.server();
        KMember saved = TestKit.loggedIn("13900000001", "secret1");
        server.addOrder(saved.getID(), "3101", 1, 2, 998);
        // The token is read before launch so the test can show that launch replaced it.
        String oldToken = App.getInstance().token;

        WelcomeAct splash = launch();
        // The test waits for `statistics` to be set before checking the result of the login at
        // launch.
        TestKit.waitFor(() -> App.getInstance().statistics != null);
        assertEquals(server.member("13900000001").Token, App.getInstance().token);
        assertFalse(oldToken.equals(App.getInstance().token));
        // The stored password is kept after this login.
        assertEquals("secret1", KdzjConfig.getInstance().readUserInfo(context).getPwd());
        TestKit.waitFor(() -> KdzjConfig.getInstance().readSeesionCookie().contains("SessionId="));

        idle(3000);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        View badge = main.findViewById(R.id.badge_my);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge text joined without separators is "1", matching the single order added above.
        assertEquals("1", Screens.texts(badge).replace(" | ", ""));
    }

    @Test
    public void silentLoginRejectedLogsOutAndNoMemberSendsNoLogin() {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn("13900000002", "secret2");
        // The server now holds a different password, so the stored one is rejected at launch.
        server.member("13900000002").password = "changedElsewhere";
        launch();
        // Rejection clears the logged-in member, the token and the stored user info.
        TestKit.waitFor(() -> App.getInstance().loginMember == null);
        assertNull(App.getInstance().token);
        assertNull(KdzjConfig.getInstance().readUserInfo(context));

        // The second launch has no saved member; the member's server token is unchanged after it,
        // so no login was sent.
        String tokenBefore = server.member("13900000002").Token;
        launch();
        TestKit.settle(300);
        assertEquals(tokenBefore, server.member("13900000002").Token);
    }

    @Test
    public void firstOpenChecksDeviceThenLaterOpensShowEventView() {
        TestKit.server();
        System.setProperty(DEVICE_CHECK, "true");
        System.setProperty(EVENT, "{\"enable\":true,\"openurl\":\"/activity/summer\"}");
        // On a first open with the device check on, `RegistAct` starts, the event view stays
        // hidden and `FirstOpen` is written false.
        MainTabActivity first = open(new Intent(context, MainTabActivity.class));
        TestKit.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(RegistAct.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, first.findViewById(R.id.eventview).getVisibility());
        assertFalse(SharedPreferenceUtils.getBooleanValue(context, "FirstOpen", true));

        // later open: countdown of 3 s, then the event view goes
        MainTabActivity second = open(new Intent(context, MainTabActivity.class));
        View event = second.findViewById(R.id.eventview);
        assertEquals(View.VISIBLE, event.getVisibility());
        // The event view's only text is the skip label that the third open clicks.
        assertEquals("跳过", Screens.texts(event).replace(" | ", ""));
        idle(2900);
        assertEquals(View.VISIBLE, event.getVisibility());
        idle(200);
        assertEquals(View.GONE, event.getVisibility());
        // The event view closing on its own starts nothing.
        assertNull(shadowOf(second).getNextStartedActivity());

        // skip
        MainTabActivity third = open(new Intent(context, MainTabActivity.class));
        third.findViewById(R.id.eventview_textview).performClick();
        assertEquals(View.GONE, third.findViewById(R.id.eventview).getVisibility());
        assertNull(shadowOf(third).getNextStartedActivity());

        // tap the event: its page opens
        MainTabActivity fourth = open(new Intent(context, MainTabActivity.class));
        // Tapping the event view opens its `openurl` under the base URL in `OtherWebAct` and hides
        // the view.
        fourth.findViewById(R.id.eventview).performClick();
        Intent page = shadowOf(fourth).getNextStartedActivity();
        assertEquals(OtherWebAct.class.getName(), page.getComponent().getClassName());
        assertEquals(KdzjConfig.getInstance().M_BASE_URL + "/activity/summer", page.getStringExtra("URL"));
        assertEquals(View.GONE, fourth.findViewById(R.id.eventview).getVisibility());
    }

    @Test
    public void backClosesSplashWithoutMainAndMainOnlyOnSecondPressWithin2s() {
        TestKit.server();
        WelcomeAct splash = launch();
        // Back on the splash finishes it, and even after its 3 s delay no main screen is started.
        splash.onBackPressed();
        idle(3000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        MainTabActivity main = open(new Intent(context, MainTabActivity.class));
        main.onBackPressed();
        // The first press only shows the exit toast.
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出快点自驾", ShadowToast.getTextOfLatestToast());
        // After 2.2 s the next press counts as a first press again, so the screen stays open.
        TestKit.settle(2200);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A second press straight after finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        TestKit.settle(2200);
    }

    @Test
    public void pushIntentsOpenTheirPagesOnceAndSkipTheEventView() {
        TestKit.server();
        TestKit.loggedIn("13900000003", "secret3");
        // `FirstOpen` is false and the event is enabled, so the test shows that push intents skip
        // the event view.
        SharedPreferenceUtils.saveBooleanValue(context, "FirstOpen", false);
        System.setProperty(EVENT, "{\"enable\":true,\"openurl\":\"/activity/summer\"}");
        App app = App.getInstance();

        // `isPushMsg` marks the coming intent as a push; handling it sets the flag back to false.
        app.isPushMsg = true;
        // Push type "005" starts `OrderAct`, and after a second the My tab (index 4) is selected.
        MainTabActivity orders = open(push("005", null));
        assertEquals(OrderAct.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, orders.findViewById(R.id.eventview).getVisibility());
        assertFalse(app.isPushMsg);
        idle(1000);
        assertSelected(orders, 4);

        app.isPushMsg = true;
        String line = KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "3101";
        // Push type "004" with a `pushurl` opens plan detail with that URL.
        MainTabActivity detail = open(push("004", line));
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlanDetailWebAct.class.getName(), started.getComponent().getClassName());
        assertEquals(line, started.getStringExtra("URL"));

        // the same intent again, not marked as a push: nothing opens
        MainTabActivity again = open(push("004", line));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private WelcomeAct launch() {
        // The launcher intent is taken from the package manager, so the manifest must route it to
        // `WelcomeAct`.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeAct.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
    }

    private MainTabActivity open(Intent intent) {
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /** The intent JPushReceiver sends when the app is not running. */
    private Intent push(String type, String url) {
        Intent intent = new Intent(context, MainTabActivity.class).putExtra("pushtype", type);
        if (url != null) {
            intent.putExtra("pushurl", url);
        }
        // `FLAG_ACTIVITY_NEW_TASK`, as for an activity started from outside any activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void assertSelected(Activity main, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            // The selected tab's icon and text are disabled and every other tab's are enabled; the
            // message names the tab index.
            assertEquals("tab " + i, i != tab, main.findViewById(ICONS[i]).isEnabled());
            assertEquals("tab " + i, i != tab, main.findViewById(TEXTS[i]).isEnabled());
        }
    }

    private static void idle(long millis) {
        // Moves the main looper ahead by `millis`, running the delayed tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
