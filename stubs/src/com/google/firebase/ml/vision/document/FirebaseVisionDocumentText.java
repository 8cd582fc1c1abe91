package com.google.firebase.ml.vision.document;

/** Stand-in for Firebase ML's recognised document text (not served by any registry). */
public class FirebaseVisionDocumentText {
    private final String text;

    FirebaseVisionDocumentText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
