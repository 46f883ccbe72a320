/*
 * Covers the launcher screen against the local panel replacement: a good login, refused logins,
 * the exit dialog, and the settings screen opened from the dock bar. Each test drives the real
 * activities under Robolectric. Waits run the main looper so that the Retrofit callbacks and
 * delayed UI changes take place.
 */
package com.selnorel.hkg328.perfectplayer;

import static com.selnorel.hkg328.perfectplayer.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Polls the replacement's local port for about ten seconds, then fails the whole class if
        // the server is still not up.
        waitForServer();
    }

    @Test
    public void loginOpensMainWithTheAccount() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent intent = login(login, USER, PASSWORD);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(USER, intent.getStringExtra("username"));
        assertEquals(PASSWORD, intent.getStringExtra("password"));
        // The expiry from the replacement's data comes through as a long, not an int.
        assertEquals(1909000000L, intent.getLongExtra("exp_date", 0));
        assertTrue(intent.getBooleanExtra("EXIT", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyUserStaysOnLogin() throws Exception {
        // Two refusals: a wrong password, and an empty username with the right password.
        String[][] accounts = {{USER, "wrong"}, {"", PASSWORD}};
        for (String[] account : accounts) {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            // Helpers.login returns null when a toast appears and no activity has been started.
            assertNull(login(login, account[0], account[1]));
            assertEquals(login.getString(R.string.text_failure), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void yesInExitDialogFinishesMain() throws Exception {
        MainActivity activity = startMain();
        // The test expects the exit dialog only after two back presses and 350 ms of looper time,
        // and expects the activity to stay open until Yes is pressed.
        activity.onBackPressed();
        activity.onBackPressed();
        idleFor(350);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(activity::isFinishing));
    }

    @Test
    public void settingsFromDockBarShowAccount() throws Exception {
        MainActivity activity = startMain();
        activity.dockbarShowSetting.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((TextView) settings.findViewById(R.id.setting_username)).getText().toString().contains(USER));
        // The expiry is formatted in the default locale, so the test checks only for the year.
        assertTrue(((TextView) settings.findViewById(R.id.setting_expdate)).getText().toString().contains("2030"));
    }
}
