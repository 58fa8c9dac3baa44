/*
 * Bitmap and file helpers for ImagePicker: EXIF rotation, decode sample size, rotation,
 * size-limited JPEG re-encoding and file copying. compressImage ties them together: it decodes
 * only the bounds, picks a sample size, decodes, rotates by ImagePicker.rotation and lowers JPEG
 * quality until the output fits.
 */
package com.zaldalor.picturepick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageUtils {

    /**
     * Maps the EXIF orientation tag to degrees; an unreadable file, a missing tag or any other
     * orientation value, such as a mirrored one, gives 0.
     */
    public static int getExifRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface == null) return 0;
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (orientation != -1) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. Example: 4000x3000 with a 500x500
     * limit gives round(6.0)=6 and round(8.0)=8, so 6; 600x600 gives round(1.2)=1, meaning no
     * subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns a rotated copy and recycles the input; if the copy cannot be made for lack of
     * memory, the input comes back unrotated, so callers must keep only the returned bitmap.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 生成新的Bitmap
        Bitmap resizedBitmap;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            resizedBitmap = null;
        }
        if (resizedBitmap == null) {
            resizedBitmap = bitmap;
        }
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    public static void compressImage(String srcPath, File targetFile, int maxWidth, int maxHeight, int maxSizeKb) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // This first pass fills only the dimensions, so the sample size is chosen without loading
        // the full image.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inSampleSize = calculateInSampleSize(newOpts, maxWidth, maxHeight);

        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // An undecodable source leaves targetFile untouched.
        if (bitmap == null) return;
        // The angle comes from ImagePicker.rotation, so handleResult must set it for this image
        // before the call.
        int angle = ImagePicker.rotation;
        if (angle != 0) {
            bitmap = rotateBitmap(angle, bitmap);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality drops by 5 from 100 while the output is over maxSizeKb whole kilobytes, stopping
        // at 50. With a 500 KB limit, 520 KB at 100 leads to a retry at 95, while 500.9 KB counts
        // as 500 and stops. At most ten re-encodes happen, and the result may still exceed the
        // limit.
        int quality = 100;
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片大于maxSizeKb，继续降低质量，最低到50
        while (baos.toByteArray().length / 1024 > maxSizeKb && quality > 50) {
            // 重置baos即清空baos
            baos.reset();
            // 每次都减少5
            quality -= 5;
            // 这里压缩quality%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The image is fully in memory by now, so srcPath and targetFile may be the same file, as
        // in every call from ImagePicker; write errors are only logged.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            fos.write(baos.toByteArray());
            fos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst in one channel transfer, logging and rethrowing failures; the finally
     * block closes whichever channels were opened.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (outChannel != null)
                outChannel.close();
            if (inChannel != null)
                inChannel.close();
        }
    }


}
