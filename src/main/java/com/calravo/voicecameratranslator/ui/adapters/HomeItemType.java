/*
 * Row view types for HomeAdapter: AD maps to 0, ORDINARY to 1.
 */
package com.calravo.voicecameratranslator.ui.adapters;

enum HomeItemType {
    AD(0), ORDINARY(1);

    public final int value;
    private HomeItemType(int value) {
        this.value = value;
    }
}
