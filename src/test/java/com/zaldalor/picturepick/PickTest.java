/*
 * Tests the picture pick flow end to end under Robolectric. A Bridge call posts a start of
 * PickActivity, startPicker launches it, and answer() plays the camera, gallery or crop app by
 * feeding results back to the picker. Each test then reads the scripts' callback through
 * ScriptLines and, on success, decodes the base64 JPEG it carries to check its size. Pictures come
 * from writeJpeg with a fixed random seed and an EXIF orientation, so rotation handling can be
 * checked. setUp clears FileProvider's cache and grants the camera and storage permissions before
 * each test.
 */
package com.zaldalor.picturepick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ScriptLines;
import org.cocos2dx.javascript.bridge.Bridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

/** Job 6: Bridge → PickConfig → PickActivity → ImagePicker → ImageUtils → the scripts' 'imagePicker'. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickTest {

    private AppActivity app;
    private Application application;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the process; each test here has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection opens it and the map is cleared in place.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = Robolectric.setupActivity(AppActivity.class);
        application = app.getApplication();
        // Granting both permissions up front lets the picker go straight to camera or gallery; the
        // permission test later denies one to reach the refusal path.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs what Bridge posted and starts the PickActivity that it asked for. */
    private Activity startPicker() {
        // The start of the picker is posted to the main looper, so it must be idled before the
        // started intent can be read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PickActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the picker has already sent its first request
        // when it is returned.
        return Robolectric.buildActivity(PickActivity.class, intent).setup().get();
    }

    /** The other app (camera, gallery, crop) answers the picker's last request. */
    private Intent answer(Activity picker, int resultCode, Intent data) {
        // getNextStartedActivityForResult consumes the request, so each call answers the next one
        // in order: camera or gallery first, then crop.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(request, resultCode, data);
        return request;
    }

    /** The JPEG that the scripts received in base64. */
    private static Bitmap receivedImage() {
        // Only the first script line is read, so a test calling this must have produced no earlier
        // line.
        String line = ScriptLines.all().get(0);
        String prefix = "window['Bridge']['callback']('imagePicker',[true,'','";
        assertTrue(line, line.startsWith(prefix));
        // Everything after the success prefix with its empty message is decoded as base64.
        byte[] jpeg = Base64.decode(line.substring(prefix.length()), Base64.DEFAULT);
        // 0xFF is the first byte of any JPEG, so this checks the payload before decoding it.
        assertEquals((byte) 0xFF, jpeg[0]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void writeJpeg(File file, int width, int height, int orientation) throws IOException {
        // Seeded random colours make a JPEG that is large and the same on every run, which the 300
        // KB check in the last test relies on.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation goes into the saved file's EXIF, since the bitmap itself carries none.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Test
    public void cameraPictureIsCroppedCompressedAndSentToScripts() throws IOException {
        // requestPicture(true) leads straight to the camera and false to the gallery, with no
        // choice dialog.
        Bridge.requestPicture(true);
        Activity picker = startPicker();
        Intent camera = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to ImagePicker.photoFileName under the provider's pictures root, which
        // is why the test puts its JPEG at that name in ImagePicker.cacheDir.
        assertEquals("content://com.example.avalon.fileprovider/pictures/" + ImagePicker.photoFileName, output.toString());

        // A 1200 by 900 picture tagged with a 90 degree turn stands up as 900 by 1200; the 300 by
        // 400 result below keeps that 3 to 4 shape.
        writeJpeg(new File(ImagePicker.cacheDir, ImagePicker.photoFileName), 1200, 900, ExifInterface.ORIENTATION_ROTATE_90);
        // The first answer is the camera's, which makes the picker ask for a crop; the second
        // answers that crop.
        answer(picker, Activity.RESULT_OK, null);
        Intent crop = answer(picker, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        Bitmap received = receivedImage();
        assertEquals(300, received.getWidth());
        assertEquals(400, received.getHeight());
        // Once the callback is sent the picker finishes itself.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void galleryPictureIsCopiedCroppedAndSentToScripts() throws IOException {
        // The chosen file lies in the files folder, apart from the picker's cache, so the check
        // below shows it was copied into the cache.
        File chosen = new File(application.getFilesDir(), "chosen.jpg");
        writeJpeg(chosen, 200, 100, ExifInterface.ORIENTATION_NORMAL);
        Bridge.requestPicture(false);
        Activity picker = startPicker();
        answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(new File(ImagePicker.cacheDir, ImagePicker.photoFileName).exists());
        // Answering the crop sends the picture; with a normal orientation it comes back at its own
        // 200 by 100, neither turned nor scaled.
        answer(picker, Activity.RESULT_OK, null);

        Bitmap received = receivedImage();
        assertEquals(200, received.getWidth());
        assertEquals(100, received.getHeight());
    }

    @Test
    public void dialogLeadsToCameraOrGalleryAndDismissingItFails() {
        // fetchPicturesFromAlbum shows a dialog offering camera and gallery instead of choosing
        // one itself.
        Bridge.fetchPicturesFromAlbum();
        Activity picker = startPicker();
        ShadowDialog.getLatestDialog().findViewById(R.id.camoral).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());

        Bridge.fetchPicturesFromAlbum();
        picker = startPicker();
        // Each round starts a new picker and reads the newest dialog, so earlier dialogs do not
        // matter.
        ShadowDialog.getLatestDialog().findViewById(R.id.images).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
        // Opening camera or gallery sends nothing to the scripts until a result comes back.
        assertTrue(ScriptLines.all().isEmpty());

        Bridge.fetchPicturesFromAlbum();
        picker = startPicker();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing the dialog without a choice gives the failure callback once the looper has
        // run the dismiss handling.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("window['Bridge']['callback']('imagePicker',[false,'", ScriptLines.all().get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cancelAndRefusedPermissionGiveTheErrorCallback() {
        Bridge.requestPicture(true);
        Activity picker = startPicker();
        // A cancelled camera ends the flow with the failure callback.
        answer(picker, Activity.RESULT_CANCELED, null);
        assertEquals("window['Bridge']['callback']('imagePicker',[false,'", ScriptLines.all().get(0));
        assertTrue(picker.isFinishing());

        // With storage denied, the gallery path asks for that permission first.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bridge.requestPicture(false);
        picker = startPicker();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        // Answering request 1001 with no granted results makes the picker send the permission
        // error, which follows the cancel's line, and finish.
        picker.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals("window['Bridge']['callback']('imagePicker',[false,'权限不足，请授权后重试", ScriptLines.all().get(1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void undecodablePictureGivesTheErrorCallback() throws IOException {
        Bridge.requestPicture(true);
        Activity picker = startPicker();
        // Text bytes under the photo name make decoding fail after both the camera and crop
        // answers.
        File photo = new File(ImagePicker.cacheDir, ImagePicker.photoFileName);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("not a picture".getBytes());
        }
        answer(picker, Activity.RESULT_OK, null);
        answer(picker, Activity.RESULT_OK, null);
        assertEquals("window['Bridge']['callback']('imagePicker',[false,'读取图片失败", ScriptLines.all().get(0));
    }

    @Test
    public void compressBoundsSizeAndFollowsRotation() throws IOException {
        File source = new File(application.getFilesDir(), "big.jpg");
        writeJpeg(source, 2000, 1500, ExifInterface.ORIENTATION_ROTATE_270);
        // The noise picture is over 300 KB, so compressImage has to shrink the file to meet its
        // 300 KB limit.
        assertTrue(source.length() > 300 * 1024);
        // The EXIF rotation is stored in ImagePicker.rotation before compressing, and the 750 by
        // 1000 result shows it was applied.
        ImagePicker.rotation = ImageUtils.getExifRotation(source.getPath());
        assertEquals(270, ImagePicker.rotation);

        File target = new File(application.getFilesDir(), "small.jpg");
        // Worked numbers: 2000 by 1500 turned by 270 degrees is 1500 by 2000, and fitting that
        // into 1000 by 1000 scales by a half to 750 by 1000.
        ImageUtils.compressImage(source.getPath(), target, 1000, 1000, 300);
        assertTrue(target.length() <= 300 * 1024);
        Bitmap result = BitmapFactory.decodeFile(target.getPath());
        assertNotNull(result);
        assertEquals(750, result.getWidth());
        assertEquals(1000, result.getHeight());
    }
}
