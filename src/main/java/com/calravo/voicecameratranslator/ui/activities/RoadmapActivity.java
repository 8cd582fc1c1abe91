/*
 * Shows a three-page intro pager that moves to the next page every three seconds and wraps from
 * the last page back to the first. The title changes with the selected page, and a dots indicator
 * follows the pager. Continue opens MainActivity with this screen's launch extras. The timer is
 * cancelled when the activity is destroyed.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.ui.adapters.RoadmapAdapter;
import com.calravo.voicecameratranslator.view.DotsIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class RoadmapActivity extends BaseUpdaterActivity {
    /**
     * Created in onCreate and cancelled in onDestroy; it drives the automatic page changes.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_roadmap);

        ViewPager2 viewPager = findViewById(R.id.vp_roadmap);
        TextView title = findViewById(R.id.tv_title);

        RoadmapAdapter adapter = new RoadmapAdapter();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions 0 to 2 match the three pages; any other position leaves the title
                // unchanged.
                switch (position) {
                    case 0:
                        title.setText(R.string.camera_translator);
                        break;
                    case 1:
                        title.setText(R.string.voice_translator);
                        break;
                    case 2:
                        title.setText(R.string.conversation_mode);
                        break;
                }
            }
        });


        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(viewPager);

        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(v -> {
            // Copies this screen's launch extras, such as "clipboard" or "tab", so MainActivity
            // sees them.
            startActivity(new Intent(RoadmapActivity.this, MainActivity.class).putExtras(getIntent()));
            finish();
        });

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int current = viewPager.getCurrentItem();
                runOnUiThread(()->{
                    // Three pages, so index 2 wraps: 2 + 1 == 3 sends the pager to 0, while 0
                    // moves to 1.
                    if(current + 1 == 3) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem( current + 1);
                    }
                });
            }
        };
        timer = new Timer();
        // The first tick comes 3000 ms after creation and then every 3000 ms.
        timer.scheduleAtFixedRate(timerTask, 3_000, 3_000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks once the screen is gone.
        timer.cancel();
    }
}
