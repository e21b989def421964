package com.symevia.dictionary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * First-run flag and network state.
 */
public class AppPreferences
{
    private static final String firstRunKey="com.lexicon.extra.FIRST_RUN_KEY";

    private Context context=null;
    private SharedPreferences preferences=null;

    public AppPreferences(Context context)
    {
        this.context=context;
        this.preferences=context.getSharedPreferences("myLanguage",Context.MODE_PRIVATE);
    }

    /**
     * true only until the first call has stored that the app has run.
     */
    public boolean isFirstRun()
    {
        boolean firstRun=this.preferences.getBoolean(firstRunKey,true);
        if(firstRun)
        {
            this.preferences.edit().putBoolean(firstRunKey,false).apply();
        }
        return firstRun;
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=manager.getActiveNetworkInfo();
        return info!=null && info.isConnected();
    }
}
