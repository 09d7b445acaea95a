/*
 * Starts a camera or gallery request through the given Activity, then decodes the returned picture
 * into a downsampled Bitmap turned upright by its EXIF orientation. Each gallery request, and each
 * camera request when storage is mounted and the directory exists, points EXTRA_OUTPUT at a new
 * timestamped file under external storage and keeps its URI in temporary_photo_uri. The decode
 * methods read that URI, so they must run on the same instance after the matching request, once
 * the activity gets its result under PICTURE_FROM_CAMERA or PICTURE_FROM_MEDIA. Load failures are
 * shown as Toasts and yield a null Bitmap rather than being thrown.
 */
package pl.quanenex.kubus1.generator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoRetriever {
	public static final int PICTURE_FROM_CAMERA = 101;
	public static final int PICTURE_FROM_MEDIA = 102;
	/**
	 * Appended to the external storage root to form the folder for temporary pictures.
	 */
	private static final String DIRECTORY = "/Android/data/pl.quanenex.kubus1/data";

	/**
	 * Replaced by every mkTemporaryUri call and null on a new instance; camera decoding then hits
	 * a NullPointerException, which its catch turns into a Toast and a null result.
	 */
	private Uri temporary_photo_uri;
	private String img_name;
	private String img_directory;

	private Activity activity;

	public PhotoRetriever(Activity anActivity) {
		activity = anActivity;
	}

	/** Captures a photo from ACTION_IMAGE_CAPTURE */
	public void getPictureFromCamera(boolean _crop, int _outputX, int _outputY) {

		System.gc();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// When storage is not mounted or the directory cannot be made, the intent goes without an
		// output file and temporary_photo_uri keeps its earlier value.
		if (mediaIsMounted()) {
			File directory_for_photos = new File(	Environment.getExternalStorageDirectory() + DIRECTORY);
			if (mkDirForPhotosIfNotExists(directory_for_photos)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mkTemporaryUri());
			}
		}

		if (_crop) {
			intent.putExtra("crop", "true");
		}

		intent.putExtra("outputX", _outputX);
		intent.putExtra("outputY", _outputY);

		activity.startActivityForResult(intent, PICTURE_FROM_CAMERA);
	}

	/**
	 * Only MEDIA_MOUNTED counts as usable; read-only and every other state show a Toast and return
	 * false.
	 */
	private boolean mediaIsMounted() {
		String r = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(r)) {
			String error = "SD write fail";
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(r)) {
				error = "SD read fail";
			}
			Toast.makeText(activity.getApplicationContext(), error,	Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An existing path counts as success; a failing or throwing mkdirs shows a Toast and returns
	 * false.
	 */
	private boolean mkDirForPhotosIfNotExists(File file) {

		if (!file.exists()) {
			try {
				if (file.mkdirs()) {
					return true;
				}
			} catch (Exception e) {
			}

			Toast.makeText(activity.getApplicationContext(), "Directory fail",	Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	private Uri mkTemporaryUri() {
		// The millisecond timestamp gives each request its own file, and overwriting
		// temporary_photo_uri means a later request replaces the file an earlier decode would
		// read.
		img_name = "pic-" + System.currentTimeMillis() + ".jpg";
		img_directory =  Environment.getExternalStorageDirectory() + DIRECTORY + File.separator + img_name;

		mkDirForPhotosIfNotExists(new File(	Environment.getExternalStorageDirectory() + DIRECTORY));
		File file = new File(img_directory);
		try {
			// A failure here is only printed; the URI is still returned and stored.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		temporary_photo_uri = Uri.fromFile(file);
		return temporary_photo_uri;
	}

	/** Fetches pictures from library */
	public void getPictureFromStorage(boolean _crop, int _outputX, int _outputY) {
		Intent intent = new Intent();

		intent.setType("image/*");

		if (_crop) {
			intent.putExtra("crop", "true");
		}

		intent.putExtra("outputX", _outputX);
		intent.putExtra("outputY", _outputY);
		intent.putExtra("return-data", false);

		// The gallery request also gets a temporary file, which the library decode uses when the
		// picker returns no data URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mkTemporaryUri());

		// CATEGORY_OPENABLE asks for content that can be opened as a stream, which
		// getBitmapFromLibraryData needs for openInputStream.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		activity.startActivityForResult(intent, PICTURE_FROM_MEDIA);
	}

	public Bitmap getBitmapFromCameraData(Intent data) {
		Bitmap bitmap = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The data intent is not read; the picture comes from the file the camera wrote to the
			// temporary URI.
			options.inSampleSize = 3;
			bitmap = BitmapFactory.decodeFile(temporary_photo_uri.getPath(),
					options);

			bitmap = rotateBitmapIfNeeded(bitmap, temporary_photo_uri.getPath());

		} catch (Exception e) {
			Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}

		return bitmap;
	}

	public Bitmap getBitmapFromLibraryData(Intent data) {
		Bitmap bitmap = null;

		InputStream bitmap_stream;
		Uri library_image_uri;

		try {
			// A picker that returns no data URI falls back on the temporary file made by
			// getPictureFromStorage.
			if (data.getData() == null) {
				library_image_uri = temporary_photo_uri;
			} else {
				library_image_uri = data.getData();
			}

			bitmap_stream =	activity.getContentResolver().openInputStream(library_image_uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first try uses sample size 2; an OutOfMemoryError retries below with 3 for a
			// smaller bitmap.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(bitmap_stream, null, options);
			bitmap_stream.close();

			bitmap = rotateBitmapIfNeeded(bitmap, getPickedPicturePath(library_image_uri));

		} catch (Exception e) {
			Toast.makeText(activity, "Failed to load",	Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (OutOfMemoryError ooME) {
			bitmap_stream = null;

			if (data.getData() == null) {
				library_image_uri = temporary_photo_uri;
			} else {
				library_image_uri = data.getData();
			}

			try {
				bitmap_stream = activity.getContentResolver().openInputStream(library_image_uri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			bitmap = BitmapFactory.decodeStream(bitmap_stream, null, options);

			bitmap = rotateBitmapIfNeeded(bitmap, getPickedPicturePath(library_image_uri));
		}
		return bitmap;
	}

	/**
	 * The picked picture's file, whose EXIF tells its orientation: its file in the media store, or
	 * the URI's own path.
	 */
	private String getPickedPicturePath(Uri uri) throws IllegalArgumentException {
		String path = null;
		try {
			path = getRealPathFromURI(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A media store path is preferred; otherwise the URI's own path is used, for example a
		// file URI from mkTemporaryUri.
		return path != null ? path : uri.getPath();
	}

	private Bitmap fitImageNoMargin(Bitmap bitmapOrg, int targetWidth, int targetHeight) {

		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight,	Config.ARGB_8888);
		RectF rectf = new RectF(0, 0, targetWidth, targetHeight);

		Canvas c = new Canvas(bmp);
		Path path = new Path();
		path.addRect(rectf, Path.Direction.CW);
		c.clipPath(path);

		c.drawBitmap(bitmapOrg, new Rect(0, 0, bitmapOrg.getWidth(),bitmapOrg.getHeight()), new Rect(0, 0, targetWidth,	targetHeight), paint);

		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);

		return Bitmap.createBitmap(bmp, 0, 0, targetWidth, targetHeight,matrix, true);
	}

	/**
	 * A missing or empty tag, or an IOException, returns the bitmap unchanged; a non-numeric tag
	 * throws NumberFormatException out to the caller's catch.
	 */
	private Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String image_path) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(image_path);

			String tag_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			if (!(tag_orientation == null || tag_orientation.equals(""))) {
				// Value 8 rotates by 270 degrees, 3 by 180, and any other value of 6 or more by 90.
				// Other values below 6 are left unrotated.
				if (Integer.parseInt(tag_orientation) >= 6 || Integer.parseInt(tag_orientation) == 3) {
					Matrix matrix = new Matrix();
					if (Integer.parseInt(tag_orientation) == 8) {
						matrix.postRotate(270);
					} else if (Integer.parseInt(tag_orientation) == 3) {
						matrix.postRotate(180);
					} else {
						matrix.postRotate(90);
					}
					// Rotating by 90 or 270 swaps the sides: an 800x600 bitmap comes back 600x800.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the DATA column of the first row, or null when there is no cursor, no rows, no such
	 * column, or reading the string throws; managedQuery ties the cursor to the activity's
	 * lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri)
			throws IllegalArgumentException, FileNotFoundException {
		String value = null;

		String[] proj = { MediaStore.Images.Media.DATA };

		@SuppressWarnings("deprecation")
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
				null);
		// -1 doubles as the marker for a null cursor, so the one check below covers both cases.
		int column_index = cursor == null ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);

		if (!(cursor == null || cursor.getCount() <= 0 || column_index == -1)) {
			cursor.moveToFirst();

			try {
				value = cursor.getString(column_index);
			} catch (Exception ex) {

			}
		}

		return value;
	}
}
