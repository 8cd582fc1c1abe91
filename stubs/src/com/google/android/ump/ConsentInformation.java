/* Stand-in for the User Messaging Platform SDK (not served by any registry): consent is not required, every callback answers at once. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Calls onSuccess at once and never onFailure, unlike the SDK, which fetches the consent
        // status first.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
