package com.symevia.dictionary;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.utils.AppPreferences;

public abstract class BaseActivity extends AppCompatActivity {

    private Context context;
    private AppPreferences themeSettings;

    /**
     * Theme value 1 is light; every other value gives the dark theme.
     */
    private void applyTheme() {
        if (themeSettings.getSelectedTheme() == 1) {
            setTheme(R.style.LightTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            context = this;
            themeSettings = new AppPreferences(context);
            // The theme is applied before super.onCreate, so it takes effect for views inflated
            // afterwards.
            applyTheme();
            super.onCreate(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
