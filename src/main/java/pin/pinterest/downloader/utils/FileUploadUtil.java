/*
 * Serves a WebView file-chooser request. openFileChooser asks for camera and media permissions,
 * then starts a chooser that combines capture intents with an openable-content picker.
 * onActivityResults turns the chosen item into URIs for the stored callback. Photos, both captured
 * ones and single picked images, are decoded at screen size, rotated by their EXIF orientation and
 * saved as 70-quality JPEG to the path prepared by createCameraIntent. The three static fields
 * carry that callback and photo target between the two calls, and are cleared after each result.
 */
package pin.pinterest.downloader.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import app.launch.AppLaunchTracker;

import helper.BitmapHelper;
import common.Logger;
import w4.ScreenHelper;

public class FileUploadUtil {
    /**
     * The WebView callback waiting for a result. It is replaced by each new chooser request and
     * cleared after each answer.
     */
    public static ValueCallback<Object> filePathCallback;

    /**
     * The URI handed to the camera app and the matching file path. Both are set by
     * createCameraIntent and read when a photo or picked image is saved.
     */
    public static Uri cameraImageUri;
    public static String cameraImagePath;

    public static void onActivityResults(Activity activity, int resultCode, Intent intent) {
        // Without a pending callback there is nobody to answer, so the result is ignored and the
        // camera state is left as it is.
        if (filePathCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri[] results = null;
            try {
                // A null intent with a prepared camera URI is treated as a camera capture, because
                // the photo was written to EXTRA_OUTPUT instead of being returned in the intent.
                if (intent == null && cameraImageUri != null) {
                    try {
                        File photoFile = null;
                        if ("file".equals(cameraImageUri.getScheme())) {
                            photoFile = new File(cameraImageUri.getPath());
                        } else {
                            // A content URI's path is joined onto external storage. If that file
                            // does not exist, the saved camera path is used.
                            photoFile = new File(Environment.getExternalStorageDirectory(), cameraImageUri.getPath());
                        }
                        if (!photoFile.exists()) {
                            photoFile = new File(cameraImagePath);
                        }

                        final Bitmap bitmap = BitmapHelper.decodeSampledBitmap(cameraImageUri, ScreenHelper.getScreenWidth(), ScreenHelper.getScreenHeight());

                        String imagePath = cameraImagePath;
                        int exifRotation = 0;
                        try {
                            ExifInterface exif = new ExifInterface(imagePath);
                            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Only the three rotation tags map to angles, for example ROTATE_90
                            // gives 90. Every other orientation leaves 0.
                            switch (rotation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    exifRotation = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    exifRotation = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    exifRotation = 270;
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try (FileOutputStream out = new FileOutputStream(photoFile)) {
                            BitmapHelper.rotateBitmap(bitmap, exifRotation)
                                    .compress(Bitmap.CompressFormat.JPEG, 70, out);
                        }
                    } catch (Exception e) {
                        Logger.logError("bitmap compress error");
                    }
                    try {
                        // Checks that the captured URI can be opened. If it cannot, the request is
                        // answered with null and all state is cleared at once.
                        activity.getContentResolver().openFileDescriptor(cameraImageUri, "r").close();
                    } catch (Exception e) {
                        Logger.logException(e);

                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        cameraImageUri = null;
                        cameraImagePath = null;
                        return;
                    }
                    try {
                        // A single Uri is tried first. If the callback throws on it, the same URI
                        // is sent again as a one-element array.
                        filePathCallback.onReceiveValue(cameraImageUri);
                    } catch (Exception e) {
                        filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
                    }
                } else{
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Multiple selections arrive as clip data and become one URI each. A single
                    // selection arrives as the data string.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else if (dataString != null) {
                        Uri uri = Uri.parse(dataString);
                        String mimeType = activity.getContentResolver().getType(uri);

                        if (mimeType != null && mimeType.contains("image")) {
                            // A picked image is re-saved to the camera path, and that copy's URI
                            // is returned. If cameraImagePath is null, or decoding or writing
                            // fails, handleImage returns false and the original URI is sent.
                            if (handleImage(uri)) {
                                results = new Uri[]{cameraImageUri};
                            } else {
                                results = new Uri[]{uri};
                            }
                        } else {
                            results = new Uri[]{uri};
                        }
                    }

                    filePathCallback.onReceiveValue(results);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure above still answers the callback, with null, so the page's request
                // does not stay open.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else {
            // A cancelled or failed activity result answers with null.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;
        cameraImageUri = null;
        cameraImagePath = null;
    }

    /**
     * Returns true only when the image decoded and the compressed JPEG was written to
     * cameraImagePath.
     */
    public static boolean handleImage(Uri uri) {
        try {
            int newWidth = ScreenHelper.getScreenWidth();
            int newHeight = ScreenHelper.getScreenHeight();
            Bitmap bitmap = BitmapHelper.decodeSampledBitmap(uri, newWidth, newHeight);
            if (bitmap != null) {
                // Reading EXIF from a stream needs the InputStream constructor, available from API
                // 24. On older versions the image is saved without rotation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int exifRotation = 0;

                    InputStream stream = null;
                    try {
                        stream = AppLaunchTracker.getInstance().context.getContentResolver().openInputStream(uri);
                        ExifInterface exif = new ExifInterface(stream);
                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (rotation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                exifRotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                exifRotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                exifRotation = 270;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }

                        }
                    }
                    bitmap = BitmapHelper.rotateBitmap(bitmap, exifRotation);
                }

                try (FileOutputStream ostream = new FileOutputStream(cameraImagePath)) {
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The capture intents go in as initial intents shown next to the openable picker, which
     * openFileChooser adds as EXTRA_INTENT.
     */
    public static Intent createChooserIntent(Activity activity, Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.web_choose_upload));

        return chooser;
    }

    /**
     * Reserves a timestamp-named JPEG in the upload folder, creating the folder if needed, and
     * records its path and URI for the later result. From API 24 the URI comes from FileProvider
     * with the package name as authority, because plain file URIs cannot be shared with the camera
     * app there.
     */
    public static Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = FileUtil.getFileUploadPath();
        if (!externalDataDir.exists()) {
            externalDataDir.mkdirs();
        }
        File cameraDataFile = new File(externalDataDir, System.currentTimeMillis() + ".jpg");

        cameraImagePath = cameraDataFile.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(AppApplication.getAppContext(), AppApplication.getAppContext().getPackageName(), cameraDataFile);
        } else {
            cameraImageUri = Uri.fromFile(cameraDataFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return cameraIntent;
    }

    public static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    public static Intent createOpenableIntent(final String mimeType, final boolean allowMultiple) {
        Intent openableFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openableFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openableFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        openableFileIntent.setType(mimeType);
        return openableFileIntent;
    }

    public static void openFileChooser(final Activity activity, final ValueCallback<?> callback, final String acceptType, final WebChromeClient.FileChooserParams fileChooserParams) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Above API 32 the media read permissions replace the external storage write permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        PermissionUtil.requestPermission(activity, permissions, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                // A still-pending earlier callback is answered with null before the new one takes
                // its place.
                if (FileUploadUtil.filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = (ValueCallback<Object>) callback;
                String requestType = acceptType;
                if (TextUtils.isEmpty(requestType.trim())) {
                    requestType = "*/*";
                }

                List<Intent> intentList = new ArrayList<>();
                if (requestType.equals("*/*") || requestType.contains("image")) {
                    intentList.add(createCameraIntent());
                }
                if (requestType.equals("*/*") || requestType.contains("video")) {
                    intentList.add(createCamcorderIntent());
                }
                if (requestType.equals("*/*") || requestType.contains("audio")) {
                    intentList.add(createSoundRecorderIntent());
                }

                Intent chooserIntent = createChooserIntent(activity, intentList.toArray(new Intent[intentList.size()]));
                boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                chooserIntent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(TextUtils.isEmpty(requestType) ? "*/*" : requestType, allowMultiple));

                // Request code 2 is the code the result arrives with.
                activity.startActivityForResult(chooserIntent, 2);
            }
            @Override
            public void onDenied() {
                // A denied permission answers the callback with null, so the page's file request
                // ends without a selection.
                callback.onReceiveValue(null);
            }
        });
    }
}
