package com.cyvotor.calculator.ocr;

import android.graphics.Bitmap;
import android.graphics.Matrix;

abstract class BitmapScaler implements Runnable {
	protected Bitmap bitmap;

	public BitmapScaler(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Only ever shrinks, in 0.1 steps and to 0.1 at least; a 2400 px wide image stops near scale
	 * 0.5, about 1200 px.
	 */
	protected Bitmap scaleBitmap() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 1.0f;
		// 逐步缩小，直到宽高都不超过1200像素
		while (scale > 0.15f && (Math.abs(width * scale)-1000 > 200
				|| Math.abs(height * scale)-1000 > 200)) {
			scale -= 0.1;
		}
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
