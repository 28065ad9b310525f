/*
 * Starts the gallery picker and CropImageActivity from a fragment, so both results come back to
 * that fragment's onActivityResult under the request codes defined here.
 */
package com.cyvotor.calculator.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Picking an image from the gallery and cropping it, each answered to the fragment's
 * onActivityResult (REQUEST_PICK, REQUEST_CROP; a failed crop returns RESULT_ERROR).
 */
public class CropHelper {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    /**
     * A result code distinct from RESULT_OK and RESULT_CANCELED, so a failed crop can be told
     * apart; CropImageActivity puts the exception under the extra "error".
     */
    public static final int RESULT_ERROR = 404;

    public static void pickImage(Activity activity, Fragment fragment) {
        // The picked image's URI comes back as the result's data.
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    /**
     * Builds the request only; nothing starts until start is called.
     */
    public static Request crop(Uri source, Uri output) {
        return new Request(source, output);
    }

    public static class Request {
        private final Uri source;
        private final Uri output;

        Request(Uri source, Uri output) {
            this.source = source;
            this.output = output;
        }

        public void start(Activity activity, Fragment fragment) {
            // CropImageActivity reads the source from the intent data and the output from
            // EXTRA_OUTPUT.
            fragment.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .setData(source).putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CROP);
        }
    }
}
