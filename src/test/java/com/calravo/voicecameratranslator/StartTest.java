package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calravo.voicecameratranslator.activity.SplashActivity;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.RoadmapActivity;
import com.calravo.voicecameratranslator.view.DotsIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashAndRoadmapToHome() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);

        Host.pass(4500);
        RoadmapActivity roadmap = Host.next();
        assertTrue(splash.isFinishing());
        assertEquals("Camera translator", Host.texts(roadmap.findViewById(R.id.tv_title)).get(0));
        DotsIndicator dots = roadmap.findViewById(R.id.dots_indicator);
        assertEquals(3, dots.getChildCount());

        ((ViewPager2) roadmap.findViewById(R.id.vp_roadmap)).setCurrentItem(1, false);
        assertEquals("Voice translator", Host.texts(roadmap.findViewById(R.id.tv_title)).get(0));

        roadmap.findViewById(R.id.btn_continue).performClick();
        MainActivity main = Host.next();
        RecyclerView home = main.findViewById(R.id.recycler);
        assertEquals(6, home.getAdapter().getItemCount());
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("Voice", "Camera", "Live chat", "Phrases", "History")));
    }
}
