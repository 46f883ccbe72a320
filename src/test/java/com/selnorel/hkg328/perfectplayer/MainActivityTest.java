/*
 * Checks what MainActivity shows once a login has completed: the categories and streams it loads,
 * the failure toast for a refused login or an error status, category paging with wrap-round
 * through three kinds of input, stream selection with wrap-round, and OK on an empty category.
 * Each startMain waits for the playlist-downloaded toast, so the lists are filled before any
 * assertion runs.
 */
package com.selnorel.hkg328.perfectplayer;

import static com.selnorel.hkg328.perfectplayer.Helpers.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.selnorel.hkg328.perfectplayer.utils.Apiclient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * A landscape screen of 960 by 540 dp is needed so that the screen positions used for touch events
 * land on the intended views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class MainActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        waitForServer();
    }

    @Test
    public void loadsLiveAndFilmPlaylist() throws Exception {
        MainActivity activity = startMain();
        // The replacement's data holds four categories and six streams; the first category, News,
        // is selected and its two streams are listed.
        assertEquals(4, activity.categoryList.size());
        assertEquals(6, activity.streamList.size());
        assertFalse(activity.loadingProgress.isShowing());
        assertEquals("News", activity.currentCategoryName.getText().toString());
        assertEquals(Arrays.asList("News One", "News Two"), listNames(activity));
    }

    @Test
    public void wrongPasswordOrErrorStatusToastsFailure() throws Exception {
        // The activity is started directly with a wrong password, skipping the login screen. The
        // test expects a failure toast, a dismissed progress dialog and no adapter.
        Intent intent = new Intent().putExtra("username", USER).putExtra("password", "wrong");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String failure = activity.getString(R.string.text_failure);
        assertTrue(waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.loadingProgress.isShowing());
        // No adapter is created when the load fails.
        assertNull(activity.streamAdapter);

        // the panel answers 404 under this path
        ReflectionHelpers.setStaticField(Apiclient.class, "retrofit",
                Apiclient.getApiClient().newBuilder().baseUrl("http://iptv-server.example:25461/missing/").build());
        // The static client is swapped for one whose base path returns 404. The finally block
        // resets it to null so that later tests in the same JVM build the normal client again.
        try {
            MainActivity failed = open(new Intent().putExtra("username", USER).putExtra("password", PASSWORD));
            assertTrue(waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(failed.loadingProgress.isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Apiclient.class, "retrofit", null);
        }
    }

    @Test
    public void categoriesMoveAndWrapRound() throws Exception {
        MainActivity activity = startMain();
        // The three ways to page categories: the channel-list arrows, the control-board arrows,
        // and D-pad left or right key-up.
        Runnable[] nexts = {() -> activity.ch_categoryNextButton.performClick(), () -> activity.ctrl_categoryNextButton.performClick(),
                () -> activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))};
        Runnable[] prevs = {() -> activity.ch_categoryPrevButton.performClick(), () -> activity.ctrl_categoryPrevButton.performClick(),
                () -> activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))};
        for (int i = 0; i < nexts.length; i++) {
            nexts[i].run();
            assertEquals("Sports", activity.currentCategoryName.getText().toString());
            assertEquals(Arrays.asList("Sports One", "Sports Two"), listNames(activity));
            // Category order is News, Sports, Music, Films. From Sports, three more steps pass
            // Music, Films and then wrap back to News.
            nexts[i].run();
            nexts[i].run();
            nexts[i].run();
            assertEquals("News", activity.currentCategoryName.getText().toString());
            // Going back from News wraps to the last category, Films.
            prevs[i].run();
            assertEquals("Films", activity.currentCategoryName.getText().toString());
            assertEquals(Arrays.asList("First Film", "Second Film"), listNames(activity));
            prevs[i].run();
            prevs[i].run();
            prevs[i].run();
            assertEquals("News", activity.currentCategoryName.getText().toString());
        }
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() throws Exception {
        MainActivity activity = startMain();
        // With two streams, Up goes from 0 to 1, and Down goes from 1 to 0 and then wraps from 0
        // back to 1.
        assertEquals(0, activity.currentStreamIndex);
        activity.ctrl_UpButton.performClick();
        assertEquals(1, activity.currentStreamIndex);
        assertEquals(1, activity.streamListView.getSelectedItemPosition());
        activity.ctrl_DownButton.performClick();
        assertEquals(0, activity.currentStreamIndex);
        activity.ctrl_DownButton.performClick();
        assertEquals(1, activity.currentStreamIndex);
        // Moving the selection must not start playback.
        assertFalse(activity.isPlayingNow);
    }

    @Test
    public void okOnCategoryWithoutStreamsAsksForAChannel() throws Exception {
        MainActivity activity = startMain();
        // Two steps forward from News reach Music, which has no streams, so OK shows a prompt
        // instead of playing.
        activity.ch_categoryNextButton.performClick();
        activity.ch_categoryNextButton.performClick();
        assertEquals("Music", activity.currentCategoryName.getText().toString());
        assertEquals(Arrays.asList(), listNames(activity));
        activity.ctrl_okButton.performClick();
        assertEquals("please select channel", ShadowToast.getTextOfLatestToast());
        // Up on an empty list leaves nothing selected, so OK still plays nothing.
        activity.ctrl_UpButton.performClick();
        activity.ctrl_okButton.performClick();
        assertFalse(activity.isPlayingNow);
    }
}
