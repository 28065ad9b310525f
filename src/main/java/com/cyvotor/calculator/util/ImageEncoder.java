/*
 * Image helpers for sending pictures: Base64 JPEG encoding, a lookup of the newest gallery image,
 * rotation, and a header-only type check through BitmapFactory that pairs with isSupportedFormat.
 */
package com.cyvotor.calculator.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class ImageEncoder {
    /**
     * The bitmap as JPEG in Base64, without a data: prefix.
     */
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 of 100, and NO_WRAP keeps the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The id of the newest image of the gallery, or null.
     */
    public static String getLatestImageId(Context context) {
        // Sorting by DATE_ADDED in descending order puts the newest row first. The cursor closes
        // on every path, and a null cursor needs no close.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The bitmap turned by the degrees; the original is recycled.
     */
    public static Bitmap rotate(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same bitmap when nothing changes, as at 0 degrees;
        // recycling it then would leave the caller an unusable result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The image type of the content, as "image/png", read from the image itself; null when it is
     * no image.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated, and outMimeType is set when
        // the format is known.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        return options.outMimeType;
    }

    /**
     * A null type, which getPathFromUri returns for non-images, is not in the list, so the result
     * is false.
     */
    public static boolean isSupportedFormat(String type) {
        return Arrays.asList("image/jpeg", "image/png", "image/webp", "image/bmp").contains(type);
    }
}
