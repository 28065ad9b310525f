/*
 * Keeps a picture-take allowance in shared preferences under one key, which reads as 2 when
 * nothing is stored. consumeTakePicture spends one and grantTakePictures adds two; each stores the
 * new value and returns it.
 */
package com.cyvotor.calculator.ad;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;

public class TakePictureCounter {
    public static int getTakePictureCount() {
        return SharedPrefUtil.getInt("KEY_TAKE_PICTURE_COUNT", 2);
    }

    public static int consumeTakePicture() {
        int count = SharedPrefUtil.getInt("KEY_TAKE_PICTURE_COUNT", 2);
        // Clamped at zero: a stored 0 gives -1 here, so 0 is written back and returned.
        int left = count - 1;
        if (left < 0)
            left = 0;
        SharedPrefUtil.setInt("KEY_TAKE_PICTURE_COUNT", left);
        return left;
    }
    public static int grantTakePictures() {
        int count = SharedPrefUtil.getInt("KEY_TAKE_PICTURE_COUNT", 2);
        // There is no upper cap. On a fresh install, 2 + 2 stores and returns 4.
        int grant = count + 2;
        SharedPrefUtil.setInt("KEY_TAKE_PICTURE_COUNT", grant);
        return grant;
    }
}
