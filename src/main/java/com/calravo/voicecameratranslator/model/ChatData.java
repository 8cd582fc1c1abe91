/*
 * An immutable holder for one chat bubble; its type tells which side said it.
 */
package com.calravo.voicecameratranslator.model;

/**
 * One conversation bubble: what a speaker said, its translation and the translation's language.
 */
public class ChatData {
    /**
     * Each type carries a fixed int, ME 0 and PARTNER 1, so reordering the constants leaves these
     * numbers unchanged.
     */
    public enum ChatType {
        ME(0), PARTNER(1);

        public final int value;

        ChatType(int value) {
            this.value = value;
        }
    }

    private final String text;
    private final String transText;
    private final ChatType type;
    private final String lang;

    public ChatData(String text, String transText, ChatType type, String lang) {
        this.text = text;
        this.transText = transText;
        this.type = type;
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public String getTransText() {
        return transText;
    }

    public ChatType getType() {
        return type;
    }

    public String getLang() {
        return lang;
    }
}
