package com.google.firebase.ml.naturallanguage.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase ML's language identification (not served by any registry): hands the text
 * to the optimaize language detector and answers with the likeliest language's code, or "und"
 * when it finds none, as Firebase does.
 */
public class FirebaseLanguageIdentification {
    private static final Executor WORKER = Executors.newCachedThreadPool();

    private static LanguageDetector detector;

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(WORKER, () -> {
            List<DetectedLanguage> languages = detector().getProbabilities(
                    CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
            // Takes the top language whatever its probability, whereas Firebase answers und when
            // no language reaches its confidence threshold.
            return languages.isEmpty() ? "und" : languages.get(0).getLocale().getLanguage();
        });
    }

    private static synchronized LanguageDetector detector() throws java.io.IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
        }
        return detector;
    }
}
