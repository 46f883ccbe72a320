package com.selnorel.hkg328.perfectplayer;

import static com.selnorel.hkg328.perfectplayer.Helpers.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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
        assertEquals(3, activity.categoryList.size());
        assertEquals(6, activity.streamList.size());
        assertFalse(activity.loadingProgress.isShowing());
        assertEquals("News", activity.currentCategoryName.getText().toString());
        assertEquals(Arrays.asList("News One", "News Two"), listNames(activity));
    }

    @Test
    public void wrongPasswordToastsFailure() throws Exception {
        Intent intent = new Intent().putExtra("username", USER).putExtra("password", "wrong");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String failure = activity.getString(R.string.text_failure);
        assertTrue(waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.loadingProgress.isShowing());
        assertNull(activity.streamAdapter);
    }

    @Test
    public void categoriesMoveAndWrapRound() throws Exception {
        MainActivity activity = startMain();
        Runnable[] nexts = {() -> activity.ch_categoryNextButton.performClick(), () -> activity.ctrl_categoryNextButton.performClick(),
                () -> activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))};
        Runnable[] prevs = {() -> activity.ch_categoryPrevButton.performClick(), () -> activity.ctrl_categoryPrevButton.performClick(),
                () -> activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))};
        for (int i = 0; i < nexts.length; i++) {
            nexts[i].run();
            assertEquals("Sports", activity.currentCategoryName.getText().toString());
            assertEquals(Arrays.asList("Sports One", "Sports Two"), listNames(activity));
            nexts[i].run();
            nexts[i].run();
            assertEquals("News", activity.currentCategoryName.getText().toString());
            prevs[i].run();
            assertEquals("Films", activity.currentCategoryName.getText().toString());
            assertEquals(Arrays.asList("First Film", "Second Film"), listNames(activity));
            prevs[i].run();
            prevs[i].run();
            assertEquals("News", activity.currentCategoryName.getText().toString());
        }
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() throws Exception {
        MainActivity activity = startMain();
        assertEquals(0, activity.currentStreamIndex);
        activity.ctrl_UpButton.performClick();
        assertEquals(1, activity.currentStreamIndex);
        assertEquals(1, activity.streamListView.getSelectedItemPosition());
        activity.ctrl_DownButton.performClick();
        assertEquals(0, activity.currentStreamIndex);
        activity.ctrl_DownButton.performClick();
        assertEquals(1, activity.currentStreamIndex);
        assertFalse(activity.isPlayingNow);
    }
}
