/*
 * Plays slide-in animations, loaded from animation resources, on a given view. Both public methods
 * go through one private helper that loads the resource and starts the animation at once.
 */
package com.symevia.dictionary.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ontouch.dictionary.premium.R;

public class AnimationHelper
{


    private static void startAnimation(Context context,View view,int resource)
    {
        Animation animation= AnimationUtils.loadAnimation(context,resource);
        view.startAnimation(animation);
    }

    public static void slideInFromLeft(Context context,View view)
    {
        startAnimation(context,view, R.anim.slide_from_left);
    }
    public static void slideInFromRight(Context context,View view)
    {
        startAnimation(context,view, R.anim.slide_from_right);
    }



}
