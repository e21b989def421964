/*
 * Settings screen with two switches that take their starting state from AppPreferences and write
 * each change straight back. The theme switch stores 2 for dark or 1 for light and then rebuilds
 * the screen. The copied-words switch stores its flag and turns the clipboard receiver and
 * ClipboardService on or off together.
 */
package com.symevia.dictionary.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.service.ClipboardService;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.DeviceHelper;

/**
 * The theme (1 light, 2 dark) and whether copied words are looked up. MainActivity's onResume
 * restarts it in a changed theme.
 */
public class SettingsActivity extends BaseActivity {

    private AppPreferences preferences;
    private DeviceHelper deviceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        preferences = new AppPreferences(this);
        deviceHelper = new DeviceHelper(this);

        SwitchCompat darkTheme = findViewById(R.id.switch_dark_theme);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // fire onCheckedChanged and does not recreate the screen.
        darkTheme.setChecked(preferences.getSelectedTheme() == 2);
        darkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.setSelectedTheme(checked ? 2 : 1);
                // The value is stored before this call, and apply() makes it visible in memory at
                // once, so the rebuilt screen reads the new theme.
                recreate();
            }
        });

        SwitchCompat copiedWords = findViewById(R.id.switch_copied_words);
        // getBootingStatus defaults to true, so on a fresh install this switch starts checked.
        copiedWords.setChecked(preferences.getBootingStatus());
        copiedWords.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.setBootingStatus(checked);
                Intent service = new Intent(SettingsActivity.this, ClipboardService.class);
                // The receiver and the service are switched together with the stored flag, so all
                // three agree after each toggle.
                if (checked) {
                    deviceHelper.enableClipboardReceiver();
                    startService(service);
                } else {
                    deviceHelper.disableClipboardReceiver();
                    stopService(service);
                }
            }
        });
    }
}
