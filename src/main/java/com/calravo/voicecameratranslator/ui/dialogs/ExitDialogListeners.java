/*
 * Callbacks that ExitDialog fires from its yes and no buttons.
 */
package com.calravo.voicecameratranslator.ui.dialogs;

public interface ExitDialogListeners {

    void onClickYes();
    void onClickNo();
}
