/*
 * Holds the static settings and the single pending callback for picks. Each pick method stores the
 * caller's callback, starts PickActivity and records which mode ImagePicker.startPick should use.
 * The setters configure cropping, aspect ratio, compression limits and the FileProvider authority.
 * Being static, they apply to every later pick until changed. notifySuccess and notifyError
 * deliver to the callback and then clear it, so a pick reports at most once.
 */
package com.zaldalor.picturepick;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class PickConfig {

    /**
     * Only one pick can be pending; starting another replaces this callback.
     */
    private static PickCallback callback;

    public static void pickWithDialog(Activity act, PickCallback callback){
        PickConfig.callback = callback;
        act.startActivity(new Intent(act, PickActivity.class));
        PickConfig.pickMode = ImagePicker.MODE_DIALOG;
    }

    public static void pickFromGallery(Activity act, PickCallback callback){
        PickConfig.callback = callback;
        act.startActivity(new Intent(act, PickActivity.class));
        PickConfig.pickMode = ImagePicker.MODE_GALLERY;
    }

    public static void pickFromCamera(Activity act, PickCallback callback){
        PickConfig.callback = callback;
        act.startActivity(new Intent(act, PickActivity.class));
        PickConfig.pickMode = ImagePicker.MODE_CAMERA;
    }

    public static void setAuthority(String authority) {
        ImagePicker.setAuthority(authority);
    }

    /**
     * Holds an ImagePicker.MODE_* value; the constants below are request codes with a different
     * numbering.
     */
    static int pickMode;
    static final int MODE_CAMERA = 1;
    static final int MODE_CROP = 2;
    static final int MODE_GALLERY = 3;

    /**
     * Defaults of 500 by 500 pixels and 500 KB, used only when compression is enabled.
     */
    static int maxWidth = 500;
    static int maxHeight = 500;
    static int maxSizeKb = 500;
    static boolean cropEnabled = false;
    static boolean compressEnabled = false;
    /**
     * Both must be non-null for any aspect ratio to reach the crop screen.
     */
    static Integer aspectX, aspectY;

    /**
     * Clearing after delivery makes any later notify call for the same pick a no-op.
     */
    static void notifyError(String msg){
        if(callback != null){
            callback.onError(msg);
        }
        callback = null;
    }

    static void notifySuccess(File file){
        if(callback != null){
            callback.onSuccess(file);
        }
        callback = null;
    }

    public static void setCompressEnabled(boolean compress) {
        compressEnabled = compress;
    }

    /**
     * Width and height are in pixels; maxSizeKb is compared against the JPEG byte count divided by
     * 1024.
     */
    public static void setCompressSize(int maxWidth, int maxHeight, int maxSizeKb) {
        PickConfig.maxWidth = maxWidth;
        PickConfig.maxHeight = maxHeight;
        PickConfig.maxSizeKb = maxSizeKb;
    }

    public static void setCropEnabled(boolean crop) {
        cropEnabled = crop;
    }

    public static void setAspectRatio(Integer aspectX, Integer aspectY) {
        PickConfig.aspectX = aspectX;
        PickConfig.aspectY = aspectY;
    }

    public static void clearCallback() {
        callback = null;
    }
}
