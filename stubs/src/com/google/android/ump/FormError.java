/* Stand-in for the User Messaging Platform SDK (not served by any registry): consent is not required, every callback answers at once. */
package com.google.android.ump;

public class FormError {
}
