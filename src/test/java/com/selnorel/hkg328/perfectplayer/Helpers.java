package com.selnorel.hkg328.perfectplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests and of RunApp: the panel replacement, the login and the waits on the main looper. */
class Helpers {
    static final String USER = "demo";
    static final String PASSWORD = "demo123";

    static void waitForServer() throws Exception {
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 25461)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("the panel replacement is not running on 127.0.0.1:25461");
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the account into the launcher screen and presses its button; returns the intent that it started, or null. */
    static Intent login(final LoginActivity login, String username, String password) throws Exception {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > 0);
        return started[0];
    }

    /** Logs in with the account of the replacement's data and opens MainActivity with the intent that the launcher sent. */
    static MainActivity startMain() throws Exception {
        return waitForPlaylist(open(login(Robolectric.setupActivity(LoginActivity.class), USER, PASSWORD)));
    }

    /** Follows the intent that the launcher sent, as the system would, with no toast shown yet. */
    static MainActivity open(Intent intent) {
        ShadowToast.reset();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity waitForPlaylist(MainActivity activity) throws Exception {
        String loaded = activity.getString(R.string.text_playlist_downloaded);
        assertTrue("playlist loaded", waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast())));
        return activity;
    }

    static List<String> listNames(MainActivity activity) {
        ListView list = activity.streamListView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.stream_name)).getText().toString());
        }
        return names;
    }

    /** A finger on the screen where no panel lies, moved by dx, dy before it is lifted. */
    static void touch(MainActivity activity, float dx, float dy) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 480, 400, 0));
        if (dx != 0 || dy != 0) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 480 + dx, 400 + dy, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 480 + dx, 400 + dy, 0));
    }

    static String serverLog() throws IOException {
        return new String(Files.readAllBytes(Paths.get("target/iptv.log")), StandardCharsets.UTF_8);
    }
}
