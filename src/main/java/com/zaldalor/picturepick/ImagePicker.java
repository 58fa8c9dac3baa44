/*
 * Runs the image pick flow for PickActivity: startPick reads PickConfig.pickMode and either shows
 * a choice dialog or goes straight to the camera or the gallery, and each of these may first ask
 * for a runtime permission. Results come back through handleResult. For a gallery pick it first
 * copies the image into the cache. It may then send the image to a crop screen, may compress it,
 * and finally hands the cache file to the callback. The steps share static state: startPick sets
 * cacheDir, photoFileName names the one cache file used through a pick, rotation carries the EXIF
 * angle into ImageUtils.compressImage, and authority is needed whenever a FileProvider Uri is
 * built.
 */
package com.zaldalor.picturepick;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ImagePicker {

    /**
     * Pick modes read from PickConfig.pickMode; they are a separate numbering from the request
     * codes in PickConfig, e.g. MODE_GALLERY here is 2 while the gallery request code there is 3.
     */
    public static final int MODE_DIALOG = 0;
    public static final int MODE_CAMERA = 1;
    public static final int MODE_GALLERY = 2;

    /**
     * FileProvider authority for content Uris on Android 7.0 and above, set through
     * PickConfig.setAuthority.
     */
    private static String authority;

    static void setAuthority(String auth) {
        ImagePicker.authority = auth;
    }

    /**
     * Name of the cache file for the current pick; handleResult and cropImage rebuild the file
     * from it, so it must stay the same between launching an intent and handling its result.
     */
    public static String photoFileName;
    public static String cacheDir;

    /**
     * EXIF rotation in degrees (0, 90, 180 or 270) of the last handled image, set in handleResult
     * and read by ImageUtils.compressImage.
     */
    public static int rotation = 0;

    static void startPick(Activity activity) {
        // Every later step builds its file under this directory, so startPick must run before
        // openCamera, openGallery, cropImage or handleResult; any mode value other than the three
        // cases starts nothing.
        cacheDir = activity.getExternalCacheDir().getPath();
        int mode = PickConfig.pickMode;
        switch (mode) {
            case MODE_DIALOG:
                showChooseDialog(activity);
                break;
            case MODE_CAMERA:
                openCamera(activity, false);
                break;
            case MODE_GALLERY:
                openGallery(activity, false);
        }
    }

    /**
     * Shows a two-button chooser; dismissing it without a choice reports an empty error and closes
     * the activity without a transition animation.
     */
    private static void showChooseDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_headchoose, null);
        builder.setView(root);
        final Dialog dialog = builder.show();
        final Button camera = root.findViewById(R.id.camoral);
        Button gallery = root.findViewById(R.id.images);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PickConfig.notifyError("");
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener is removed first so that closing the dialog for a choice
                // does not report an error and finish the activity before the camera opens.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                openCamera(activity, false);
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                openGallery(activity, false);
            }
        });
    }

    /**
     * isAfterRequest is true when called again from PickActivity.onRequestPermissionsResult with
     * request code 1002; a permission still missing then ends the pick with an error instead of
     * asking again, so the request cannot loop.
     */
    public static void openCamera(Activity activity, boolean isAfterRequest) {
        // The name is generated before the permission check, so the retry after a permission
        // request gets a fresh name as well.
        generatePhotoFileName();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (isAfterRequest) {
                PickConfig.notifyError("权限不足，请授权后重试");
                activity.finish();
            } else {
                // 相机权限申请码 1002
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        1002);
            }
            return;
        }
        // The camera writes the full-size photo straight into this cache file through
        // EXTRA_OUTPUT, which is why the camera result branch never reads the returned intent.
        File file = new File(cacheDir, photoFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7.0, file Uris cannot be handed to other apps, so a content Uri is used and
        // the camera app is granted read and write access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 通过FileProvider创建一个content类型的Uri
            Uri imageUri = FileProvider.getUriForFile(activity, ImagePicker.authority, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, PickConfig.MODE_CAMERA);
    }

    /**
     * Checks the storage permission with the same retry rule as openCamera, using request code
     * 1001; the cache file name is made only once permission is granted.
     */
    public static void openGallery(Activity activity, boolean isAfterRequest) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (isAfterRequest) {
                PickConfig.notifyError("权限不足，请授权后重试");
                activity.finish();
            } else {
                // 存储权限申请码 1001
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);
            }
            return;
        }
        generatePhotoFileName();
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        activity.startActivityForResult(pickIntent, PickConfig.MODE_GALLERY);
    }

    /**
     * Names the file after the current time in milliseconds, e.g. a time value of 1234567 gives
     * 1234567.JPEG.
     */
    static void generatePhotoFileName() {
        photoFileName = System.currentTimeMillis() + ".JPEG";
    }

    /**
     * On Android 7.0 and above the uri argument is not used: the cache file becomes both input and
     * output. Below that, the given uri is both. Both callers pass a Uri for that same cache file,
     * so the cropped image replaces it in place.
     */
    static void cropImage(Uri uri, Context context) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0以上要通过FileProvider将File转化为Uri
            File file = new File(cacheDir, photoFileName);
            //设置：照片的输出地址
            Uri outputUri = FileProvider.getUriForFile(context, authority, file);
            intent.setDataAndType(FileProvider.getUriForFile(context, authority, file), "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("crop", true);
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Aspect extras are sent only when both values are set; otherwise the ratio is left to the
        // crop app.
        if (PickConfig.aspectX != null && PickConfig.aspectY != null) {
            intent.putExtra("aspectX", PickConfig.aspectX);
            intent.putExtra("aspectY", PickConfig.aspectY);
        }
        ((Activity) context).startActivityForResult(intent, PickConfig.MODE_CROP);

    }

    /**
     * Dispatches on the PickConfig request code, and results other than RESULT_OK do nothing here.
     * A crop started from the gallery or camera branch comes back later as MODE_CROP and reaches
     * the callback from that branch.
     */
    static void handleResult(int requestCode, int resultCode, final Context context, Intent data, final FileCallback callback) {
        switch (requestCode) {
            case PickConfig.MODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath = FileUtilsKt.getPath(context, data.getData());
                    // Stored for compressImage, which turns the decoded bitmap by this angle
                    // before re-encoding it.
                    rotation = ImageUtils.getExifRotation(imagePath);
                    File file = new File(cacheDir, photoFileName);
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    // 先把选中的图片复制到缓存目录
                    try {
                        ImageUtils.copyFile(new File(imagePath), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        PickConfig.notifyError("读取图片失败");
                        ((Activity) context).finish();
                        return;
                    }
                    // Without cropping the cached copy is final: it is compressed in place when
                    // enabled and handed to the callback.
                    if (!PickConfig.cropEnabled) {
                        if (PickConfig.compressEnabled) {
                            ImageUtils.compressImage(file.getPath(), file, PickConfig.maxWidth, PickConfig.maxHeight, PickConfig.maxSizeKb);
                        }
                        callback.onSuccess(file);
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cropImage(FileProvider.getUriForFile(context, authority, file), context);
                    } else {
                        cropImage(Uri.fromFile(file), context);
                    }
                }
                break;
            case PickConfig.MODE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop app wrote over the cache file, so this path and file name the same
                    // image and compression overwrites it in place.
                    String imagePath = cacheDir + "/" + photoFileName;
                    File file = new File(cacheDir, photoFileName);
                    // Read again from the cropped file, replacing the angle stored by the gallery
                    // or camera step.
                    rotation = ImageUtils.getExifRotation(file.getPath());
                    if (PickConfig.compressEnabled) {
                        ImageUtils.compressImage(imagePath, file, PickConfig.maxWidth, PickConfig.maxHeight, PickConfig.maxSizeKb);
                    }
                    callback.onSuccess(file);
                }
                break;
            case PickConfig.MODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera already wrote this file through EXTRA_OUTPUT, so data is not
                    // used.
                    File file = new File(cacheDir, photoFileName);
                    rotation = ImageUtils.getExifRotation(file.getPath());
                    if (PickConfig.cropEnabled) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context, authority, file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        cropImage(uri, context);
                    } else {
                        if (PickConfig.compressEnabled) {
                            ImageUtils.compressImage(file.getPath(), file, PickConfig.maxWidth, PickConfig.maxHeight, PickConfig.maxSizeKb);
                        }
                        callback.onSuccess(file);
                    }
                }
                break;
        }
    }

    /**
     * Receives the finished cache file; PickActivity passes it to PickConfig.notifySuccess.
     */
    interface FileCallback {
        void onSuccess(File file);
    }

}
