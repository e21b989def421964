/*
 * Reads and writes app settings as single keys in the private "myLanguage" SharedPreferences file,
 * and reports whether a connected network exists. Each getter supplies its own default when
 * nothing is stored. Each setter opens an editor, puts one value and calls apply(), so later reads
 * in this process see it at once. The constructor must run before any accessor, because it sets
 * the shared static handle and the Context that isNetworkAvailable needs.
 */
package com.symevia.dictionary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Typed accessors over the private "myLanguage" SharedPreferences file, and the network state.
 * Renaming a key string loses values already stored under it.
 */
public class AppPreferences
{
    /**
     * Static, so every constructor call reassigns it and all instances share one handle.
     */
    private static SharedPreferences preferences=null;

    /**
     * Read and written only by isFirstRun, which changes its stored value from the default true to
     * false.
     */
    private static final String firstRunKey="com.lexicon.extra.FIRST_RUN_KEY";

    /**
     * Kept only for isNetworkAvailable, which needs it to reach the connectivity service.
     */
    private Context context=null;

    /**
     * These three keys are instance fields rather than static, but their text is fixed like the
     * others, so every instance reads the same stored values.
     */
    private final String helpStatusKey= "com.lexicon.extra.HELP_STATUS_KEY";
    private final String agreeStatusKey="com.lexicon.extra.AGREE_STATUS_KEY";
    private final String rateUsStatusKey="com.lexicon.extra.RATE_US_STATUS_KEY";
    private static final String counterForAppUsageKey="com.lexicon.extra.COUNTER_FOR_APP_USAGE_KEY";
    private static final String bootingStatusKey="com.lexicon.extra.BOOTING_STATUS_KEY";
    private static final String floatingIconKey="com.lexicon.extra.FLOATING_ICON_KEY";


    /**
     * The double underscore is part of the stored key name. Changing it orphans saved values.
     */
    private static final String wordOfTheDayStatusKey="com.lexicon.extra.WORD_OF_THE_DAY__STATUS_KEY";

    private static final String wordOfTheDayKey="com.lexicon.extra.WORD_OF_THE_DAY_KEY";
    private static final String wordOfTheDayHourKey="com.lexicon.extra.WORD_OF_THE_DAY_HOUR_INT_KEY";
    private static final String wordOfTheDayMinutesKey="com.lexicon.extra.WORD_OF_THE_DAY_MINUTES_KEY";
    private static final String hasStartedWordOfTheDayIntentKey="com.lexicon.extra.HAS_STARTED_WORD_OF_THE_DAY_INTENT_KEY";
    private static final String registerStatusKey="com.lexicon.extra.REGISTER_STATUS_KEY";
    private static final String multiplePaneStatusKey="com.lexicon.extra.MULTIPLE_PANE_STATUS_KEY";

    private static final String webViewTextSizePhoneKey="com.lexicon.extra.WEBVIEW_TEXT_SIZE_PHONE_KEY";
    private static final String webViewTextSizeTabletKey="com.lexicon.extra.WEBVIEW_TEXT_SIZE_TABLET_KEY";

    private static final String selectedThemeKey="com.lexicon.extra.SELECTED_THEME";

    private static final String floatingFeatureUsageKey="com.lexicon.extra.FLOATING_FEATURE_USAGE";
    private static final  String overlayGrantedKey="com.lexicon.extra.OVERLAY_GRANTED_KEY";
    /**
     * These three key strings have no com.lexicon.extra prefix; they are the exact names under
     * which values are stored.
     */
    private static final  String wordBundleKey="WORD_BUNDLE_KEY";
    private static final  String meaningBundleUsageKey="MEANING_BUNDLE_USAGE_KEY";
    private static final  String wordListScrollPositionKey="WORD_LIST_SCROLL_POSITION";


    /**
     * Each call opens the same named file, so instances built from different Contexts still see
     * one set of values.
     */
    public AppPreferences(Context context)
    {
        this.context=context;
        this.preferences=context.getSharedPreferences("myLanguage",Context.MODE_PRIVATE);
    }

    /**
     * Hour and minutes are kept under two keys, so setting a time takes two calls, each applied on
     * its own.
     */
    public void setWordOfTheDayHour(int hour)
    {
        // apply() updates memory at once and writes to disk asynchronously. Reads in this process
        // see the new value immediately.
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putInt(this.wordOfTheDayHourKey,hour);
        editor.apply();
    }

    public void setWordOfTheDay(String word)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        // Passing null removes the key, so getWordOfTheDay then returns its default again.
        editor.putString(this.wordOfTheDayKey,word);
        editor.apply();
    }

    /**
     * SettingsActivity writes this from its copied-words switch, which also starts or stops
     * ClipboardService.
     */
    public void setBootingStatus(boolean status)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.bootingStatusKey,status);
        editor.apply();
    }
    public boolean getBootingStatus()
    {
        // true until something stores false.
        return this.preferences.getBoolean(this.bootingStatusKey,true);
    }

    public void setWordOfTheDayMinutes(int minutes)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putInt(this.wordOfTheDayMinutesKey,minutes);
        editor.apply();
    }

    public void setOverlayGranted(boolean value)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.overlayGrantedKey,value);
        editor.apply();
    }
    /**
     * false until something stores true.
     */
    public boolean getOverlayGranted()
    {
        return this.preferences.getBoolean(this.overlayGrantedKey,false);
    }

    /**
     * SettingsActivity stores 2 for its dark switch and 1 otherwise; any int is accepted here.
     */
    public void setSelectedTheme(int theme)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putInt(this.selectedThemeKey,theme);
        editor.apply();
    }

    public void setFloatingIcon(boolean value)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.floatingIconKey,value);
        editor.apply();
    }
    public boolean getFloatingIcon()
    {
        return this.preferences.getBoolean(this.floatingIconKey,false);
    }

    /**
     * Stored under the phone key only; the tablet size has its own key.
     */
    public void setWebViewTextSizePhone(int size)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putInt(this.webViewTextSizePhoneKey,size);
        editor.apply();
    }

    public int getWebViewTextSizePhone()
    {
        // 110 when no size has been stored.
        return this.preferences.getInt(this.webViewTextSizePhoneKey,110);
    }

    public void setRateUsStatus(boolean status)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.rateUsStatusKey,status);
        editor.apply();
    }




    public boolean getHasStartedWordOfTheDayIntent()
    {
        // false until WordOfTheDayActivity schedules the daily alarm. Clearing app data resets it.
        return this.preferences.getBoolean(this.hasStartedWordOfTheDayIntentKey,false);
    }
    public void setHasStartedWordOfTheDayIntent(boolean status)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.hasStartedWordOfTheDayIntentKey,status);
        editor.apply();
    }

    /**
     * true until setWordOfTheDayStatus stores false.
     */
    public boolean getWordOfTheDayStatus()
    {
        return this.preferences.getBoolean(this.wordOfTheDayStatusKey,true);
    }
    public String getWordOfTheDay()
    {
        // "catalyst" is returned until a word has been stored.
        return this.preferences.getString(this.wordOfTheDayKey,"catalyst");
    }
    public void setWordOfTheDayStatus(boolean status)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.wordOfTheDayStatusKey,status);
        editor.apply();
    }
    public int getWordOfTheDayHour()
    {
        // -1 means no hour has been stored.
        return this.preferences.getInt(this.wordOfTheDayHourKey,-1);
    }

    public void setHelpStatus(boolean status)
    {
        SharedPreferences.Editor editor=this.preferences.edit();
        editor.putBoolean(this.helpStatusKey,status);
        editor.apply();
    }
    public int getWordOfTheDayMinutes()
    {
        // -1 means no minutes have been stored.
        return this.preferences.getInt(this.wordOfTheDayMinutesKey,-1);
    }


    public int getSelectedTheme()
    {
        // Defaults to 1, which WordOfTheDayActivity treats as the light theme.
        return this.preferences.getInt(this.selectedThemeKey,1);
    }

    public boolean getHelpStatus()
    {
        // true until something stores false.
        return this.preferences.getBoolean(this.helpStatusKey,true);
    }

    /**
     * true only until the first call has stored that the app has run.
     */
    public boolean isFirstRun()
    {
        // The first read gets the default true because the key is absent; that same call then
        // stores false.
        boolean firstRun=this.preferences.getBoolean(firstRunKey,true);
        if(firstRun)
        {
            // apply() changes the in-memory value at once, so a second call in the same process
            // returns false even before the disk write ends: call one returns true, call two
            // returns false.
            this.preferences.edit().putBoolean(firstRunKey,false).apply();
        }
        return firstRun;
    }

    public boolean isNetworkAvailable()
    {
        // Needs the ACCESS_NETWORK_STATE permission to query the connectivity service.
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and the null check
        // turns that into false.
        NetworkInfo info=manager.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also gives
        // false.
        return info!=null && info.isConnected();
    }
}
