package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.bririzo.merp.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF orientation of a photo and turns the decoded bitmap upright.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * The rotation of a photo stored in a file, read from the URI's path. 0 when unknown.
     */
    public static int getRotateBitmapAngle(Uri uri) {
        String path = uri.getPath();
        if (path == null) return 0;
        try {
            return toAngle(new ExifInterface(path));
        } catch (IOException e) {
            Logger.e(TAG, "Unable to read the orientation of " + path, e);
            return 0;
        }
    }

    /**
     * The rotation of a photo read through the content resolver. 0 when unknown.
     */
    public static int getRotateBitmapAngle(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) return 0;
            return toAngle(new ExifInterface(stream));
        } catch (IOException e) {
            Logger.e(TAG, "Unable to read the orientation of " + uri, e);
            return 0;
        }
    }

    private static int toAngle(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
