/*
 * Drives a cold start and reports the screen it lands on. It asserts nothing, so it fails only
 * when an exception is thrown.
 */
package com.calravo.voicecameratranslator;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher intent as a phone would (README: mvn test -Dtest=AppLauncher),
 * lets the splash run its course, then prints the texts of the screen it lands on and writes its
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Host.launch();
        // 4500 ms pass so the splash can finish and start the next screen before Host.next
        // collects it.
        Host.pass(4500);
        Activity screen = Host.next();
        // A further 500 ms lets the landing screen settle before its texts and picture are taken.
        Host.pass(500);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        Host.texts(screen.getWindow().getDecorView()).forEach(System.out::println);
        Host.screenshot(screen, "target/screenshot.png");
        System.out.println("Screenshot: target/screenshot.png");
    }
}
