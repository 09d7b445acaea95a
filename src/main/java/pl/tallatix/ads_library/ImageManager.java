/*
 * Downloads images over HTTP and caches them as files named by the MD5 of the URL plus its
 * extension. image_manager_mode decides whether the files go in the app cache directory or in
 * root_for_sd. loadImageFromUrl starts an AsyncTask that runs downloadByteImageAndSave off the
 * main thread, which decodes from cache or downloads, saves and then decodes. The result goes to a
 * LoaderInterface on the main thread. A second path, MultipleImageDownloader, chains downloads
 * from imagesToDownload one after another. One shared instance comes from getInstance.
 */
package pl.tallatix.ads_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

public class ImageManager {
	
	/**
	 * Created lazily by getInstance with no locking.
	 */
	private static ImageManager instance;
	
	/**
	 * Becomes true only after the directory exists, so initialSDFolderIfNeeded retries mkdirs
	 * until then.
	 */
	private boolean SD_folder_exists = false;
	/**
	 * Chooses the directory used by getFileFromPath, imageExists and the save step of
	 * downloadByteImageAndSave.
	 */
	private int image_manager_mode = DOWNLOAD_CACHE;
	
	/**
	 * Computed once per instance from the external storage root plus DIRECTORY.
	 */
	public File root_for_sd = new File(Environment.getExternalStorageDirectory()+DIRECTORY);
	
	private static final int DOWNLOAD_FOR_SD_CARD = 15;
	private static final int DOWNLOAD_CACHE = 16;
	private static final String DEFAULT_TYPE = "jpg";
	/**
	 * Size in bytes of the read buffer and stream buffer in downloadByteArray.
	 */
	private static final int BYTE_ARRAY_LENGTH = 8192;
	
	private static final String DIRECTORY = "/Android/data/pl.tallatix.blumea/img/";
	
	private static final int MAX_CONCURRENT_TASKS_NUMBER = 5;
	/**
	 * images_downloaded_count is the index of the next entry to start; it only grows.
	 */
	private ArrayList<String> imagesToDownload;
	private int images_downloaded_count = 0;
	/**
	 * Raised in startDownloader and lowered in MultipleImageDownloader.onPostExecute.
	 */
	private int active_downloading_tasks = 0;
	
	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		
		return instance;
	}
	
	protected void initialSDFolderIfNeeded() {
		if (!SD_folder_exists) {
			SD_folder_exists = mkDirIfNotExists(root_for_sd);
		}
	}

	/**
	 * Metoda przeznaczona do stosowania w ImageView
	 */
	public Bitmap downloadByteImageAndSave(String source_url, View image, Context context, boolean is_small) {
		
		Bitmap bitmap = null;
		
		// Returns null for an empty URL, a failed or empty download, a failed write or an
		// undecodable file; it does network and disk I/O, so it belongs off the main thread.
		if (source_url != "" && source_url != null) {
			String image_type = getFileType(source_url);
			String md5_image_name = getMD5ImageName(source_url, image_type);
			
			if (imageExists(context, md5_image_name)) {
				// pobieramy lokalnie z pamieci
				if (is_small && image != null) {
					// A view not yet laid out reports 0 width or height, which
					// getSmallerBitmapFromPath treats as a full-size decode.
					bitmap = getSmallerBitmapFromPath(md5_image_name, context, image.getWidth(), image.getHeight());
					
				} else {
					bitmap = getBitmapFromPath(md5_image_name, context);
					
				}
				
			} else {
				// pobieramy z serwera
				byte[] data = downloadByteArray(source_url);
				
				// Nothing is written for an empty download, so a later call tries the network
				// again.
				if (data != null && data.length > 0) {
					//zapisujemy pobrane dane
					if (image_manager_mode == DOWNLOAD_FOR_SD_CARD) {
						insertByteArrayToPath(data, root_for_sd, md5_image_name, image_type);
					} else {
						insertByteArrayToPath(data, context.getCacheDir(), md5_image_name, image_type);
					}
					
					// Decoding reads back the written file, so a failed write leaves bitmap null.
					if (imageExists(context, md5_image_name)) {

						if (is_small && image != null) {
							bitmap = getSmallerBitmapFromPath(md5_image_name, context, image.getWidth(), image.getHeight());
						} else {
							bitmap = getBitmapFromPath(md5_image_name, context);
						}	
					}
				}
			}			
		}
		
		return bitmap;
	}
	
	/**
	 * Decodes straight from the network without caching; returns null on any network or decode
	 * error.
	 */
	public Bitmap downloadBitmapFromSourceURL(String trsource_url) {
		Bitmap tmp = null;
		try {
			InputStream is = new URL(trsource_url).openStream();
			tmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
	
	/**
	 * Buffers the whole response in memory and returns null on IOException; both streams are
	 * closed in finally either way.
	 */
	public static byte[] downloadByteArray(String trsource_url) {
		BufferedInputStream bufer_input_stream = null;
		byte[] return_data = null;
		ByteArrayOutputStream byte_array = new ByteArrayOutputStream();
		
		try {
			
			bufer_input_stream = new BufferedInputStream (new URL(trsource_url).openStream(), BYTE_ARRAY_LENGTH);
			byte[] array = new byte[BYTE_ARRAY_LENGTH];
			int byte_size = 0;
			byte_array.flush();
			
			// read returns -1 at end of stream, ending the loop; e.g. 20000 bytes may arrive as
			// 8192, 8192 and 3616.
			while (byte_size >= 0) {
				byte_size = bufer_input_stream.read(array);  
				if(byte_size > 0) {  
					byte_array.write(array, 0, byte_size);  
				}
			}
			
			return_data = byte_array.toByteArray();  
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			
		} finally {
			try {
				if (bufer_input_stream != null) {
					bufer_input_stream.close();
				}
				if (byte_array != null) {
					byte_array.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return return_data;
	}
	
	/**
	 * Returns null when the download fails or the bytes are not an image BitmapFactory can decode.
	 */
	public static Bitmap downloadBitmapByByteArray(String trsource_url) {
		byte[] data = downloadByteArray(trsource_url);
		Bitmap returned = null;
		if (data != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			returned = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		
		return returned;
	}

	/**
	 * Example: 1000x800 into 300x300 gives ratios 3 and 2 and returns the smaller, 2, so both
	 * sides (500x400) stay at least the target. Returns 1 if either side already fits or a target
	 * is 0.
	 */
	public static int calculateInSampleSize(int originalWidth, int originalHeight,
        int desiredWidth , int desiredHeight) {
		int wrong = 0;
		// Raw height and width 
		if (desiredHeight == wrong || desiredWidth == wrong) {
			return 1;
		}
		
		int inSampleSize = 1;

		if (originalHeight > desiredHeight && originalWidth > desiredWidth) {
	         
			int iHeightRatio = (int) ((float) originalHeight / (float) desiredHeight);
			int iWidthRatio = (int) ((float) originalWidth / (float) desiredWidth);
	    
			inSampleSize = iHeightRatio > iWidthRatio ? iWidthRatio : iHeightRatio;

		}
    
		return inSampleSize;
    
	}
	
	private void downlowadNextImage(Context c) { // this method load to downloader next image
		// Called from MultipleImageDownloader.onPostExecute, so each finished download starts the
		// next queued one.
		if (images_downloaded_count < imagesToDownload.size()) {
			startDownloader(c, imagesToDownload.get(images_downloaded_count));
		}
	}

	private void startDownloader(Context c, String url) { // this method start next downloader
		new MultipleImageDownloader(c).execute(url); // start downlowder
		active_downloading_tasks++;
		images_downloaded_count++;
	}

	/**
	 * Pobiera obraz z podanego url i zapisuje go lokalnie, jezeli nie byl wczesniej zapisany.
	 * Wynik przekazywany jest do load_interface.
	 */
	public void loadImageFromUrl(Context c, String url, LoaderInterface load_interface) {
		// Passes no view and is_small false, so the image is always decoded at full size.
		new DownloadImageTaskAndSaveIfNeed(c,url, load_interface, false, null).execute();
	}

	/**
	 * doInBackground runs on a worker thread; onPostExecute runs on the main thread and reports to
	 * the listener.
	 */
	public class DownloadImageTaskAndSaveIfNeed extends AsyncTask<Void, Void, Bitmap> {
	
		String source_url;
		Context context;
		View image;
		boolean is_small_image = false;
		LoaderInterface listener = null;
		
		DownloadImageTaskAndSaveIfNeed(Context c, String trsource_url, LoaderInterface load_listener, boolean is_small, View i) {
			listener = load_listener;
			source_url = trsource_url;
			context = c;
			image = i;
			is_small_image = is_small;
		}
		
		@Override
		protected Bitmap doInBackground(Void...params) {
			
			return downloadByteImageAndSave(source_url, image, context, is_small_image);
			
		}
		
		private Bitmap downloadImageFromUrlNoSave() {
			Log.d("ImageManager", "doInBackground");
			
			return downloadBitmapFromSourceURL(source_url);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			// With a null listener the bitmap is dropped; a null bitmap means failure for any
			// reason in downloadByteImageAndSave.
			if (listener != null) {
				if (bitmap != null) {
					listener.onLoadImageEnd(source_url, bitmap);
				} else {
					listener.onLoadImageFailed(source_url);
				}
			}
			
			super.onPostExecute(bitmap);
		}
		
	}
	
	/**
	 * Downloads one URL, re-encodes the decoded bitmap into root_for_sd whatever the mode, then
	 * starts the next queued URL on completion.
	 */
	private class MultipleImageDownloader extends AsyncTask<String, Void, Void> {
		
		Context c;
		
		private MultipleImageDownloader(Context c) {
			this.c = c;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			active_downloading_tasks--;
			downlowadNextImage(c);
			
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... url) {
			// Only the first URL passed to execute is used.
			String image_type = getFileType(url[0]);
			String md5_image_name = getMD5ImageName(url[0], image_type);
			
			if (!imageExists(c, md5_image_name)) {
				Bitmap bitmap = downloadBitmapFromSourceURL(url[0]);
				
				boolean action_complited = false;
				
				if (bitmap != null) {
					action_complited = insertBitmapToPath(bitmap, root_for_sd,md5_image_name,image_type);
				}
				
				if (!action_complited) {
					Log.d("ImageManager Exception", "Bitmap null");
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Example: in cache mode, name "abc.png" gives the cache directory plus "abc.png".
	 */
	protected File getFileFromPath(String file_name, Context context) {
		File path = null;
		
		if (image_manager_mode == DOWNLOAD_FOR_SD_CARD) {
			initialSDFolderIfNeeded();
			path = root_for_sd;
		} else {
			path = context.getCacheDir();
		}
		
		return new File(path,file_name);
	}
	
	/**
	 * With a positive target size the file is decoded twice: once for its bounds, then with the
	 * computed inSampleSize.
	 */
	public Bitmap getSmallerBitmapFromPath(String file_name, Context context, int dest_width, int dest_height) {
		File local = getFileFromPath(file_name, context);

		Bitmap tmp = null;

		if (dest_width <= 0 || dest_height <= 0) {
			tmp = getBitmapFromPath(file_name, context);
		} else {
			
			int image_scale = getScaleForSmallImage(local, dest_width, dest_height);
			tmp = BitmapFactory.decodeFile(local.toString(), getSmallBitmapOptions(image_scale));
		}
		
		return tmp;
	}
	
	public Bitmap getBitmapFromPath(String file_name, Context context) {
		File local = getFileFromPath(file_name, context);
		return BitmapFactory.decodeFile(local.toString());
	}
	
	private int getScaleForSmallImage(File f, int dest_width, int dest_height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is read, filling outWidth and outHeight; an unreadable file reports -1,
		// which makes calculateInSampleSize return 1.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.toString(), o);
		
		return calculateInSampleSize(o.outWidth, o.outHeight, dest_width, dest_height);
	} 
	
	
	private String getMD5ImageName(String source_url_img, String file_type) {
		String md5 = generateMD5(source_url_img);
		// Example: a URL ending in "a.png" gives the hex digest followed by ".png".
		return md5+"."+file_type;
	}
	
	/**
	 * Returns the text after the last dot, or "jpg" when there is none or it is empty. Example:
	 * "a/b.png" gives "png"; "host.com/img" gives "jpg", as the dot is not in the last part of the path.
	 */
	public static String getFileType(String source_url_img) {
		int type_position = source_url_img.lastIndexOf(".");
		
		String type;
		
		if (type_position < 0) {
			type = DEFAULT_TYPE;
		} else {
			type = source_url_img.substring(type_position + 1);
			// A query after the extension stays in the result: "a.png?v=2" gives "png?v=2".
			if(type.length() <=0 || type.contains("/")) {
				type = DEFAULT_TYPE;
			}
		}
		
		return type;
	}

	private BitmapFactory.Options getSmallBitmapOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        
        return options;
	}

	private String generateMD5(String s) { 
		String hashtext = null;
	    try {
	     	MessageDigest m = MessageDigest.getInstance("MD5");
	     	m.reset();
	     	m.update(s.getBytes());
	     	byte[] digest = m.digest();
	     	BigInteger bigInt = new BigInteger(1,digest);
	     	// Hex of a positive BigInteger drops leading zeros, so names can be shorter than 32
	     	// characters while staying distinct per digest.
	     	hashtext = bigInt.toString(16);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return hashtext;
	}

	public void deleteAllImages() {
		// Deletes only the direct entries of root_for_sd, not the cache directory; listFiles gives
		// null when the directory is missing.
		File files[] = root_for_sd.listFiles();
		if (files != null) {
			for(File file: files) {
			  file.delete();
			}
		}
	}

	public boolean imageExists(Context c, String file_name) {
		boolean exists = false;
		// Null or empty names give false; the path is built from the same mode choice as
		// getFileFromPath.
		if (file_name != null && file_name.length() > 0) {
			File file = null;
			if (image_manager_mode == DOWNLOAD_FOR_SD_CARD) {
				file = new File(root_for_sd.getPath()+"/"+file_name);
			} else {
				file = new File(c.getCacheDir()+"/"+file_name);
			}
			if(file.exists()){
				exists = true;
			}
		}
		return exists;
	}

	protected Bitmap.CompressFormat chooseCompressFormatForImage(String imageType) {
		if (imageType == null) {
			return Bitmap.CompressFormat.JPEG;
		} else if (imageType.equals("png")) {
			return Bitmap.CompressFormat.PNG;
		} else {
			return Bitmap.CompressFormat.JPEG;
		}
	}

	/**
	 * Re-encodes at quality 90 and returns true only when no IOException occurs; finally closes
	 * the stream again if the try ended early.
	 */
	public boolean insertBitmapToPath(Bitmap bitmap, File path, String file_name, String file_type) {
		boolean insert = false;
        File file = new File(path ,file_name);

        OutputStream fOut = null;
        
        try {
	        fOut = new FileOutputStream(file);            
	        bitmap.compress(chooseCompressFormatForImage(file_type), 90, fOut);
	        fOut.flush();
	        fOut.close();
	        
	        insert = true;
	        
        } catch (FileNotFoundException fne) {
        	fne.printStackTrace();
        } catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fOut != null) fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        return insert;
	}

	/**
	 * Writes the bytes unchanged, so file_type does not affect the content.
	 */
	public boolean insertByteArrayToPath(byte[] byte_data, File path, String file_name, String file_type) {
		boolean insert = false;
        File file = new File(path ,file_name);

        OutputStream fOut = null;
        
        try {
	        fOut = new FileOutputStream(file);            
	        fOut.write(byte_data, 0, byte_data.length);
	        fOut.flush();
	        fOut.close();
	        
	        insert = true;
	        
        } catch (FileNotFoundException fne) {
        	fne.printStackTrace();
        } catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fOut != null) fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        return insert;
	}
	
	public boolean mkDirIfNotExists(File file_or_dir) {
		// True when the path already exists, even as a plain file, or mkdirs succeeds; false
		// otherwise.
		boolean created = true;
		if (!file_or_dir.exists()) {
			try {
				if(!file_or_dir.mkdirs()) {
					created = false;
				}
			} catch (Exception e) {
				created = false;
			}
		}
		return created;
	}

	protected boolean checkIfValidUrl(String sourceUrl) {
		// Checks length only, so any non-empty text passes and null throws.
		if (sourceUrl.length() > 0){
			return true;
		}
		return false;
	}

}
