package com.pelnevex.kdzj4android;

import android.os.Looper;

import com.google.gson.Gson;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the local server, waiting for the main looper and background HTTP, a logged-in member. */
public final class TestKit {
    private TestKit() {
    }

    /** The local API server, back at its seed; and a fresh event bus, as at an app start (no screens of earlier tests). */
    public static LocalApiServer server() {
        try {
            Field bus = EventBus.class.getDeclaredField("sDefault");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LocalApiServer server = LocalApiServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (background HTTP answers meanwhile); fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in 10 s");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, and its delayed tasks, for the given wall time, so pending requests answer. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A member made on the server and saved as logged in, the way a login saves it. */
    public static KMember loggedIn(String mobile, String password) {
        LocalApiServer.Member remote = LocalApiServer.start().addMember(mobile, password);
        KMember member = new Gson().fromJson(new Gson().toJson(remote), KMember.class);
        member.setPwd(password);
        KdzjConfig.getInstance().saveUserInfo(App.getInstance(), member, remote.Token);
        return member;
    }
}
