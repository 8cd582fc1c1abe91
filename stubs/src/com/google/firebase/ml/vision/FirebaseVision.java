package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;

/** Stand-in for Firebase ML Vision (not served by any registry); see FirebaseVisionDocumentTextRecognizer. */
public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionDocumentTextRecognizer getCloudDocumentTextRecognizer() {
        // Returns a local recognizer, whereas the SDK's recognizer calls the cloud service.
        return new FirebaseVisionDocumentTextRecognizer();
    }
}
