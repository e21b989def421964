package com.symevia.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.utils.DefaultValues;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test starts like a fresh install: the statics that the app keeps between screens are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = WordDatabase.DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DefaultValues.textZoom = 100;
        DefaultValues.recentIndex = -1;
        DefaultValues.currentWord = null;
        DefaultValues.swipeMode = false;
        DefaultValues.highlightedPosition = 1;
    }

    /** Copies the shipped dictionary as SplashScreen does. */
    protected void prepareDictionary() {
        WordDatabase.DatabaseHelper.getInstance(app).prepareDatabase();
    }

    /** Runs the main looper, its clock ticking, until the condition holds while background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The text of the latest toast, the app's green ones included. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tvMessageCustomToast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits until the screen loads its definition page, finishes that page, and returns the script
     * that the screen then runs in it.
     */
    protected static String shownPage(WebView web) {
        ShadowWebView page = shadowOf(web);
        waitFor(() -> String.valueOf(page.getLastLoadedUrl()).startsWith("file:///android_asset/html/definition-"));
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        return page.getLastLoadedUrl();
    }

    /** The word's heading as the page script carries it, escaped for a JavaScript string. */
    protected static String heading(String word) {
        return "\\u003cdiv class=\\'wd\\'\\u003e" + word + "\\u003c/div\\u003e";
    }

    /** A horizontal fling over the view, as its touch listener sees it. */
    protected static void fling(View view, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long start = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** Taps the screen's view with this id the given number of times. */
    protected static void click(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    /** Presses a button of the dialog that shows. */
    protected static void pressDialogButton(int which) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }
}
