/*
 * Hosts one pick: onCreate starts the flow, onActivityResult passes camera, gallery and crop
 * results to ImagePicker.handleResult, and onRequestPermissionsResult retries the pending
 * permission step once.
 */
package com.zaldalor.picturepick;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * 单独界面处理图片选择、拍摄、裁剪的逻辑
 */
public class PickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker.startPick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling any step, including the crop screen, ends the whole pick with an empty error
        // and no closing animation.
        if (resultCode == RESULT_CANCELED) {
            PickConfig.notifyError("");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        // Any other request code is ignored.
        if (requestCode == PickConfig.MODE_GALLERY || requestCode == PickConfig.MODE_CAMERA || requestCode == PickConfig.MODE_CROP) {
            ImagePicker.handleResult(requestCode, resultCode, this, data, new ImagePicker.FileCallback() {
                @Override
                public void onSuccess(File file) {
                    PickConfig.notifySuccess(file);
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retrying with isAfterRequest true makes a denied permission end the pick with an error
        // rather than prompt again.
        if (requestCode == 1001) {
            // retry ask for gallery permission
            ImagePicker.openGallery(this, true);
        } else if (requestCode == 1002) {
            // retry ask for camera permission
            ImagePicker.openCamera(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static callback so nothing is delivered after this screen is gone.
        PickConfig.clearCallback();
        super.onDestroy();
    }
}
