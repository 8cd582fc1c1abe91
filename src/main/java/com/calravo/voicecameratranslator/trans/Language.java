/*
 * Cuts text into pieces of bounded length, preferring breaks at whitespace.
 */
package com.calravo.voicecameratranslator.trans;

import java.util.ArrayList;
import java.util.List;

public class Language {
    /**
     * Splits text into pieces of at most max characters, breaking after the last whitespace that
     * fits and inside a word only when a word is longer than max. Blank text gives no pieces.
     */
    public static List<String> mLangList(String text, int max) {
        List<String> pieces = new ArrayList<>();
        String rest = text.trim();
        while (!rest.isEmpty()) {
            int end = Math.min(max, rest.length());
            if (end < rest.length()) {
                int space = end;
                while (space > 0 && !Character.isWhitespace(rest.charAt(space))) space--;
                // Because rest is trimmed, space reaches 0 only for a word longer than max, and
                // that word is then cut at max.
                if (space > 0) end = space;
            }
            pieces.add(rest.substring(0, end));
            // Trimming drops the whitespace at the break before the next piece.
            rest = rest.substring(end).trim();
        }
        return pieces;
    }
}
