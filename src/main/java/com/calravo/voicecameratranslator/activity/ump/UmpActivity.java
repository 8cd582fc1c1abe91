/*
 * Subclasses call requestUmp and continue in umpInitialized. It runs once per request, after the
 * consent update either succeeds (a form is shown only when required) or fails.
 */
package com.calravo.voicecameratranslator.activity.ump;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.calravo.voicecameratranslator.ui.base.BaseActivity;

/**
 * Asks for ad consent through the User Messaging Platform, then calls umpInitialized, whether a
 * form was shown or the request failed.
 */
public abstract class UmpActivity extends BaseActivity {

    public abstract void umpInitialized();

    public void requestUmp() {
        // The form's error is ignored; the callback also runs when no form was needed.
        UserMessagingPlatform.getConsentInformation(this).requestConsentInfoUpdate(this,
                new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> umpInitialized()),
                requestError -> umpInitialized());
    }
}
