package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.calravo.voicecameratranslator.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Test
    public void bothDocumentScreensLoadTheirPageAskForStorageAndLeaveWhenDenied() {
        for (Class<? extends Activity> screen : java.util.List.of(
                com.calravo.voicecameratranslator.ui.activities.DocumentActivity.class,
                com.calravo.voicecameratranslator.ui.activites.DocumentActivity.class)) {
            Activity document = Robolectric.buildActivity(screen).setup().get();
            assertEquals("https://translate.google.com/#view=home&op=docs&sl=auto&tl=en",
                    shadowOf((WebView) document.findViewById(R.id.webview)).getLastLoadedUrl());

            ShadowActivity.PermissionsRequest request = shadowOf(document).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            assertFalse(document.isFinishing());
            document.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(document.isFinishing());
        }
    }

    @Test
    @Config(shadows = PlayUpdates.class)
    public void homeScreenStartsTheFlexibleUpdateAndInstallsItOnceDownloaded() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.pass(100);
        assertTrue(PlayUpdates.manager.isConfirmationDialogVisible());

        PlayUpdates.manager.userAcceptsUpdate();
        PlayUpdates.manager.downloadStarts();
        PlayUpdates.manager.downloadCompletes();
        Host.pass(100);
        assertTrue(PlayUpdates.manager.isInstallSplashScreenVisible());
    }
}
