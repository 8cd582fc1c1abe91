/*
 * Reads the width from the system resources, so it needs no Context or screen.
 */
package com.calravo.voicecameratranslator.share;

import android.content.res.Resources;

public class DisplayMetricsHandler {
    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
