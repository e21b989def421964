/*
 * Wraps device services: a vibrator and the package manager reached through the context passed to
 * the constructor, plus a static factory for a US English text-to-speech engine. The instance
 * methods vibrate briefly and switch the clipboard broadcast receiver component on or off. The
 * static factory needs no instance.
 */
package com.symevia.dictionary.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class DeviceHelper
{
    Context context=null;
    private Vibrator vibrator=null;

    public DeviceHelper(Context context)
    {
        this.context=context;
        vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    private static String whitespacePattern="\\s+";

    private static TextToSpeech tts = null;

    /**
     * Builds the engine on the application context so that it does not hold the calling activity.
     * Initialization ends asynchronously in onInit, which then sets US English. A failed init or
     * an unavailable language is only logged, and the engine is still returned.
     */
    public synchronized static TextToSpeech initTextToSpeech(Context context)
    {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    int result = tts.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        Log.e("error", "Either Language Pack is missing or Language not Supported");
                    }
                }
                else
                {
                    Log.e("error", "Initialization Failed!");
                }

            }
        });

        return tts;
    }


    //Vibration method
    public void vibrate()
    {
        // Vibrates for 100 milliseconds.
        vibrator.vibrate(100);
    }

    public void enableClipboardReceiver()
    {
        PackageManager pm = context.getPackageManager();
        ComponentName compName =
                new ComponentName(context,
                        com.symevia.dictionary.receiver.BroadcastReceiverForClipboardService.class);
        // DONT_KILL_APP keeps the running app process alive while the component's enabled state
        // changes.
        pm.setComponentEnabledSetting(
                compName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableClipboardReceiver()
    {
        PackageManager pm = context.getPackageManager();
        ComponentName compName =
                new ComponentName(context,
                        com.symevia.dictionary.receiver.BroadcastReceiverForClipboardService.class);
        pm.setComponentEnabledSetting(
                compName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


}
