/*
 * Drives the two switches on SettingsActivity through Robolectric and checks what each one
 * changes. The dark theme switch updates the stored theme. A MainActivity that was paused before
 * the switch was flipped finishes on resume, and the screen it starts paints its WebView in the
 * dark background. The copied-words switch stores the booting status, enables or disables the
 * clipboard broadcast receiver component, and stops or starts ClipboardService. That switch is
 * flipped off and then on again, so both directions are checked.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.receiver.BroadcastReceiverForClipboardService;
import com.symevia.dictionary.service.ClipboardService;
import com.symevia.dictionary.settings.SettingsActivity;
import com.symevia.dictionary.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 14: the theme and looking up copied words. */
public class SettingsTest extends AppTestCase {

    /**
     * Each call builds a new activity through Robolectric's full setup, so every call reads its
     * switch states afresh instead of reusing an earlier screen.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void darkThemeRestartsTheMainScreenInIt() {
        prepareDictionary();
        // The main screen is paused before the theme changes, so resuming it later is the point
        // where it meets the new theme.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SwitchCompat dark = open().findViewById(R.id.switch_dark_theme);
        assertFalse(dark.isChecked());
        dark.performClick();
        assertEquals(2, new AppPreferences(app).getSelectedTheme());
        // A second, newly built settings screen must also show the switch on, so the choice
        // outlives the activity that made it.
        assertTrue(open().<SwitchCompat>findViewById(R.id.switch_dark_theme).isChecked());

        controller.resume();
        // On resume the old main screen finishes itself and starts a replacement. The
        // replacement's intent is used to build the restarted MainActivity.
        assertTrue(controller.get().isFinishing());
        Intent restart = nextStarted();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        WebView page = restarted.findViewById(R.id.web_view_main_activity);
        // getColor is given a null theme, so the color comes from the resources alone and matches
        // what the page was painted with.
        assertEquals(restarted.getResources().getColor(R.color.colorBGDarkTheme, null), shadowOf(page).getBackgroundColor());
    }

    @Test
    public void copiedWordsSwitchStoresItAndTurnsTheReceiverAndServiceOff() {
        // Named from the app context so that its enabled state can be queried from the package
        // manager after each click.
        ComponentName receiver = new ComponentName(app, BroadcastReceiverForClipboardService.class);
        SwitchCompat copied = open().findViewById(R.id.switch_copied_words);
        // The switch starts on in the test's initial state, so the first click turns it off.
        assertTrue(copied.isChecked());
        copied.performClick();
        assertFalse(new AppPreferences(app).getBootingStatus());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Clicking again reverses all three effects: the stored status, the component state and
        // the service, which is now started rather than stopped.
        copied.performClick();
        assertTrue(new AppPreferences(app).getBootingStatus());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
