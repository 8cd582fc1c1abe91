/*
 * Runs the flexible in-app update flow from the Play Core library for any activity that extends
 * this class. The result launcher is registered when the object is built, the update manager is
 * created in onCreate, and the install-state listener is registered in onResume and removed in
 * onPause. A subclass calls checkAndStartUpdate after onCreate to ask for an update; once the
 * download finishes, either the listener or the check in onResume calls completeUpdate to install
 * it.
 */
package com.calravo.voicecameratranslator.ui.activities.base;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class BaseUpdaterActivity extends AppCompatActivity {
    private AppUpdateManager appUpdateManager;
    private ActivityResultLauncher<IntentSenderRequest> appUpdateLauncher;

    public BaseUpdaterActivity(){
        super();
        // Registering in the constructor meets the rule that result launchers must exist before
        // the activity is started; a non-OK result, such as the user declining the update, is only
        // logged.
        appUpdateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    if (result.getResultCode() != RESULT_OK) {
                        Log.e("RRR", "Update flow failed! Result code: " + result.getResultCode());
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appUpdateManager stays null until this line, so onResume and checkAndStartUpdate depend
        // on onCreate having run first.
        appUpdateManager = AppUpdateManagerFactory.create(BaseUpdaterActivity.this);
    }

    /**
     * While registered, the listener installs the update as soon as the status reaches DOWNLOADED.
     */
    private final InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
        }

        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            completeUpdate();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        appUpdateManager.registerListener(listener);

        // Asks again on every resume, so a download that finished while the activity was in the
        // background still gets installed.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                completeUpdate();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the listener is only attached while the
        // activity is in the foreground.
        appUpdateManager.unregisterListener(listener);
    }

    protected void checkAndStartUpdate() {
        // The query is asynchronous and only a success listener is attached, so a failed query
        // starts nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                updateApp(appUpdateInfo);
            }
        });
    }

    private void updateApp(AppUpdateInfo appUpdateInfo) {
        // With the FLEXIBLE type the download runs in the background while the app stays usable;
        // the user's answer to the prompt arrives in appUpdateLauncher's callback.
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
    }

    private void completeUpdate() {
        appUpdateManager.completeUpdate();
    }
}
