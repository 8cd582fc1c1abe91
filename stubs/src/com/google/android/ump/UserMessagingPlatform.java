/* Stand-in for the User Messaging Platform SDK (not served by any registry): consent is not required, every callback answers at once. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Shows no form, unlike the SDK, and reports the dismissal at once with no error.
        listener.onConsentFormDismissed(null);
    }
}
