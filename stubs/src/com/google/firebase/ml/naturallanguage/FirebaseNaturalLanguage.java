package com.google.firebase.ml.naturallanguage;

import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification;

/** Stand-in for Firebase ML Natural Language (not served by any registry); see FirebaseLanguageIdentification. */
public class FirebaseNaturalLanguage {
    private static final FirebaseNaturalLanguage instance = new FirebaseNaturalLanguage();

    public static FirebaseNaturalLanguage getInstance() {
        return instance;
    }

    public FirebaseLanguageIdentification getLanguageIdentification() {
        return new FirebaseLanguageIdentification();
    }
}
