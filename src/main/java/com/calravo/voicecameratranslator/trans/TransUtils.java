/*
 * Small helpers shared by the translator screens: copying text to the clipboard with a
 * confirmation toast, hiding the soft keyboard, and deciding from the stored language codes
 * whether a side can be read aloud. Sides are numbered 0 and 1, and oppositeSide swaps between
 * them.
 */
package com.calravo.voicecameratranslator.trans;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.MyApplication;

import java.util.Arrays;
import java.util.List;

public class TransUtils {
    /** The languages of language_code that the speech service reads aloud. */
    private static final List<String> SPEECH_LANGUAGES = Arrays.asList(
            "af", "ar", "ca", "de", "en", "es", "fr", "hi", "it", "ja", "nl", "pt", "ru", "tr", "zh-CN");

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The localized copy string is only the clip's label; pasting returns the text alone.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.copy), text));
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /** Side 0 is the first language, side 1 the second. */
    public static boolean isSpeechSupported(int side) {
        // Any side other than 0 reads the second language's code, so 1 and any other value alike
        // look up SEC_LANG_CODE.
        String key = side == 0 ? MyApplication.FIRST_LANG_CODE : MyApplication.SEC_LANG_CODE;
        // Matching is exact, so a code that was never saved, or "zh" instead of "zh-CN", counts as
        // unsupported.
        return SPEECH_LANGUAGES.contains(FastSave.getInstance().getString(key, ""));
    }

    public static int oppositeSide(int side) {
        // Any value other than 0 maps to 0, so 0 gives 1 and 1 gives 0.
        return side == 0 ? 1 : 0;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no flags the keyboard is hidden however it was opened; the view only supplies the
        // window token, so it has to be attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
