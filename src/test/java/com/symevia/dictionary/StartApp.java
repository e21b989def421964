/*
 * Not a real test but a manual runner. It finds the launcher activity whose class name equals or
 * ends with the requested name, taken from the activity system property with SplashScreen as the
 * default. It starts that activity and polls for up to three seconds for it to start another one,
 * which it then starts in turn. Finally it prints the class of the screen left showing and the
 * text of every shown, non-empty TextView in its view tree. A name that matches no launcher entry
 * throws IllegalArgumentException.
 */
package com.symevia.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: starts a launcher entry as the launcher would, follows its hand-over and prints the
 * screen that shows. mvn test -Dtest=StartApp [-Dactivity=FloatingWidgetActivity]
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String wanted = System.getProperty("activity", "SplashScreen");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = null;
        // There is no break, so when several entries match, the last one the package manager lists
        // is the one started.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            String entry = info.activityInfo.name;
            // The dot before the suffix lets a short name such as SplashScreen match a fully
            // qualified class without also matching a class whose name merely ends in those
            // letters.
            if (entry.equals(wanted) || entry.endsWith("." + wanted)) {
                name = entry;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("no launcher entry " + wanted);
        }
        // The intent keeps the launcher's MAIN action and LAUNCHER category, as a launcher would
        // send them, but names the class explicitly.
        Activity screen = start(new Intent(launcher).setClassName(app, name));
        // SplashScreen hands over after a second; other entries show at once.
        Intent next = null;
        // Sixty polls of 50 ms each give the first screen up to 3 seconds to start another
        // activity before the runner settles on it.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(50);
            next = nextStarted();
        }
        // An intent without a component is not followed, because start() needs a class name, so in
        // that case the first screen is the one printed.
        if (next != null && next.getComponent() != null) {
            screen = start(next);
        }
        waitFor(() -> true);
        System.out.println("Showing: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, and the cast is unchecked, so
        // only explicit intents naming an Activity subclass can be started this way.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not shown ends the recursion, so none of the children of a hidden group
        // are printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels print alongside plain text, each on its own
        // indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
