/*
 * Shadows AppUpdateManagerFactory so every create call gets Play's FakeAppUpdateManager, already
 * reporting a flexible update, and the test reaches that fake through a static field.
 */
package com.calravo.voicecameratranslator;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play's part in the in-app update: each screen gets the library's own fake manager, which
 * reports a flexible update; the test drives it through the last one handed out.
 */
@Implements(AppUpdateManagerFactory.class)
public class PlayUpdates {
    /**
     * Each create call overwrites this field, so with several screens the test drives the most
     * recently created manager.
     */
    static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        manager = new FakeAppUpdateManager(context);
        // The available version code is 2, offered as a flexible update.
        manager.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        return manager;
    }
}
