/*
 * Robolectric tests of the path from camera to translator. Before each test a camera and a gallery
 * are registered and the camera permission is granted, so the chooser that CameraActivity opens
 * has targets; a picked image is then fed back as the chooser's result. The tests cover rotating a
 * sideways photo until its text can be read and translated, a camera answer that carries no image
 * address, and an image with no text. After each test the database and FileProvider's path cache
 * are reset, so the next test starts fresh.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.appizona.yehiahd.fastsave.FastSave;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.activities.CameraActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** Recognition needs Debian's tesseract; the translation needs the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreImages.class)
public class CameraTest {

    /** The phone's camera and gallery apps, and the camera permission the user grants. */
    @Before
    public void installCameraAndGallery() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so no permission request interrupts the tests.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        register(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        // Each intent resolves to a made-up activity, so the chooser lists a camera entry and a
        // gallery entry without any real app installed.
        register(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.example.gallery");
    }

    private static void register(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** FileProvider keeps the paths of the last test's files, which Robolectric has removed. */
    @After
    public void forgetLastTest() throws Exception {
        Host.resetDatabase();
        // sCache is a private static map, reached by reflection; clearing it makes FileProvider
        // read its paths again for the next test's files.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the camera screen and answers its chooser with the picked image. */
    private static CameraActivity pick(String image) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // CameraActivity opens the chooser during setup, so the first activity it starts has to be
        // that chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The answer carries the image as a file address under the test resources, the way a
        // gallery hands back the image it picked.
        Intent picked = new Intent().setData(Uri.fromFile(new File("src/test/resources/images/" + image)));
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, picked);
        return camera;
    }

    @Test
    public void rotatedPhotoIsReadAndTranslated() throws Exception {
        CameraActivity camera = pick("sideways_text.png");
        CropImageView crop = camera.findViewById(R.id.cropImageView);
        // Before rotating, the crop is taller than it is wide, because the text runs sideways.
        assertTrue(crop.getCroppedImage().getHeight() > crop.getCroppedImage().getWidth());

        camera.findViewById(R.id.rotateBtn).performClick();
        // One rotation makes the crop wider than it is tall, so the text runs across before it is
        // read.
        assertTrue(crop.getCroppedImage().getWidth() > crop.getCroppedImage().getHeight());
        camera.findViewById(R.id.saveBtn).performClick();
        // Waits until the camera screen finishes, which happens once saving has done its work.
        Host.waitFor(camera::isFinishing);

        TranslatorActivity translator = Host.next();
        assertEquals("Where is the train station", translator.getIntent().getStringExtra("text1"));
        // After this photo is read, the first language is expected to be English.
        assertEquals("en", FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, null));
        // The translation arrives later in the static output field, so the test waits until that
        // field holds text.
        Host.waitFor(() -> TranslatorActivity.et_output.length() > 0);
        assertEquals("Dónde es la canal de tren", TranslatorActivity.et_output.getText().toString());
    }

    /** Many camera apps write the photo where they were told and answer with an empty intent. */
    @Test
    public void cameraPhotoAnsweredWithoutAnAddressIsOpened() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The capture intent sits among the chooser's initial intents and carries the address
        // where the app expects the photo.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies the test image into the file that address names in the app's pictures folder, as
        // a camera app would.
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.copy(Paths.get("src/test/resources/images/sideways_text.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The answer has no data, so the activity has to fall back on the output file it chose.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertNotNull(((CropImageView) camera.findViewById(R.id.cropImageView)).getCroppedImage());
        // The screen stays open so the photo can be cropped.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void photoWithoutTextLeavesWithoutTranslator() throws Exception {
        CameraActivity camera = pick("blank.png");
        camera.findViewById(R.id.saveBtn).performClick();
        Host.waitFor(camera::isFinishing);
        // When no text is recognized, the camera screen closes and the translator is never
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
