/*
 * Robolectric tests for the two document-translation screens and the home screen's in-app update.
 * Each document test builds a fully resumed screen and takes the WebChromeClient or WebViewClient
 * that the screen installed from the WebView shadow. It calls their callbacks directly, then
 * checks whether the activity finishes, what reaches the page's file callback, and which toast is
 * shown. The update test swaps in PlayUpdates for the update manager factory, then moves the fake
 * manager through its states, running the main looper with Host.pass between steps.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravo.voicecameratranslator.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    /**
     * Two DocumentActivity classes in different packages; every test loops over both, so each must
     * pass the same checks.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(
            com.calravo.voicecameratranslator.ui.activities.DocumentActivity.class,
            com.calravo.voicecameratranslator.ui.activites.DocumentActivity.class);

    @Test
    public void bothDocumentScreensLoadTheirPageAskForStorageAndLeaveWhenDenied() {
        for (Class<? extends Activity> screen : SCREENS) {
            // setup() runs create, start and resume, so by now the page has been loaded and the
            // permission request has been made.
            Activity document = Robolectric.buildActivity(screen).setup().get();
            assertEquals("https://translate.google.com/#view=home&op=docs&sl=auto&tl=en",
                    shadowOf((WebView) document.findViewById(R.id.webview)).getLastLoadedUrl());

            // Robolectric keeps the last permission request; its requestCode is reused below so
            // the screen matches the answer to its own request.
            ShadowActivity.PermissionsRequest request = shadowOf(document).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Checking that the screen is not finishing before the answer proves the denial is
            // what closes it.
            assertFalse(document.isFinishing());
            document.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(document.isFinishing());
        }
    }

    /** The page asks for files; the picker is cancelled, then answers with two files in its clip. */
    @Test
    public void filePickerAnswersThePageWhenCancelledAndWithEveryPickedFile() {
        // FileChooserParams is abstract, so the test supplies a chooser that asks for any type
        // with multiple selection and no capture.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri first = Uri.parse("content://files/1"), second = Uri.parse("content://files/2");
        Intent picked = new Intent();
        // Several picked files arrive as ClipData items, not as the intent's data URI, so the
        // screen has to read the clip. Both items go into one clip in order.
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(first)));
        picked.getClipData().addItem(new ClipData.Item(second));
        for (Class<? extends Activity> screen : SCREENS) {
            Activity document = Robolectric.buildActivity(screen).setup().get();
            WebView page = document.findViewById(R.id.webview);
            List<Uri[]> answers = new ArrayList<>();

            // answers::add serves as the ValueCallback, so every value the screen passes back is
            // appended in order.
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, params);
            // The first chooser is cancelled: receiveResult delivers RESULT_CANCELED with no data
            // for the intent the screen started. The screen must still answer the callback, which
            // shows up as the null checked below, and it must stay open.
            shadowOf(document).receiveResult(shadowOf(document).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertFalse(document.isFinishing());
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, params);
            shadowOf(document).receiveResult(shadowOf(document).getNextStartedActivity(), Activity.RESULT_OK, picked);
            // Exactly one answer per request: null for the cancel, then both URIs in clip order
            // for the OK.
            assertEquals(2, answers.size());
            assertNull(answers.get(0));
            assertArrayEquals(new Uri[]{first, second}, answers.get(1));
        }
    }

    @Test
    public void onlyThePageItselfFailingClosesTheDocumentScreen() {
        // WebResourceError cannot be built directly, so an anonymous subclass reports a
        // host-lookup failure.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        for (Class<? extends Activity> screen : SCREENS) {
            Activity document = Robolectric.buildActivity(screen).setup().get();
            WebView page = document.findViewById(R.id.webview);
            // A failed subresource, where isForMainFrame is false, must leave the screen open.
            // Only the main-frame failure after it finishes the screen and shows the retry toast.
            shadowOf(page).getWebViewClient().onReceivedError(page, request("https://ads.example/pixel.gif", false), error);
            assertFalse(document.isFinishing());
            shadowOf(page).getWebViewClient().onReceivedError(page, request("https://translate.google.com/", true), error);
            assertTrue(document.isFinishing());
            assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A dynamic proxy implements WebResourceRequest. isForMainFrame returns the given flag and
     * every other method returns the parsed URL, so only those two calls get meaningful values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(DocumentTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, arguments) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    /**
     * The PlayUpdates shadow makes MainActivity receive a FakeAppUpdateManager that reports a
     * flexible update. Host.pass lets the fake's tasks complete on the main looper so the screen
     * can start the update flow.
     */
    @Test
    @Config(shadows = PlayUpdates.class)
    public void homeScreenStartsTheFlexibleUpdateAndInstallsItOnceDownloaded() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.pass(100);
        assertTrue(PlayUpdates.manager.isConfirmationDialogVisible());

        // Acceptance, download start and download completion are reported one by one. After the
        // looper runs, the screen must have asked to complete the update, which the fake shows as
        // its install splash screen.
        PlayUpdates.manager.userAcceptsUpdate();
        PlayUpdates.manager.downloadStarts();
        PlayUpdates.manager.downloadCompletes();
        Host.pass(100);
        assertTrue(PlayUpdates.manager.isInstallSplashScreenVisible());
    }
}
