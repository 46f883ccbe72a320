/*
 * Runs the app once under Robolectric with an account taken from system properties and prints what
 * the screens show. A refused login prints the toast and whether the login screen is still open. A
 * successful one opens MainActivity, waits for its first toast, and prints the account, the
 * current category and the listed stream names.
 */
package com.selnorel.hkg328.perfectplayer;

import static com.selnorel.hkg328.perfectplayer.Helpers.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does, under Robolectric: mvn -B test -Dtest=RunApp -Dusername=USER -Dpassword=PASSWORD */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class RunApp {
    @Test
    public void run() throws Exception {
        waitForServer();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Properties that are not set become empty strings, which the panel is expected to refuse.
        Intent intent = login(login, System.getProperty("username", ""), System.getProperty("password", ""));
        // Null means a toast appeared, or no activity started within the ten-second wait.
        if (intent == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Still on the login screen: " + !login.isFinishing());
            return;
        }
        MainActivity main = open(intent);
        // This waits for any toast, so the print below shows either the playlist message or the
        // failure message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // This is MainActivity's static username, the same field the settings screen reads.
        System.out.println("Opened: MainActivity for " + MainActivity.username);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Category: " + main.currentCategoryName.getText());
        System.out.println("Streams: " + listNames(main));
    }
}
