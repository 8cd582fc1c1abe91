package com.google.firebase.ml.vision.document;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase ML's cloud document text recognizer (not served by any registry): hands
 * the image to Debian's tesseract and answers with the text it reads; an image without text fails.
 */
public class FirebaseVisionDocumentTextRecognizer {
    private static final Executor WORKER = Executors.newCachedThreadPool();

    public Task<FirebaseVisionDocumentText> processImage(FirebaseVisionImage image) {
        return Tasks.call(WORKER, () -> {
            File png = File.createTempFile("vision", ".png");
            try {
                try (OutputStream out = new FileOutputStream(png)) {
                    image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Runs the local tesseract command instead of the SDK's cloud call, and discards
                // its error output.
                Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (tesseract.waitFor() != 0 || text.isEmpty()) {
                    throw new Exception("No text found in the image");
                }
                return new FirebaseVisionDocumentText(text);
            } finally {
                png.delete();
            }
        });
    }
}
