package com.pelnevex.kdzj4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelnevex.kdzj4android.act.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches the app from its launcher intent against the local API server, lets the splash
 * pass to the main tabs, taps each tab and prints every screen it shows.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.print(Screens.describe(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("-- after 3 s: " + splash.getClass().getSimpleName() + (splash.isFinishing() ? " finished" : " open")
                + ", started " + next.getComponent().getShortClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        int[] tabs = {R.id.tabitem_one, R.id.tabitem_two, R.id.tabitem_three, R.id.tabitem_four, R.id.tabitem_five};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.print(Screens.describe(main));
        }
    }
}
