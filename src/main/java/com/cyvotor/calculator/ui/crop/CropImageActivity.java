/*
 * Loads the image at the intent's data URI, turns it upright by its EXIF orientation and shows it
 * under a CropMaskView. Done maps the mask's box from view to image pixels, crops the shown
 * bitmap, writes it as JPEG at quality 90 to the EXTRA_OUTPUT URI and returns RESULT_OK with that
 * URI; Cancel just finishes. Any failure in loading or saving ends the screen with
 * CropHelper.RESULT_ERROR and the exception.
 */
package com.cyvotor.calculator.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.widget.CropMaskView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: the picked image, upright, under a crop box; Done writes the boxed part as a
 * JPEG to the output URI.
 */
public class CropImageActivity extends BaseActivity {
    /**
     * The decoded bitmap with its rotation; saveCrop reads its rotated size.
     */
    private RotatedBitmap image;
    private ImageView imageView;
    private CropMaskView maskView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        imageView = findViewById(R.id.iv_crop_image);
        maskView = findViewById(R.id.crop_mask);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_crop_done).setOnClickListener(v -> saveCrop());
        try {
            image = load(getIntent().getData());
            // The view shows a copy turned by the image's matrix with filtering, and saveCrop
            // crops that upright copy rather than the decoded bitmap.
            imageView.setImageBitmap(Bitmap.createBitmap(image.getBitmap(), 0, 0,
                    image.getBitmap().getWidth(), image.getBitmap().getHeight(), image.getMatrix(), true));
        } catch (Exception e) {
            fail(e);
        }
    }

    private RotatedBitmap load(Uri source) throws Exception {
        int rotation = 0;
        // EXIF from a stream needs API 24; older systems show the image as stored
        if (android.os.Build.VERSION.SDK_INT >= 24) try (InputStream in = getContentResolver().openInputStream(source)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are read, and every other EXIF value counts as 0.
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        }
        // The stream is opened a second time because reading EXIF consumed the first one.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode.
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            return new RotatedBitmap(bitmap, rotation);
        }
    }

    /**
     * The image fills the view (fitXY), so the box maps to the image by the two scales.
     */
    private void saveCrop() {
        try {
            RectF box = maskView.getCropRegion();
            // A 4000x3000 upright image in a 1000x750 view gives scale 4 both ways, so a box at
            // (100, 50) of size 200x100 crops at (400, 200) with size 800x400.
            float scaleX = image.getRotatedWidth() / (float) imageView.getWidth();
            float scaleY = image.getRotatedHeight() / (float) imageView.getHeight();
            Bitmap upright = ((android.graphics.drawable.BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Coordinates are truncated to whole pixels, and a box reaching past the bitmap makes
            // createBitmap throw, which ends in fail.
            Bitmap cropped = Bitmap.createBitmap(upright, (int) (box.left * scaleX), (int) (box.top * scaleY),
                    (int) (box.width() * scaleX), (int) (box.height() * scaleY));
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The stream is closed even if compression throws.
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The output URI goes both as the result data and under EXTRA_OUTPUT.
            setResult(RESULT_OK, new Intent().setData(output).putExtra(MediaStore.EXTRA_OUTPUT, output));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        // The exception travels as a Serializable extra.
        setResult(CropHelper.RESULT_ERROR, new Intent().putExtra("error", e));
        finish();
    }
}
