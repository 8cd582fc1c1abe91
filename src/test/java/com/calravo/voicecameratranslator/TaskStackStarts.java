/*
 * A shadow of Instrumentation that routes the multi-activity start used by TaskStackBuilder into
 * ShadowInstrumentation's execStartActivities. That method records each intent, so Host.next and
 * getNextStartedActivity can pick them up like single starts.
 */
package com.calravo.voicecameratranslator;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Records the activities a TaskStackBuilder starts, as Robolectric records single starts, so the
 * tests can follow them; Robolectric's own instrumentation passes them to nobody.
 */
@Implements(Instrumentation.class)
public class TaskStackStarts extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        // Each intent in the array is recorded. The result is always 0, whatever was recorded.
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
