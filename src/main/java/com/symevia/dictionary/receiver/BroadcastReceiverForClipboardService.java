/*
 * Starts ClipboardService with the receiving context for every broadcast delivered here. It
 * ignores the intent's action and extras.
 */
package com.symevia.dictionary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symevia.dictionary.service.ClipboardService;

public class BroadcastReceiverForClipboardService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, ClipboardService.class);
        Log.d("Receive", "context: " + context);
        context.startService(myIntent);
    }

}
