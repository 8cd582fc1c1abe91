/*
 * Shows a web translation page in a WebView and lets that page pick local files through the system
 * chooser. onCreate asks for storage read permission through EasyPermissions. It then ties the
 * progress bar to page start, finish and error, and loads the address built by makeUrl. A refused
 * permission or a failed main page closes the screen. When the page asks for files,
 * onShowFileChooser stores the page's callback in mUploadMessage and starts a chooser, and
 * onActivityResult later answers that callback with the picked URIs or null, so the two always run
 * in that order.
 */
package com.calravo.voicecameratranslator.ui.activites;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class DocumentActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public static final String URL = "https://translate.google.com";
    WebView webView;
    /**
     * Request code that links the chooser started in onShowFileChooser to its answer in
     * onActivityResult.
     */
    private int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code given to EasyPermissions for the storage request; the permission callbacks here
     * never check it.
     */
    private int REQUEST_STORAGE = 2;
    /**
     * Set by onShowFileChooser and answered in onActivityResult, either with the chosen URIs or
     * with null.
     */
    private ValueCallback<Uri[]> mUploadMessage = null;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Clears the shared flag before leaving; MainActivity sets it back to true in its
        // onResume.
        PremiumActivity.SHOW_AD = false;
        finish();
        super.onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs only when no page callback is waiting for this request code;
        // every other case is treated as the chooser's answer.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // A cancelled chooser answers the page with no file.
            if (null == data || resultCode != RESULT_OK) {
                mUploadMessage.onReceiveValue(null);
                return;
            }
            // A multiple selection comes in the clip data alone.
            ClipData clip = data.getClipData();
            // Example: one picked file with no clip data gives an array of length 1 filled from
            // getData; three files picked together give length 3 filled from the clip items.
            Uri[] results = new Uri[clip == null ? 1 : clip.getItemCount()];
            for (int n = 0; n < results.length; n++)
                results[n] = clip == null ? data.getData() : clip.getItemAt(n).getUri();
            Log.i("DocumentActivity", " - " + results[0] + " - ");
            mUploadMessage.onReceiveValue(results);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint({"SetJavaScriptEnabled", "Deprecated"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_document);
        // Asked before the page loads; if the user refuses, onPermissionsDenied closes the
        // activity.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .setRationale(getResources().getString(R.string.give_permission))
                .setPositiveButtonText(getResources().getString(R.string.ok))
                .setNegativeButtonText(getResources().getString(R.string.cancel))
                .build());
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.document));
        findViewById(R.id.back).setOnClickListener(view -> {
            onBackPressed();
        });

        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        // Script and DOM storage let the page run its own code; the content and file access
        // settings allow content: and file: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is shown from page start and hidden on page finish or on any
                // resource error.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                // Only the page itself failing ends the screen, not one of its images or scripts.
                if (request.isForMainFrame()) {
                    Toast.makeText(DocumentActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i("DocumentActivity", error.getDescription() + " | errorCode: " + error.getErrorCode() + " | failingUrl: " + request.getUrl());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Stores the callback so onActivityResult can answer it; returning true tells the
                // WebView that this app handles the request.
                mUploadMessage = filePathCallback;
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Builds a picker intent from the page's own file request.
                    intent = fileChooserParams.createIntent();
                }
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        webView.loadUrl(makeUrl());
    }

    /**
     * Nothing to do when permission is granted, because onCreate loads the page either way.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Without storage permission the screen closes at once.
        finish();
    }

    private String makeUrl() {
        // The part after # is a URL fragment, which the browser keeps for the page's script and
        // does not send to the server.
        return URL + "/#view=home&op=docs&sl=auto&tl=en";
    }
}
