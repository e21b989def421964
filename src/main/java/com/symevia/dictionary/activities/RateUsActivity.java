/*
 * Shows the rate-us prompt as a sized popup that closes on taps outside it, and handles its three
 * buttons. Width is 65% of the screen on two-pane layouts and 90% otherwise, so a 1080 px wide
 * screen gives 702 or 972 px. Height is 90% in landscape and the full height in portrait.
 */
package com.symevia.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.ShortGreenToast;

public class RateUsActivity extends AppCompatActivity {

    public Context context = null;
    AppPreferences preferences = null;
    boolean isTwoPane = false;
    private int popupWidth;
    private int popupHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_us);

        context = this;

        setFinishOnTouchOutside(true);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        isTwoPane = getResources().getBoolean(R.bool.isTwoPane);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (isTwoPane) {
            popupWidth = (int) (displayMetrics.widthPixels * 0.65);
        } else {
            popupWidth = (int) (displayMetrics.widthPixels * 0.90);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = (int) (displayMetrics.heightPixels * 0.90);
        } else {
            popupHeight = displayMetrics.heightPixels;
        }

        layoutParams.width = popupWidth;
        layoutParams.height = popupHeight;
        getWindow().setAttributes(layoutParams);

        preferences = new AppPreferences(context);
    }


    /**
     * Each button handler receives the clicked view and acts only when the id is its own button;
     * this one just closes without recording anything.
     */
    public void rateLater(View view) {
        if (view.getId() == R.id.rate_later_button) {
            finish();
        }
    }

    public void rateNever(View view) {
        if (view.getId() == R.id.rate_never_button) {
            // Records the same rate-us status that rateNow sets.
            preferences.setRateUsStatus(true);
            finish();
        }
    }

    public void rateNow(View view) {
        if (view.getId() == R.id.rate_now_button) {
            // Without a network only a toast is shown, and the prompt stays open.
            if (!preferences.isNetworkAvailable()) {
                new ShortGreenToast(context, "Internet is not available").show();
                return;
            } else {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                try {
                    // The status is saved and the prompt finished before the store opens, so both
                    // happen even when no app handles the market URI and the toast is shown
                    // instead.
                    preferences.setRateUsStatus(true);
                    finish();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    new ShortGreenToast(context, "PlayStore is not installed").show();
                }
            }
        }
    }

}
