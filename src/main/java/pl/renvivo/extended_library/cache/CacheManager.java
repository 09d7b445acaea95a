package pl.renvivo.extended_library.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.valnelia.view.LoadingImageInterface;

/**
 * Provides simple tools to load data from a local cache or download it from
 * the network and cache it. The source string is used as the KEY for files and
 * bitmaps kept in the LRU cache. Use cache(...) to load and download and pick
 * the return type you need. CacheManager requires INTERNET permission. Default
 * folder for cache is pl.acme/img, the folder is built from the
 * cache_folder_base string resource.
 * 
 * You can check existence of a file (even in LRU Cache) with hasFile
 * 
 * Typical use case will be:
 * 
 * 
 * CacheManager cacheManager = CacheManager.getInstance(getContext());
 * cacheManager.cache("http://images.example/link/to/picture.jpg?size=small",
 * ReturnType.BITMAP);
 * 
 * 
 */
public class CacheManager implements LRUCachingListener<Object> {

	public static final int FAIL = -1;
	private static Context CONTEXT;
	private static CacheManager INSTANCE;
	private static File EXTERNAL_STORAGE_FILE;
	private static final boolean DEFAULT_TO_LRU = false;
	private static final String TAG = CacheManager.class.getSimpleName();
	protected static String EXTERNAL_STORAGE_DIRECTORY = "/Android/data/pl.acme/img";
	private static String WORKING_DIRECTORY_PATH = null;
	private static File WORKING_DIRECTORY_FILE;
	private static String CACHE_SUBFOLDER = "acme";
	private static int INPUT_BUFFOR_SIZE = 1024;
	public static String DEFAULT_EXTENSION = "";
	private static File CAMERA_PIC_CACHE;
	private static String CAMERA_PIC_CACHE_FILENAME = "camera_pic";
	private static final Class<?>[] sSupportedClassCasts = { URL.class,
			String.class };
	private static LruCache<String, Object> LRU_CACHE;
	private static final int LRU_DENOMINATOR = 8;
	private static Executor EXECUTOR;

	public static enum ReturnType {
		INPUT_STREAM, FILE, PATH, BITMAP
	}

	public static enum CacheType {
		EXTERNAL, INTERNAL
	}

	private static final File EXTERNAL_SD = new File("/mnt/external_sd/");

	public static File getCameraPicFile() {
		String externalPath = getExternalCacheDirPath();
		// Built once and reused; a later change to the external storage path does not move this
		// file. Adds "/" only when the path lacks one.
		return CAMERA_PIC_CACHE == null ? (CAMERA_PIC_CACHE = new File(
				externalPath + (externalPath.endsWith("/") ? "" : "/")
						+ CAMERA_PIC_CACHE_FILENAME)) : CAMERA_PIC_CACHE;
	}

	public static Executor getExecutor(int coreThreads) {
		// Applies coreThreads only on the first call that creates the pool; later calls return the
		// existing executor whatever they pass. With a SynchronousQueue and core size 0, a task
		// submitted while all coreThreads threads are busy is rejected.
		return EXECUTOR == null ? (EXECUTOR = new ThreadPoolExecutor(0,
				coreThreads, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()))
				: EXECUTOR;
	}

	public static Executor getExecutor() {
		return EXECUTOR == null ? (EXECUTOR = Executors.newCachedThreadPool())
				: EXECUTOR;
	}

	private static String getCachingPath(String source) {
		// The path has no separator between directory and hash, so the working directory path must
		// end with one to place the file inside it.
		return getWorkingDirectoryPath() + hashName(source);
	}

	/**
	 * Documented as throwing NullPointerException, which hasFile catches to fall back to the
	 * internal cache.
	 */
	public static String getExternalCacheDirPath() throws NullPointerException {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ EXTERNAL_STORAGE_DIRECTORY;
	}

	/**
	 * Prefered way to get an object. Singleton.
	 * 
	 * @param context
	 *            Current context of use. It is stored and used for the cache
	 *            folders.
	 * 
	 * @return singleton instance of Cache Manager.
	 * 
	 */
	public static CacheManager getInstance(Context context) {
		return getInstance(context, CacheType.EXTERNAL);
	}

	public static CacheManager getInstance(Context ctx, String cacheFolderFor) {
		return getInstance(ctx, cacheFolderFor, CacheType.EXTERNAL);
	}

	public static CacheManager getInstance(Context context, CacheType cacheType) {
		// Ignores cacheType and uses the default subfolder with EXTERNAL.
		return getInstance(context, CACHE_SUBFOLDER, CacheType.EXTERNAL);
	}

	public static CacheManager getInstance(Context context, String cacheFolderFor,
			CacheType cacheType) {
		// CONTEXT is overwritten on every call, even when the instance already exists, so the
		// latest caller's context is used by the static helpers.
		CONTEXT = context;
		// Folder and type arguments only take effect on the first call; later calls return the
		// existing instance unchanged.
		return INSTANCE == null ? (INSTANCE = new CacheManager(context, cacheFolderFor, cacheType))
				: INSTANCE;
	}

	/**
	 * For fastest access load the folder path only once
	 */
	private static String getWorkingDirectoryPath() {
		// Cached on first use and always resolved as EXTERNAL; the result never changes
		// afterwards.
		return WORKING_DIRECTORY_PATH == null ? (WORKING_DIRECTORY_PATH = getWorkingDirectoryPath(
				CONTEXT, CacheType.EXTERNAL)) : WORKING_DIRECTORY_PATH;

	}

	private static String getWorkingDirectoryPath(Context context,
			CacheType cacheType) {
		String path = "";
		switch (cacheType) {
		case EXTERNAL:
		default:
			// Prefers the directory under /mnt/external_sd/ when it exists and is writable, then
			// primary external storage, and only when that is null falls back to the internal
			// cache dir.
			File sExternal = new File(EXTERNAL_SD, EXTERNAL_STORAGE_DIRECTORY);
			path = sExternal.exists() && sExternal.canWrite() ? EXTERNAL_SD
					.getAbsolutePath() + EXTERNAL_STORAGE_DIRECTORY
					: Environment.getExternalStorageDirectory() != null ? Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ EXTERNAL_STORAGE_DIRECTORY
							: getWorkingDirectoryPath(context, CacheType.INTERNAL); // EXTERNAL.
																					// Remember
																					// to
																					// add
																					// writing
																					// permission
																					// to
																					// manifest
			break;
		case INTERNAL:
			path = context.getCacheDir().getAbsolutePath();
			break;
		}
		return path;
	}

	/**
	 * Create MD5 hash for file name.
	 * 
	 * @param source
	 *            complete path/URL to file.
	 * @return MD5 hash or null if failed.
	 */
	public static String hashName(String source) {
		return hashName(source, DEFAULT_EXTENSION);
	}

	/**
	 * Create MD5 hash for file name.
	 * 
	 * @param source
	 *            complete path/URL to file.
	 * @param extension
	 *            currently not used.
	 * @return HASH name for file. Based on source URL. Null if failed.
	 */
	public static String hashName(String source, String extension) {
		String hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// Passes source.length() as the byte count; for text whose encoded bytes outnumber its
			// chars, only a prefix of the bytes is hashed.
			digest.update(source.getBytes(), 0, source.length());
			// BigInteger drops leading zeros, so the hex name can be shorter than 32 characters.
			// The extension parameter is not used.
			hash = new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Returns the current buffer size.
	 */
	public static int getInputBufforSize() {
		return INPUT_BUFFOR_SIZE;
	}

	public static void setInputBufforSize(int inputBufforSize) {
		CacheManager.INPUT_BUFFOR_SIZE = inputBufforSize;
	}

	public CacheManager(Context context) {
		this(context, CacheType.EXTERNAL);
	}

	public CacheManager(Context context, String cacheFolderFor) {
		this(context, cacheFolderFor, CacheType.EXTERNAL);
	}

	public CacheManager(Context context, String cacheFolderFor,
			CacheType cacheType) {
		// Sets the static subfolder before loadFolderName reads it; the three steps must stay in
		// this order so the folder name is formatted before the folder is created.
		CACHE_SUBFOLDER = cacheFolderFor;
		loadFolderName(context);
		initializeCacheFolder(context, cacheType);
		initLruCache();
	}

	public CacheManager(Context context, CacheType cacheType) {
	}

	/**
	 * Basic cache downloader / cache loader. First it checks for the cache and
	 * if the file does not exist in the cache it is downloaded from the source
	 * URL.
	 * 
	 * @param sourceUrl
	 *            source from local cache or downloaded from internet.
	 * @return path of the cached file.
	 */
	public synchronized String cache(String sourceUrl) {
		return (String) cache(sourceUrl, ReturnType.PATH);
	}

	public synchronized Object cache(String sourceUrl, ReturnType cacheType) {
		// A hit in LRU or either disk folder is read back; otherwise the source is downloaded,
		// which requires network access on this thread.
		return hasFile(CONTEXT, sourceUrl) ? get(sourceUrl, cacheType) : write(
				sourceUrl, cacheType);
	}

	/**
	 * Caches data asynchronously.
	 * 
	 * @param source
	 *            entry.
	 * @param returnType
	 *            desired result.
	 * @param doNotUseLruCache
	 *            when true, the loaded result is not put into the LRU Cache by
	 *            this manager
	 */
	public synchronized void cache(String source, ReturnType returnType,
			boolean doNotUseLruCache) {
		// Passing this as listener makes onLoadingFinish put a Bitmap or File result into the LRU
		// cache.
		new LRUDownloader<Object>(source, returnType, doNotUseLruCache ? null
				: this).execute();
	}

	/**
	 * Asynchronously caches requested data.
	 * 
	 * @param <T>
	 *            Return type desired by generic
	 * @param sourceUrl
	 *            source of data. Internet adress or local directory.
	 * @param returnType
	 *            desired return type, PATH, FILE, INPUT_STREAM or BITMAP
	 * @param LRUlistener
	 *            listener for callbacks. use this listener to obtain requested
	 *            data
	 */
	public synchronized <T> void cache(String sourceUrl, ReturnType returnType,
			LRUCachingListener<T> LRUlistener) {
		if (LRUlistener != null) {
			new LRUDownloader<T>(sourceUrl, returnType, LRUlistener).execute();
		}
	}

	public synchronized void cache(String sourceUrl,
			LoadingImageInterface listener) {
		if (listener != null) {
			// The null return type argument selects the three-argument constructor that forces
			// BITMAP.
			new LRUDownloader<Bitmap>(sourceUrl, null, listener).execute();
		}

	}

	public synchronized void cache(String sourceUrl,
			LoadingImageInterface listener, int size) {
		if (listener != null) {
			new LRUDownloader<Bitmap>(sourceUrl, null, listener)
					.execute(size);
		}

	}

	/**
	 * Caches data given as one of the supported classes, URL or String, by
	 * calling the suitable method. Throws ClassCastException for any other
	 * class.
	 * 
	 * @param source
	 *            address to cache, URL or String.
	 * @param returnType
	 *            data format to return.
	 * @return data in suitable ReturnType.
	 */
	public synchronized <T> Object cache(T source, ReturnType returnType) {
		if (source instanceof URL) {
			return cache((URL) source, returnType);
		} else if (source instanceof String) {
			return cache((String) source, returnType);
		} else {
			// A null source reaches neither branch and throws NullPointerException here.
			throw new ClassCastException(source.getClass()
					+ " is not one of the supported addresses "
					+ sSupportedClassCasts);
		}
	}

	public synchronized Object cache(URL source, ReturnType returnType) {
		// The whole address is the source, as for a String.
		return cache(source.toString(), returnType);
	}

	public int deleteAllFiles(String pathToDirectory) {
		int deleted = 0;
		File files = new File(pathToDirectory);
		// listFiles returns null when the path is not a readable directory; then 0 is returned.
		// Subdirectories are not recursed into, and a non-empty one fails to delete.
		File[] contents = files.listFiles();
		if (contents != null) {
			for (File f : contents) {
				deleted += f.delete() ? 1 : 0;
			}
		}
		return deleted;
	}

	public synchronized File get(String fullFileUrl) {
		return (File) get(fullFileUrl, ReturnType.FILE);
	}

	public synchronized Object get(String fullFileUrl, ReturnType type) {
		// An LRU hit answers only a request that its entry can answer; the rest is read from disk.
		Object cached = getLRUCached(fullFileUrl, type);
		if (cached != null) {
			return cached;
		} else {
			return getLocal(fullFileUrl, type);
		}
	}

	public File getExternalCacheDir() throws NullPointerException {
		return EXTERNAL_STORAGE_FILE == null ? (EXTERNAL_STORAGE_FILE = new File(
				getExternalCacheDirPath())) : EXTERNAL_STORAGE_FILE;
	}

	public synchronized File getFile(String source) {
		return new File(getPath(source));
	}

	public Object getLocal(String source, ReturnType type) {
		Object result = null;
		switch (type) {
		// Unknown types fall through to FILE.
		default:
		case FILE:
			result = getFile(source);
			break;
		case INPUT_STREAM:
			result = getStream(source);
			break;
		case PATH:
			result = getPath(source);
			break;
		case BITMAP:
			// A null stream from a missing file gives a null bitmap, which putInLRU skips.
			Bitmap bmp = BitmapFactory.decodeStream(getStream(source));
			result = bmp;
			putInLRU(source, bmp);
			break;
		}
		return result;
	}

	private Object getLRUCached(String source, ReturnType returnType) {
		Object result = LRU_CACHE.get(source);
		switch (returnType) {
		case BITMAP:
			return result instanceof Bitmap ? result : null;
		case FILE:
			return result instanceof File ? result : null;
		default:
			return null;
		}
	}

	public String getPath(String source) {
		return getCachingPath(source);
	}

	/**
	 * Def workingDirectory + name
	 * 
	 * @param fileName
	 *            File to get
	 * @return Absolute path to file, or null if it is not cached.
	 */
	public String getPathFor(String fileName) {
		// Returns null when the name is in neither LRU nor the cache folders.
		return hasFile(fileName) ? getWorkingDirectoryPath()
				+ hashName(fileName) : null;
	}

	public InputStream getStream(String fileName) {
		InputStream fis = null;
		try {
			fis = new FileInputStream(getFile(fileName));
		} catch (FileNotFoundException e) {
			// a missing file yields null
		}
		return fis;
	}

	private <T> Collection<T> getSubcollection(Collection<T> sources, int limit) {
		Collection<T> r = new ArrayList<T>(limit);
		Iterator<T> i = sources.iterator();
		int counter = 0;
		// The counter is checked before next(), so at most limit elements are taken; a limit of 0
		// or less returns an empty collection.
		while (i.hasNext() && counter++ < limit) {
			T elem = i.next();
			r.add(elem);
		}
		return r;
	}

	public File getWorkingDirectory() {
		return getWorkingDirectory(CONTEXT, CacheType.EXTERNAL);
	}

	public File getWorkingDirectory(CacheType type) {
		// Once set, the cached directory is returned regardless of the type passed.
		return WORKING_DIRECTORY_FILE == null ? (WORKING_DIRECTORY_FILE = getWorkingDirectory(
				CONTEXT, type)) : WORKING_DIRECTORY_FILE;
	}

	private File getWorkingDirectory(Context context, CacheType type) {
		return WORKING_DIRECTORY_FILE == null ? (WORKING_DIRECTORY_FILE = new File(
				getWorkingDirectoryPath(context, type))) : WORKING_DIRECTORY_FILE;
	}

	/**
	 * Searches the LRU cache, then the external and internal cache folders.
	 * 
	 * @param context
	 *            not used.
	 * @param fullFileName
	 *            file name to check
	 * @return TRUE if file exists in LRU or cache
	 */
	public synchronized boolean hasFile(Context context, String fullFileName) {
		boolean result = false;
		if (LRU_CACHE.get(fullFileName) != null) {
			result = true;
		} else {
			result = hasFile(fullFileName, CacheType.EXTERNAL);
			if (!result) {
				result = hasFile(fullFileName, CacheType.INTERNAL);
			}
		}
		return result;
	}

	/**
	 * Searches the LRU cache, then the external and internal cache folders.
	 * 
	 * @param fileName
	 *            file name to check
	 * @return TRUE if file exists in LRU or cache
	 */
	public synchronized boolean hasFile(String fileName) {
		return hasFile(CONTEXT, fileName);
	}

	public synchronized boolean hasFile(String fileName, CacheType type) {
		// Each branch overwrites this initial value.
		String path = CONTEXT.getCacheDir().getAbsolutePath();
		switch (type) {
		case INTERNAL:
			path = CONTEXT.getCacheDir().getAbsolutePath() + "/"
					+ hashName(fileName);
			break;
		case EXTERNAL:
		default:
			try {
				// Checks the path that write uses, in the working directory.
				path = getCachingPath(fileName);
			} catch (NullPointerException nullex) {
				return hasFile(fileName, CacheType.INTERNAL);
			}
			break;
		}
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Creates the external cache folder if it does not exist.
	 * 
	 * @param context
	 *            Used to resolve the cache folder.
	 * @return 1 if the folder exists, 0 if it was created, -1 on failure.
	 */
	public int initializeCacheFolder(Context context) {
		return initializeCacheFolder(context, CacheType.EXTERNAL);
	}

	/**
	 * Creates the cache folder of the given type if it does not exist.
	 * 
	 * @param context
	 *            Used to resolve the cache folder.
	 * @return 1 if the folder exists, 0 if it was created, -1 on failure.
	 */
	public synchronized int initializeCacheFolder(Context context,
			CacheType type) {
		File cache = getWorkingDirectory(context, type);
		if (cache.exists()) {
			return 1;
		} else {
			// mkdirs also creates missing parents; returns 1 existing, 0 created, -1 failed.
			if (cache.mkdirs()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

	private int initLruCache() {
		if (LRU_CACHE == null) {
			// maxMemory in KiB divided by 8; for a 64 MiB heap: 65536 / 8 = 8192. sizeOf counts a
			// bitmap in kilobytes, any other entry as one.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / LRU_DENOMINATOR;
			LRU_CACHE = new LruCache<String, Object>(cacheSize) {
				@Override
				protected int sizeOf(String key, Object value) {
					return value instanceof Bitmap ? Math.max(1, ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight() / 1024) : 1;
				}
			};
		}

		return LRU_CACHE != null ? LRU_CACHE.size() : 0;
	}

	private void loadFolderName(Context context) {
		try {
			// The resource string is a format pattern receiving the subfolder plus "/". On failure
			// the previous directory value stays.
			EXTERNAL_STORAGE_DIRECTORY = String
					.format(context
							.getString(pl.renvivo.extended_library.R.string.cache_folder_base),
							CACHE_SUBFOLDER + "/");
			Log.d(TAG, "\nEXTERNAL\nSTORAGE IRECTORY:"
					+ EXTERNAL_STORAGE_DIRECTORY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public <T> void preloadDataIntoLRU(Context context, Collection<T> dataSets) {
		for (T source : dataSets) {
			if (source instanceof File) {
				putInLRU(((File) source).getAbsolutePath(), (File) source);
			} else {
				// Non-File entries go through cache(T, ...), which throws ClassCastException for
				// types other than URL and String.
				CacheManager.getInstance(context).cache(source,
						ReturnType.BITMAP);
			}
		}
	}

	public <T> void preloadDataIntoLRU(Context context,
			Collection<T> dataSets, int limit) {
		Collection<T> subset = getSubcollection(dataSets, limit);
		preloadDataIntoLRU(context, subset);
	}

	/**
	 * Caches given data as Bitmap only if src and bitmap are not null.
	 * 
	 * @param src
	 *            location of Bitmap - Use Name hash here.
	 */
	public synchronized Object putInLRU(String src, Bitmap bitmap) {
		if (src != null && bitmap != null) {
			LRU_CACHE.put(src, bitmap);
		}
		return bitmap;
	}

	public synchronized Object putInLRU(String src, File cached) {
		if (cached != null && src != null) {
			LRU_CACHE.put(src, cached);
		}
		return cached;
	}

	public void setDefaulExtension(String defaultExtension) {
		CacheManager.DEFAULT_EXTENSION = defaultExtension;
	}

	public synchronized String write(String sourceUrl) {
		return write(sourceUrl, DEFAULT_TO_LRU);
	}

	public synchronized String write(String sourceUrl, boolean LRUchache) {
		try {
			URL url = new URL(sourceUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// A zero content length returns null; a length of -1, meaning unknown, still proceeds
			// to write.
			return conn.getContentLength() == 0 ? null : write(sourceUrl,
					conn.getInputStream(), LRUchache);
		} catch (MalformedURLException murlex) {
			Log.d(TAG, murlex.getClass().getSimpleName() + " " + sourceUrl);
		} catch (IOException ioex) {
			Log.d(TAG, ioex.getClass().getSimpleName() + " " + sourceUrl);
		}
		// Failures return an empty string, not null, so callers must check both.
		return "";
	}

	public synchronized String write(String sourceUrl, InputStream inputStream) {
		return write(sourceUrl, inputStream, DEFAULT_TO_LRU);
	}

	public synchronized String write(String sourceUrl, InputStream inputStream,
			boolean LRUchache) {
		String savePath = "";
		OutputStream output = null;
		try {
			byte data[] = new byte[INPUT_BUFFOR_SIZE];
			int count = 0;
			savePath = getCachingPath(sourceUrl);
			File f = new File(savePath);
			// The file is created without first creating missing parent directories, so a missing
			// folder makes this throw and return "".
			output = new FileOutputStream(f);
			Log.d(TAG, "Caching into " + savePath);
			while ((count = inputStream.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			// Decodes only when LRUchache is false, and after the stream was fully read and
			// written, so the decode sees no remaining data.
			if (!LRUchache) {
				putInLRU(savePath, BitmapFactory.decodeStream(inputStream));
			}
			inputStream.close();
		} catch (Exception e) {
			// Any failure returns "" after closing both streams.
			try {
				if (output != null) output.close();
				inputStream.close();
			} catch (IOException closing) {
			}
			return "";
		}
		return getCachingPath(sourceUrl);
	}

	public synchronized Object write(String sourceUrl, ReturnType cacheType) {
		return write(sourceUrl, cacheType, DEFAULT_TO_LRU);
	}

	public synchronized Object write(String sourceUrl, ReturnType cacheType,
			boolean LRUchache) {
		String written = write(sourceUrl, LRUchache);
		// Cached files are found by their source, so the fresh download is too; a failed download
		// gives null.
		return written == null || written.length() == 0 ? null : get(sourceUrl, cacheType);
	}

	@Override
	public void onLoadingBegin(String sourceUrl, ReturnType returnType) {
		Log.d(TAG, "Caching " + sourceUrl + " as " + returnType.toString());
	}

	@Override
	public void onLoadingFinish(String sourceUrl, Object data) {
		// Only the types that the LRU keeps go into it.
		if (data instanceof Bitmap)
			putInLRU(sourceUrl, (Bitmap) data);
		else if (data instanceof File)
			putInLRU(sourceUrl, (File) data);
	}

	private class LRUDownloader<T> extends
			AsyncTask<Object, Void, T> {

		private String sourceUrl;
		private ReturnType returnType;
		private LRUCachingListener<T> LRUlistener;

		private LoadingImageInterface loadingImageListener;

		private LRUDownloader(String sourceUrl, ReturnType rtype) {
			this.sourceUrl = sourceUrl;
			this.returnType = rtype;
		}

		public LRUDownloader(String sourceUrl, ReturnType rtype,
				LRUCachingListener<T> LRUlistener) {
			this(sourceUrl, rtype);
			this.LRUlistener = LRUlistener;
		}

		public LRUDownloader(String sourceUrl,
				LRUCachingListener<T> LRUlistener,
				LoadingImageInterface loadingListener) {
			this(sourceUrl, ReturnType.BITMAP, LRUlistener);
			this.loadingImageListener = loadingListener;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (LRUlistener != null) {
				LRUlistener.onLoadingBegin(sourceUrl, returnType);
			}
		}

		@Override
		protected T doInBackground(Object... size) {
			// The unchecked cast assumes T matches returnType; for the LoadingImageInterface
			// constructors that is BITMAP with T as Bitmap.
			return (T) CacheManager.this.cache(sourceUrl, returnType);
		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			if (LRUlistener != null) {
				LRUlistener.onLoadingFinish(sourceUrl, result);
			}
			if (loadingImageListener != null) {
				// A null bitmap is reported as a failure to the image listener.
				if (result != null) {
					loadingImageListener.onLoadImageEnd(sourceUrl, (Bitmap)result );
				} else {
					loadingImageListener.onLoadImageFailed(sourceUrl);
				}
			}
		}

	}

}
