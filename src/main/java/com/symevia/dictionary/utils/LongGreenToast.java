/*
 * Builds a toast that shows the given message in a custom view inflated from toast_green_custom,
 * pinned to the bottom and stretched across the screen width, for the long duration. The
 * constructor only configures the toast; the caller must still call show().
 */
package com.symevia.dictionary.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;

public class LongGreenToast extends Toast
{

    private View view=null;
    private TextView messageView=null;
    private LayoutInflater inflater=null;

    public LongGreenToast(Context context,String message)
    {
        super(context);
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view=inflater.inflate(R.layout.toast_green_custom,null);
        messageView=view.findViewById(R.id.tvMessageCustomToast);
        messageView.setText(message);
        this.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL,0,0);
        this.setDuration(Toast.LENGTH_LONG);
        this.setView(view);
    }


}
