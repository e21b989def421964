/*
 * Shows a full-screen splash layout while a background thread waits one second and prepares the
 * word database. It then opens either the intro pager or MainActivity and closes itself. The
 * choice uses the help status, which is read from AppPreferences on the UI thread before the
 * thread starts.
 */
package com.symevia.dictionary.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.MainActivity;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.storage.WordDatabase;

public class SplashScreen extends BaseActivity {

    protected WordDatabase.DatabaseHelper databaseHelper = null;
    public boolean showIntro = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        Context context = getApplicationContext();
        databaseHelper = WordDatabase.DatabaseHelper.getInstance(context);

        AppPreferences preferences = new AppPreferences(context);
        showIntro = preferences.getHelpStatus();

        Thread splashThread = new Thread()
        {
            @Override
            public void run() {
                try {
                    // The splash therefore lasts at least one second plus the time prepareDatabase
                    // takes, and the database work stays off the UI thread.
                    sleep(1000);
                    databaseHelper.prepareDatabase();
                    if (showIntro) {
                        startActivity(new Intent(getApplicationContext(), PagerActivity.class));
                    } else {
                        startActivity
                                (new Intent(getApplicationContext(), MainActivity.class));
                    }
                    finish();
                } catch (Exception e) {
                    // An exception from the delay, the preparation or the launch is printed, and
                    // the remaining steps are skipped.
                    e.printStackTrace();
                }
            }
        };

        splashThread.start();
    }
}
