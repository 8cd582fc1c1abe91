/*
 * Follows the app's start: the launcher reaches SplashActivity, which after its delay opens
 * RoadmapActivity and finishes. The roadmap has three pages with dots and leads on to the home
 * list. Also checks that the onboarding pager turns on a timer that stops when the screen is
 * destroyed, and that text shared to the splash travels through roadmap and home into the
 * translator.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calravo.voicecameratranslator.activity.SplashActivity;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.RoadmapActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;
import com.calravo.voicecameratranslator.view.DotsIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashAndRoadmapToHome() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);

        // 4.5 s of looper time covers the splash delay, so the roadmap start is queued and the
        // splash is finishing.
        Host.pass(4500);
        RoadmapActivity roadmap = Host.next();
        assertTrue(splash.isFinishing());
        assertEquals("Camera translator", Host.texts(roadmap.findViewById(R.id.tv_title)).get(0));
        DotsIndicator dots = roadmap.findViewById(R.id.dots_indicator);
        // One dot per onboarding page.
        assertEquals(3, dots.getChildCount());

        ((ViewPager2) roadmap.findViewById(R.id.vp_roadmap)).setCurrentItem(1, false);
        assertEquals("Voice translator", Host.texts(roadmap.findViewById(R.id.tv_title)).get(0));

        // Continue opens MainActivity, whose list has six rows; five of their labels are checked.
        roadmap.findViewById(R.id.btn_continue).performClick();
        MainActivity main = Host.next();
        RecyclerView home = main.findViewById(R.id.recycler);
        assertEquals(6, home.getAdapter().getItemCount());
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("Voice", "Camera", "Live chat", "Phrases", "History")));
    }

    @Test
    public void onboardingTurnsItsPageEveryThreeSecondsUntilItIsClosed() throws Exception {
        ActivityController<RoadmapActivity> roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup();
        ViewPager2 pages = roadmap.get().findViewById(R.id.vp_roadmap);
        // The page turn depends on real time: the test sleeps 3.3 s, then runs the looper so the
        // posted turn takes effect, and expects the page to move from 0 to 1 exactly once.
        Thread.sleep(3300);
        Host.pass(100);
        assertEquals(1, pages.getCurrentItem());

        // After destroy, another three seconds pass without a turn, so closing the screen must
        // stop the timer.
        roadmap.pause().stop().destroy();
        Thread.sleep(3000);
        Host.pass(100);
        assertEquals(1, pages.getCurrentItem());
    }

    /** Needs the stand-in server. */
    @Test
    public void sharedTextGoesFromTheStartToTheTranslator() throws Exception {
        String text = "Good morning, my friend";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The text is sent both as EXTRA_TEXT and as ClipData, as a share from another app would
        // be.
        share.setClipData(ClipData.newPlainText(null, text));
        Host.start(share);
        Host.pass(4500);
        RoadmapActivity roadmap = Host.next();
        roadmap.findViewById(R.id.btn_continue).performClick();
        // MainActivity exposes the shared text in its clipboardText field.
        assertEquals(text, Host.<MainActivity>next().clipboardText);

        // This second next starts the translator that MainActivity itself requested, which
        // translates the shared text on its own.
        Host.next();
        Host.waitFor(() -> TranslatorActivity.et_output.length() > 0);
        assertEquals(text, TranslatorActivity.et_input.getText().toString());
        assertEquals("Buenos días, mi amigo", TranslatorActivity.et_output.getText().toString());
    }

    @After
    public void closeDatabase() throws Exception {
        Host.resetDatabase();
    }
}
