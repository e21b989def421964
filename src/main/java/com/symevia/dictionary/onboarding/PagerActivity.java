/*
 * Runs a five-page swipeable introduction and then opens MainActivity. The ViewPager's
 * SectionsPagerAdapter takes its page count from the indicators array. It builds each page with
 * PlaceholderFragment, passing a 1-based section number. The page-change listener keeps
 * currentPage, the dot indicators and the next/finish buttons matched to the visible page. Skip
 * and finish both store false as the help status, the value SplashScreen reads to choose between
 * this pager and MainActivity. Each then starts MainActivity and closes this activity.
 */
package com.symevia.dictionary.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.MainActivity;
import com.symevia.dictionary.utils.AppPreferences;

public class PagerActivity extends AppCompatActivity {

    // Context field
    Context context;

    // Layout root
    CoordinatorLayout mainContent;

    // SectionPagerAdapter
    SectionsPagerAdapter sectionsAdapter;

    // ViewPager field
    private ViewPager viewPager;

    // Button fields
    ImageButton nextButton;
    Button skipButton;
    Button finishButton;

    // ImageView fields
    ImageView indicator0;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    /**
     * Holds the same five views as indicator0..4, in page order. Its length is both the adapter's
     * page count and the test for the last page.
     */
    ImageView[] indicators;

    // Integer field
    int startPage = 0;
    /**
     * Index of the page on screen. The next button increments it, and onPageSelected overwrites it
     * with the pager's own position, so taps and swipes stay in agreement.
     */
    int currentPage = 0;

    // Preference field
    private AppPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, content is laid out behind a transparent status bar so the page
        // art can reach the top of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        setContentView(R.layout.activity_pager);
        context = this;

        preferences = new AppPreferences(context);

        // The adapter's getCount reads indicators, so that array must be filled before the adapter
        // is attached to the pager below.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        nextButton = findViewById(R.id.intro_btn_next);
        skipButton = findViewById(R.id.intro_btn_skip);
        finishButton = findViewById(R.id.intro_btn_finish);

        indicator0 = findViewById(R.id.intro_indicator_0);
        indicator1 = findViewById(R.id.intro_indicator_1);
        indicator2 = findViewById(R.id.intro_indicator_2);
        indicator3 = findViewById(R.id.intro_indicator_3);
        indicator4 = findViewById(R.id.intro_indicator_4);

        mainContent = findViewById(R.id.main_content);

        indicators = new ImageView[]{indicator0, indicator1, indicator2, indicator3, indicator4};

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);

        // The change listener is added only after this call, so the first page's dots are painted
        // directly here rather than through onPageSelected.
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(currentPage);

                // Only the last page swaps the arrow for the finish button. With five pages,
                // position 4 equals 5 - 1, so next is hidden and finish is shown.
                nextButton.setVisibility(position == indicators.length - 1 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == indicators.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrolled(int i, float pos, int posOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with smooth scrolling. The resulting onPageSelected refreshes
                // the dots and buttons, and it hides this button once the last page is selected.
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setHelpStatus(false);
                startActivity(new Intent(context, MainActivity.class));
                // Finishing removes the intro from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setHelpStatus(false);
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Gives the selected drawable to the dot at position and the unselected one to every other
     * dot. A position outside 0..4 leaves all five dots unselected.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    (i == position) ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already held by the
     * fragment manager. Here each 0-based position is turned into a 1-based section number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The page count follows the indicator array. Adding a page therefore needs a new
            // indicator view as well as new entries in PlaceholderFragment's three arrays.
            return indicators.length;
        }
    }

    /**
     * One intro page. The three parallel arrays hold the image, heading and description resources
     * for sections 1 to 5, at indices 0 to 4.
     */
    public static class PlaceholderFragment extends Fragment {

        ImageView sectionImage;

        int[] sectionImages = new int[] {R.drawable.vaibhav_first,R.drawable.vaibhav_second,R.drawable.vaibhav_third,R.drawable.vaibhav_fourth,R.drawable.vaibhav_fifth};
        int[] sectionHeadings = new int[] {R.string.heading1,R.string.heading2,R.string.heading3,R.string.heading4,R.string.heading5};
        int[] sectionDescriptions = new int[] {R.string.description1,R.string.description2,R.string.description3,R.string.description4,R.string.description5};

        /**
         * The section number goes into the arguments bundle rather than a field, because the
         * framework restores arguments when it recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
            TextView sectionLabel = rootView.findViewById(R.id.section_label);
            TextView sectionDescription = rootView.findViewById(R.id.section_description);

            // The section number is 1-based, so one is subtracted. For example, section 3 reads
            // heading3 and description3 at index 2.
            sectionLabel.setText(getString(sectionHeadings[getArguments().getInt("section_number")-1]));
            sectionDescription.setText(getString(sectionDescriptions[getArguments().getInt("section_number")-1]));

            sectionImage = rootView.findViewById(R.id.section_img);
            sectionImage.setBackgroundResource(sectionImages[getArguments().getInt("section_number")-1]);

            return rootView;
        }
    }
}
