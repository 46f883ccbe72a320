/*
 * Exercises playback and the on-screen controls of MainActivity after a login against the local
 * panel replacement. Live channels are checked through the server's request log. Films are checked
 * through Robolectric's ShadowMediaPlayer, and saved choices through the UserInfo shared
 * preferences, which carry over to a second startMain within one test. Delayed UI changes are
 * reached by advancing the main looper's clock with idleFor.
 */
package com.selnorel.hkg328.perfectplayer;

import static com.selnorel.hkg328.perfectplayer.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Same 960 by 540 dp landscape screen as the other activity tests, so the fixed touch point at
 * 480, 400 misses the side panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class PlaybackTest {
    @BeforeClass
    public static void server() throws Exception {
        waitForServer();
    }

    @Test
    public void listClickPlaysLiveChannel() throws Exception {
        MainActivity activity = startMain();
        ListView list = activity.streamListView;
        // Clicking row 0 plays News One; the 350 ms idle lets the delayed panel changes run before
        // the visibility checks.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleFor(350);
        assertTrue(activity.isPlayingNow);
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        assertEquals(View.GONE, activity.channelListPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.videoPlayPane.getVisibility());
        assertEquals("News One", activity.playPaneTextView.getText().toString());
        // Starting a stream saves the category and stream indexes, here both 0, so that a later
        // start can resume from them.
        SharedPreferences prefs = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals(0, prefs.getInt("last_viewed_category", -1));
        assertEquals(0, prefs.getInt("last_viewed_stream", -1));
        // The replacement writes each request to target/iptv.log. The live stream path carries the
        // account's username and password, and the player's user agent is checked here, along with
        // the channel icon request.
        assertTrue(waitFor(() -> serverLog().contains("GET /live/demo/demo123/101.ts 200 Android-ExoPlayer")));
        assertTrue(waitFor(() -> serverLog().contains("GET /icons/news-one.png 200")));
    }

    @Test
    public void okPlaysFilmAndPauseResumesIt() throws Exception {
        // Any film reports a 60000 ms duration and takes 500 ms to prepare, so the player stays
        // PREPARING until idleFor(500).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        MainActivity activity = startMain();
        // Back from News wraps to Films, and Down from index 0 wraps to index 1, the second film.
        activity.ch_categoryPrevButton.performClick();
        activity.ctrl_DownButton.performClick();
        activity.ctrl_okButton.performClick();
        // Films go through the platform MediaPlayer, read from a private field because the test
        // has no other way to reach it.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        idleFor(500);
        // The expected path ends in the second film's id and its container extension.
        assertEquals(DataSource.toDataSource("http://iptv-server.example:25461/movie/demo/demo123/302.mkv"), shadowOf(player).getDataSource());
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(activity, "surfaceView")).getVisibility());
        assertTrue(player.isPlaying());
        // The dock-bar pause button toggles: the first press pauses, the second resumes.
        activity.dockbarPauseVideo.performClick();
        assertFalse(player.isPlaying());
        activity.dockbarPauseVideo.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void upDownDpadAndSwipesSwitchStreamsWhilePlaying() throws Exception {
        MainActivity activity = startMain();
        // With two streams, each Down, Up, D-pad or swipe step while playing switches between the
        // two channels.
        activity.ctrl_okButton.performClick();
        activity.ctrl_DownButton.performClick();
        assertEquals("News Two", activity.playPaneTextView.getText().toString());
        activity.ctrl_UpButton.performClick();
        assertEquals("News One", activity.playPaneTextView.getText().toString());
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("News Two", activity.playPaneTextView.getText().toString());
        // A horizontal drag of 80 px in either direction switches the stream, and the test lets
        // 1100 ms pass before the second drag.
        touch(activity, -80, 0);
        assertEquals("News One", activity.playPaneTextView.getText().toString());
        idleFor(1100);
        touch(activity, 80, 0);
        assertEquals("News Two", activity.playPaneTextView.getText().toString());
        // Switching streams by swipe must not bring the channel list back.
        assertEquals(View.GONE, activity.channelListPanel.getVisibility());
        assertTrue(waitFor(() -> serverLog().contains("GET /live/demo/demo123/102.ts 200")));
    }

    @Test
    public void newStartResumesLastViewedStream() throws Exception {
        // The first run selects Sports Two and plays it, which saves index 1 in category 1.
        MainActivity first = startMain();
        first.ch_categoryNextButton.performClick();
        first.ctrl_DownButton.performClick();
        first.ctrl_okButton.performClick();
        // A fresh login and start must resume the saved stream: playing, the category restored,
        // and row 1 selected.
        MainActivity again = startMain();
        assertTrue(again.isPlayingNow);
        assertEquals("Sports Two", again.playPaneTextView.getText().toString());
        assertEquals("Sports", again.currentCategoryName.getText().toString());
        assertEquals(Arrays.asList("Sports One", "Sports Two"), listNames(again));
        assertEquals(1, again.currentStreamIndex);
        assertEquals(1, again.streamListView.getSelectedItemPosition());
    }

    @Test
    public void dockBarShowsHidesStopsAndReloads() throws Exception {
        MainActivity activity = startMain();
        // The dock bar can be closed by back or by a click on the bar itself. Left alone, it hides
        // once 6000 ms of looper time have passed.
        activity.ctrl_settingButton.performClick();
        assertEquals(View.VISIBLE, activity.dockBar.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.dockBar.getVisibility());
        activity.ctrl_settingButton.performClick();
        activity.dockBar.performClick();
        assertEquals(View.GONE, activity.dockBar.getVisibility());
        activity.ctrl_settingButton.performClick();
        idleFor(6000);
        assertEquals(View.GONE, activity.dockBar.getVisibility());

        // Stop ends playback, hides the player and brings the channel list back.
        activity.ctrl_okButton.performClick();
        activity.dockbarStopVideo.performClick();
        assertFalse(activity.isPlayingNow);
        assertEquals(View.GONE, activity.playerView.getVisibility());
        assertEquals(View.VISIBLE, activity.channelListPanel.getVisibility());

        // The split length grows by one for each new request with this action, so the count before
        // and after shows that reload sends one category request.
        int loads = serverLog().split("action=get_live_categories").length;
        activity.dockbarReloadChannelsButton.performClick();
        assertTrue(activity.loadingProgress.isShowing());
        waitForPlaylist(activity);
        assertEquals(loads + 1, serverLog().split("action=get_live_categories").length);
    }

    @Test
    public void aspectChoiceIsSavedAppliedAndRestored() throws Exception {
        MainActivity activity = startMain();
        // The default resize mode is 3. Choosing the height option stores 2 under aspectratio and
        // applies it to the player at once.
        assertEquals(3, activity.playerView.getResizeMode());
        activity.dockbarVideoSetting.performClick();
        assertTrue(activity.aspectDialog.isShowing());
        activity.aspectDialog.findViewById(R.id.aspect_height).performClick();
        assertEquals(2, activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("aspectratio", -1));
        assertEquals(2, activity.playerView.getResizeMode());
        // A second start reads the saved value, so the player comes up in mode 2 and the dialog
        // shows height as checked.
        MainActivity again = startMain();
        assertEquals(2, again.playerView.getResizeMode());
        again.dockbarVideoSetting.performClick();
        assertTrue(((RadioButton) again.aspectDialog.findViewById(R.id.aspect_height)).isChecked());
    }

    @Test
    public void muteWheelAndVerticalSwipeSetTheVolume() throws Exception {
        // The volume starts at 3, so that mute has a level to drop from.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        MainActivity activity = startMain();
        activity.ctrl_muteVolume.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.ctrl_muteVolume.performClick();
        // Unmuting sets half the maximum rather than the earlier 3; for example, with a maximum of
        // 15 it sets 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max / 2, activity.volumeSeekBar.getProgress());

        // A 60 px upward drag raises the volume by 6; with a maximum of 15 that gives 13.
        touch(activity, 0, -60);
        assertEquals(max / 2 + 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // One wheel step of +1 takes the volume to 0, and a step of -1 takes it to the maximum.
        wheel(activity, 1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        wheel(activity, -1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, activity.volumeLayout.getVisibility());
        // The volume panel hides once 2100 ms of looper time have passed after the last change.
        idleFor(2100);
        assertEquals(View.GONE, activity.volumeLayout.getVisibility());
    }

    /**
     * Builds a mouse-wheel scroll at the same screen point as touch and sends it as a generic
     * motion event, the path Android uses for scroll events rather than touch dispatch.
     */
    private static void wheel(MainActivity activity, float scroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 480;
        coords.y = 400;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, scroll);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
    }

    @Test
    public void screenTapShowsControlBoardAndItsToggles() throws Exception {
        MainActivity activity = startMain();
        // A plain tap with no drag shows the control board, fully opaque, after a 400 ms
        // animation.
        assertEquals(View.GONE, activity.controlBoard.getVisibility());
        touch(activity, 0, 0);
        idleFor(400);
        assertEquals(View.VISIBLE, activity.controlBoard.getVisibility());
        assertEquals(1f, activity.controlBoard.getAlpha(), 0f);

        // The toggle slides the board out by the control pane's width and back to 0.
        activity.togglecontrolBoardButton.performClick();
        idleFor(400);
        // The width must be positive, so the next equality is not just 0 equal to 0.
        assertTrue(activity.controlPane.getWidth() > 0);
        assertEquals(activity.controlPane.getWidth(), activity.controlBoard.getTranslationX(), 0f);
        activity.togglecontrolBoardButton.performClick();
        idleFor(400);
        assertEquals(0f, activity.controlBoard.getTranslationX(), 0f);

        // The play-pane toggle shows the pane and a MENU key-up hides it; left alone, the board
        // hides after 5500 ms.
        activity.togglePlayPane.performClick();
        assertEquals(View.VISIBLE, activity.videoPlayPane.getVisibility());
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, activity.videoPlayPane.getVisibility());
        idleFor(5500);
        assertEquals(View.GONE, activity.controlBoard.getVisibility());

        // While playing, taps toggle the channel list: after the first tap and 400 ms, the next
        // tap shows the list and the one after that hides it.
        activity.ctrl_okButton.performClick();
        touch(activity, 0, 0);
        idleFor(400);
        touch(activity, 0, 0);
        assertEquals(View.VISIBLE, activity.channelListPanel.getVisibility());
        touch(activity, 0, 0);
        assertEquals(View.GONE, activity.channelListPanel.getVisibility());
    }

    @Test
    public void backOnceHidesChannelListWhilePlayingElseTogglesDockBar() throws Exception {
        MainActivity activity = startMain();
        // With nothing playing, back toggles the dock bar: the first press shows it and the second
        // press hides it.
        activity.onBackPressed();
        idleFor(350);
        assertEquals(View.VISIBLE, activity.dockBar.getVisibility());
        activity.onBackPressed();
        // Paging a category while playing shows the channel list.
        activity.ctrl_okButton.performClick();
        activity.ctrl_categoryNextButton.performClick();
        assertEquals(View.VISIBLE, activity.channelListPanel.getVisibility());
        // While playing, one back press hides the channel list, and the dock bar stays hidden.
        activity.onBackPressed();
        idleFor(350);
        assertEquals(View.GONE, activity.channelListPanel.getVisibility());
        assertEquals(View.GONE, activity.dockBar.getVisibility());
    }
}
