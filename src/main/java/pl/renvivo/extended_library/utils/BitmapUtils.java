package pl.renvivo.extended_library.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Scales the bitmap so that its longer side is targetSize, keeping its proportions; null when
	 * there is nothing to scale.
	 */
	public static Bitmap getRescaledBitmap(Bitmap bitmap, int targetSize) {
		if (bitmap == null || targetSize <= 0) {
			return null;
		}
		float scale = targetSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
		// E.g. 400x200 with targetSize 100 scales by 0.25 to 100x50; a 1000x2 bitmap gives height
		// 0.2, which rounds to 0 and is kept at 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
