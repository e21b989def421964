/*
 * Checks the start path and the onboarding pager. On first start, SplashScreen copies the
 * dictionary and hands over to PagerActivity. Once the help status has been set to false,
 * SplashScreen goes straight to MainActivity. The pager's next button walks five pages, keeping
 * the current item and the indicator dots in step. Both finish and skip start MainActivity, finish
 * the pager and store the help status as false, which is the state the later-start test sets up by
 * hand.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.onboarding.PagerActivity;
import com.symevia.dictionary.onboarding.SplashScreen;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the launcher entry, and the onboarding pager. */
public class StartTest extends AppTestCase {

    /**
     * Builds a SplashScreen and waits until it starts another activity. The one-element array lets
     * the lambda pass the started intent out, since a lambda may only read effectively final
     * locals.
     */
    private Intent splashHandOver() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void firstStartCopiesTheDictionaryAndOpensTheOnboarding() {
        assertEquals(PagerActivity.class.getName(), splashHandOver().getComponent().getClassName());
        // The first start also leaves the database file in place, and a lookup of a known word
        // proves that its contents can be read.
        assertTrue(app.getDatabasePath("vaibhav.db").exists());
        assertNotNull(new WordDatabase(app).lookupMeaning("catalyst"));
    }

    @Test
    public void laterStartOpensTheMainScreen() {
        // Stores the help status as false, the same value that finish and skip store, before the
        // splash screen runs.
        new AppPreferences(app).setHelpStatus(false);
        assertEquals(MainActivity.class.getName(), splashHandOver().getComponent().getClassName());
    }

    /**
     * Checks that the pager shows page (0 to 4) and that only that page's dot uses the selected
     * drawable. For example, with page 2, dot 2 expects indicator_selected and dots 0, 1, 3 and 4
     * expect indicator_unselected.
     */
    private void assertPage(PagerActivity pager, int page) {
        assertEquals(page, ((ViewPager) pager.findViewById(R.id.container)).getCurrentItem());
        int[] dots = {R.id.intro_indicator_0, R.id.intro_indicator_1, R.id.intro_indicator_2, R.id.intro_indicator_3, R.id.intro_indicator_4};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = pager.findViewById(dots[i]);
            int expected = i == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected;
            // getCreatedFromResId tells which drawable resource the background was inflated from,
            // since Drawable objects themselves are not compared.
            assertEquals(expected, shadowOf(dot.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void nextWalksTheFivePagesAndFinishOpensTheMainScreen() {
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        assertPage(pager, 0);
        TextView heading = pager.findViewById(R.id.section_label);
        assertEquals(pager.getString(R.string.heading1), heading.getText().toString());
        View next = pager.findViewById(R.id.intro_btn_next);
        View finish = pager.findViewById(R.id.intro_btn_finish);
        // Four clicks move the pager from page 0 to page 4, and the next button must still be
        // visible before each click. After the last click it is gone and finish is shown instead.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            waitFor(() -> true);
            assertPage(pager, page);
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, finish.getVisibility());

        finish.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pager.isFinishing());
        assertFalse(new AppPreferences(app).getHelpStatus());
    }

    @Test
    public void skipStoresThatHelpWasSeen() {
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // Skip is pressed straight from the first page, yet it stores the same help status and
        // opens the same screen as finish.
        pager.findViewById(R.id.intro_btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pager.isFinishing());
        assertFalse(new AppPreferences(app).getHelpStatus());
    }
}
