/*
 * Lets the user take a photo or pick an image, crop and rotate it, then read its text and pass
 * that text to TranslatorActivity. onCreate asks for the camera permission through
 * EasyPermissions. Once the permission is held, pickImage opens a chooser that mixes camera apps
 * and gallery apps: camera apps write to a temp file whose path is kept in currentPhotoPath, and
 * gallery apps return a content Uri. fileResultLauncher loads whichever image came back into
 * cropImageView. The save button sends the crop to the cloud document text recognizer, identifies
 * the language of the text and stores that code before starting the translator.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class CameraActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String TAG = "CameraActivity";
    /**
     * Request code given to EasyPermissions in onCreate and checked again in onPermissionsGranted
     * before pickImage runs.
     */
    private int REQUEST_CAMERA = 2;
    public static final int REQUEST_FILE = 1;
    CropImageView cropImageView;
    FloatingActionButton rotateBtn, saveBtn;
    ProgressBar progressBar;
    /**
     * Absolute path of the temp file made by createImageFile. The camera app writes the photo
     * there, and getFullScreenImage reads it back from this path.
     */
    String currentPhotoPath;
    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started. A result intent with a Uri carries a chosen image. One without, or none, is
     * treated as a camera capture written to currentPhotoPath.
     */
    ActivityResultLauncher<Intent> fileResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null && result.getData().getData() != null) {
                    Uri uri = result.getData().getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        // The picked image is scaled so its longer side is 1000 pixels before it
                        // goes into the crop view; a 4000x3000 photo is shown as 1000x750.
                        cropImageView.setImageBitmap(getResizedBitmap(bitmap, 1000));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(CameraActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                } else {
                    if (getFullScreenImage() == null) {
                        Toast.makeText(CameraActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        cropImageView.setImageBitmap(getResizedBitmap(getFullScreenImage(), 1000));
                        // A capture that is wider than it is tall is turned a quarter turn, so it
                        // starts out in portrait shape. The check reads the unscaled file, not the
                        // resized copy.
                        if (getFullScreenImage().getHeight() < getFullScreenImage().getWidth())
                            cropImageView.rotateImage(90);
                    }

                }

            } else {
                Toast.makeText(CameraActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    });

    /**
     * Set as soon as pickImage runs, so the chooser opens only once even if both the check at the
     * end of onCreate and onPermissionsGranted reach it.
     */
    boolean startAccessingIntent=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(CameraActivity.this);
        setContentView(R.layout.activity_camera);
        startAccessingIntent=false;
        // The outcome arrives through onRequestPermissionsResult, which routes it to
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this,REQUEST_CAMERA,Manifest.permission.CAMERA)
                        .setRationale(getResources().getString(R.string.permission_ask))
                        .setPositiveButtonText(getResources().getString(R.string.ok))
                        .setNegativeButtonText(getResources().getString(R.string.cancel))
                        .build());

        TextView title = findViewById(R.id.title);
        title.setText("Camera");
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());


        cropImageView = findViewById(R.id.cropImageView);
        rotateBtn = findViewById(R.id.rotateBtn);
        progressBar = findViewById(R.id.progressBar);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);

            // The crop is shrunk so its longer side is 400 pixels before upload; a 1200x800 crop
            // becomes 400x266. A null crop ends the activity with nothing sent.
            Bitmap bitmap = getResizedBitmap(cropImageView.getCroppedImage(), 400);
            if (bitmap == null) {
                finish();
                return;
            }

            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            // Recognition runs on the cloud service, and its listeners are called back on the main
            // thread. Language identification and the hand-off to the translator happen only on
            // success.
            FirebaseVision.getInstance().getCloudDocumentTextRecognizer().processImage(image)
                    .addOnSuccessListener(documentText -> {
                        Toast.makeText(CameraActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CameraActivity.this, TranslatorActivity.class);
                        PremiumActivity.SHOW_AD = true;

                        // The whole recognized text is passed to language identification. On
                        // success its code is saved under FIRST_LANG_CODE, the text goes along as
                        // the text1 extra, and this screen closes with finish, so the SHOW_AD
                        // value set here is kept.
                        FirebaseNaturalLanguage.getInstance().getLanguageIdentification().identifyLanguage(documentText.getText())
                                .addOnSuccessListener(languageCode -> {
                                    MyApplication.getInstance().isRewardedAdShowed = false;
                                    MyApplication.getInstance().isRewardedAdViewed = false;
                                    FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, languageCode);
                                    intent.putExtra("text1", documentText.getText());
                                    intent.putExtra("taal", "1");
                                    PremiumActivity.SHOW_AD = true;
                                    startActivity(intent);
                                    finish();
                                })
                                .addOnFailureListener(e -> {
                                    Log.e(TAG, "Error translate: " + e.getMessage());
                                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                });
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error translate: " + e.getMessage());
                        Toast.makeText(CameraActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    });

        });

        rotateBtn.setOnClickListener(v -> {
            cropImageView.rotateImage(90);
        });

        // Covers the case where the permission was already held when the screen opened; the flag
        // keeps this from repeating a launch already made by onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) && !startAccessingIntent)
            pickImage();


    }

    /**
     * Scales image so its longer side equals maxSize and keeps the aspect ratio; smaller images
     * are scaled up. For 4000x3000 and 1000 the ratio is 1.33, giving 1000x750. A square or
     * portrait image takes the else branch, so 3000x4000 gives 750x1000. A null image returns
     * null.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null)
            return null;
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        }

    @Override
    public void onBackPressed() {
        // Every exit through here clears SHOW_AD. Only the successful scan path, which calls
        // finish directly, leaves it set to true.
        PremiumActivity.SHOW_AD=false;
        finish();
        super.onBackPressed();
    }

    /**
     * Decodes the file at currentPhotoPath through the content resolver. It returns null when the
     * file can't be read, and the caller treats null as no image.
     */
    private Bitmap getFullScreenImage() {
        File imgFile = new File(currentPhotoPath);

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imgFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void pickImage() {

        startAccessingIntent=true;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");

        Intent chooserIntent = null;

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The chooser is offered only when some app handles image capture. Without one, the
        // activity closes and the gallery is not offered either.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                onBackPressed();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority must match a FileProvider declared in the manifest. The content
                // Uri lets the camera app write into this app's private pictures folder.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);

                takePhotoIntent.putExtra("return-data", true);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Each camera app and each gallery app gets its own copy of its intent, with
                // camera entries added first.
                intentList = addIntentsToList(this, intentList, takePhotoIntent);

                intentList = addIntentsToList(this, intentList, pickIntent);

                if (intentList.size() > 0) {
                    // The last entry becomes the chooser's main intent, and the rest are passed as
                    // extra initial entries. When a gallery app exists, that last entry is a
                    // gallery app.
                    chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), getResources().getString(R.string.choose_image_from));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                }
                fileResultLauncher.launch(chooserIntent);


            }

        } else
            finish();


    }

    /**
     * Appends one copy of intent for each activity that can handle it, each pinned to that
     * activity's package. It returns the same list it was given.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder, named from the current time
     * plus a random part added by createTempFile, and records its path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Skips the call when the chooser has already been opened from onCreate.
        if(startAccessingIntent)
            return;

        if (requestCode == REQUEST_CAMERA) {
            pickImage();

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any refused permission closes the screen through the same exit as the back button.
        onBackPressed();
    }
}
