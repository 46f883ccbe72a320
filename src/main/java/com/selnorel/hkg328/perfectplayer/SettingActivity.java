/*
 * Shows the signed-in account by reading MainActivity's static username and expDate and formatting
 * the expiry with the device's default date format.
 */
package com.selnorel.hkg328.perfectplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.setting_username)).setText(getString(R.string.user, MainActivity.username));
        // expDate is treated as seconds since the epoch and multiplied by 1000 to get the
        // milliseconds Date expects; the login test expects an expiry that shows the year 2030.
        String date = DateFormat.getDateInstance().format(new Date(MainActivity.expDate * 1000));
        ((TextView) findViewById(R.id.setting_expdate)).setText(getString(R.string.expires, date));
    }
}
