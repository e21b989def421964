/*
 * Robolectric checks of RateUsActivity's three buttons and the rated flag kept in the "myLanguage"
 * shared preferences. Later finishes without setting the flag, and never finishes and sets it. Now
 * shows a toast when there is no active network, or when nothing resolves the store's market link.
 * Once the link resolves, now starts it, finishes, and sets the flag.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.RateUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 11: rate us later, never or now. */
public class RateUsTest extends AppTestCase {

    private RateUsActivity open() {
        return Robolectric.buildActivity(RateUsActivity.class).setup().get();
    }

    private boolean rated() {
        SharedPreferences stored = app.getSharedPreferences("myLanguage", Context.MODE_PRIVATE);
        // Reads the flag under its stored key; it counts as false when absent.
        return stored.getBoolean("com.lexicon.extra.RATE_US_STATUS_KEY", false);
    }

    @Test
    public void laterClosesAndNeverClosesForGood() {
        RateUsActivity later = open();
        later.findViewById(R.id.rate_later_button).performClick();
        assertTrue(later.isFinishing());
        assertFalse(rated());

        RateUsActivity never = open();
        never.findViewById(R.id.rate_never_button).performClick();
        assertTrue(never.isFinishing());
        assertTrue(rated());
    }

    @Test
    public void nowOpensTheStoreOrSaysWhatIsMissing() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline case.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        RateUsActivity offline = open();
        offline.findViewById(R.id.rate_now_button).performClick();
        assertEquals("Internet is not available", lastToast());
        // With no active network the screen stays open, so the user can try again.
        assertFalse(offline.isFinishing());

        shadowOf(network).setActiveNetworkInfo(connected);
        // Makes Robolectric fail activity starts that have nothing to handle them, which is the
        // case the "not installed" toast reports.
        shadowOf(app).checkActivities(true);
        open().findViewById(R.id.rate_now_button).performClick();
        assertEquals("PlayStore is not installed", lastToast());

        // Registers a handler for the market details link of this package, so the next click can
        // start it.
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, store);
        RateUsActivity online = open();
        online.findViewById(R.id.rate_now_button).performClick();
        assertEquals(details.getData(), nextStarted().getData());
        assertTrue(online.isFinishing());
        // Opening the store sets the same flag that "never" sets.
        assertTrue(rated());
    }
}
