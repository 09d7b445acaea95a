/*
 * Saves Bitmaps to files and decodes downloaded image bytes into Bitmaps, building on
 * FileLoaderManager. When saving, the type that getFileType derives from the file name picks PNG
 * or JPEG. For smaller decodes, a bounds-only pass reads the image size, and calculateInSampleSize
 * turns it and the requested size into a subsampling factor.
 */
package pl.tallatix.ads_library.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoaderManager extends FileLoaderManager {
	/**
	 * inSampleSize of 2 decodes half the width and height, a quarter of the pixels; values below 1
	 * act as 1.
	 */
	protected static BitmapFactory.Options getSmallBitmapOptions(int image_scale) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = image_scale;
		
		return options;
	}
	/**
	 * Only the exact lowercase "png" selects PNG; null and every other type, e.g. "PNG" or "gif",
	 * fall back to JPEG.
	 */
	protected static Bitmap.CompressFormat chooseCompressFormatForImage(String image_type) {
		Bitmap.CompressFormat format;
		
		if(image_type == null) {
			format = Bitmap.CompressFormat.JPEG;
		} else if(image_type.equals("png")) {
			format = Bitmap.CompressFormat.PNG;
		} else {
			format = Bitmap.CompressFormat.JPEG;
		}
		
		return format;
	}
	public static boolean saveFileToPath(Bitmap bitmap, File f) {
		if(mkDirFileIfNotExists(f) == false) return false;
		
		boolean state;
		
		String file_type;
		String file_name = f.getName();
		if(file_name != null) {
			file_type = getFileType(file_name);
			state = insertBitmapToPath(bitmap, f, file_type);
		} else {
			state = false;
		}
		
		return state;
	}
	/**
	 * Returns the result of compress, or false when the directory can't be made or the file can't
	 * be opened or written.
	 */
	protected static boolean insertBitmapToPath(Bitmap b, File file, String file_type) {
		if(mkDirFileIfNotExists(file) == false) return false;
		
		boolean state = true;
		try {
			OutputStream fOut = new FileOutputStream(file);
			
			Bitmap.CompressFormat format = chooseCompressFormatForImage(file_type);
			
			// Quality 100 is the highest JPEG quality; PNG is lossless and ignores it.
			state = b.compress(format, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			state = false;
		} catch (IOException e) {
			e.printStackTrace();
			state = false;
		}
		
		return state;
	}
	private static int getScaleForSmallImage(File f, int req_width, int req_height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read: outWidth and outHeight are filled and no pixels are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(f.toString(), options);

		return calculateInSampleSize(options.outWidth, options.outHeight, req_width, req_height);
	}
	private static int getScaleForSmallImage(InputStream is, int req_width, int req_height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, options);

		return calculateInSampleSize(options.outWidth, options.outHeight, req_width, req_height);
	}
	
	/**
	 * Example: a 1000x800 image for 300x200 gives heightRatio 4 and widthRatio 3, so 3. A zero
	 * request, or an image not larger on both sides, gives 1.
	 */
	protected static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		
		Log.i("image", "width:"+reqWidth+", height:"+reqHeight);
		Log.i("image real", "width:"+width+", height:"+height);

		if (reqHeight != 0 && reqWidth != 0 && height > reqHeight && width > reqWidth) {
			int heightRatio = (int) ((float) height / reqHeight);
			int widthRatio = (int) ((float) width / reqWidth);

			// Take the smaller ratio so neither side ends up below the requested size
			if (heightRatio > widthRatio) {
				inSampleSize = widthRatio;
			} else {
				inSampleSize = heightRatio;
			}
		}

		return inSampleSize;
	}
	/**
	 * Gives null when nothing was downloaded; null options decode at full size.
	 */
	public static Bitmap downloadBitmapByByteArray(String file_path, BitmapFactory.Options options) {
		byte[] data = downloadByteArray(file_path);
		
		Bitmap bm;
		if(data == null) {
			bm = null;
		}else if(options != null) {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		
		return bm;
	}
}
