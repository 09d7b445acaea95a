/*
 * Static helpers that download URLs and copy streams, files and byte arrays into files or streams,
 * in 8192-byte chunks. They also name cache files by an MD5 hash. Failures are printed and
 * reported as a false or null return; they are not thrown. Save methods that take a File path
 * first create its parent directories. The insert helpers close the output stream they receive,
 * and the stream copier also closes its input, so callers cannot reuse these streams.
 */
package pl.tallatix.ads_library.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class FileLoaderManager {
	private static FileLoaderManager instance = null;
	private static final int BYTE_ARRAY_LENGTH = 8192;

	/**
	 * Creates one shared instance on first call. Every other method is static and needs no
	 * instance.
	 */
	public static FileLoaderManager getInstance() {
		if (instance == null) {
			instance = new FileLoaderManager();
		}
		return instance;
	}

	/**
	 * Example: a text and "mp4" give the hex hash followed by ".mp4". If hashing fails, the name
	 * starts with "null".
	 */
	protected static String getMD5FileName(String text, String file_type) {
		return generateMD5(text) + "." + file_type;
	}

	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	protected static String generateMD5(String text) {
		String hashText = null;
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes() uses the platform default charset, so the same text can hash differently
			// under another charset.
			digest.update(text.getBytes());
			// BigInteger drops leading zeros. A digest whose first byte is 0x0A therefore yields
			// hex that starts with "a" and has fewer than 32 characters.
			hashText = new BigInteger(1, digest.digest()).toString(16);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return hashText;
	}

	public static boolean saveFileToPath(final byte[] data, File path) {
		if (!FileLoaderManager.mkDirFileIfNotExists(path))
			return false;
		return insertByteArrayTo(data, path);
	}

	public static boolean saveFileToPath(final InputStream is, File path) {
		if (!FileLoaderManager.mkDirFileIfNotExists(path))
			return false;
		return insertInputStreamTo(is, path);
	}
	public static boolean saveFileToPath(final InputStream is, OutputStream fOut) {
		return insertInputStreamTo(is, fOut);
	}

	public static boolean saveFileToPath(final File file, File path) {
		if (!(FileLoaderManager.checkIfValidFile(file) && FileLoaderManager.mkDirFileIfNotExists(path)))
			return false;
		return insertFileTo(file, path);
	}

	public static boolean saveFileToPath(final File file, OutputStream fOut) {
		if (!FileLoaderManager.checkIfValidFile(file))
			return false;
		return insertFileTo(file, fOut);
	}

	/**
	 * Returns null on any IOException, including a failed connection.
	 */
	public static byte[] downloadByteArray(final String url) {
		byte[] content = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), BYTE_ARRAY_LENGTH);
			content = getByteArrayFrom(in);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * The parent directories are not created here, so a missing folder makes the FileOutputStream
	 * throw, and the method returns false.
	 */
	public static boolean downloadByteArrayAndSaveInstantly(final String url, final File path) {
		boolean result = false;
		try {
			OutputStream fOut = new FileOutputStream(path);
			result = downloadByteArrayAndSaveInstantly(url, fOut);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean downloadByteArrayAndSaveInstantly(final String url, final OutputStream out) {
		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream(new URL(url).openStream(), BYTE_ARRAY_LENGTH);
			// The copier has already closed in; closing a closed BufferedInputStream again in
			// finally has no effect.
			return insertInputStreamTo(in, out);
		}

		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static byte[] getByteArrayFrom(InputStream in) {
		byte[] content = null;
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		try {
			byte[] data = new byte[BYTE_ARRAY_LENGTH];
			int length = 0;
			dataStream.flush();
			// read returns -1 at end of stream, which ends the loop. Reads of zero bytes write
			// nothing.
			while (length >= 0) {
				length = in.read(data);
				if (length > 0)
					dataStream.write(data, 0, length);
			}
			content = dataStream.toByteArray();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (in != null)
					in.close();
				if (dataStream != null)
					dataStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * A path with no directory part has a null parent, so this returns false.
	 */
	public static boolean mkDirFileIfNotExists(final File file) {
		return mkDirDircetoryIfNotExists(file.getParentFile());
	}

	/**
	 * Returns true if the path exists, with no isDirectory check, so an existing plain file there
	 * also counts. mkdirs creates every missing ancestor.
	 */
	public static boolean mkDirDircetoryIfNotExists(final File directory) {
		boolean created = false;
		if (directory == null) {
			new Exception("Cant create folder: null").printStackTrace();
		}
		else if (directory.exists()) {
			created = true;
		}
		else {
			try {
				created = directory.mkdirs();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				new Exception("Cant create folder: " + directory.getAbsolutePath()).printStackTrace();
			}
		}
		return created;
	}

	protected static boolean insertByteArrayTo(byte[] array, File path) {
		boolean result = false;

		try {
			OutputStream fOut = new FileOutputStream(path);
			result = insertByteArrayTo(array, fOut);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The stream is closed even on success, so one call writes the whole array and ends the
	 * stream.
	 */
	protected static boolean insertByteArrayTo(byte[] array, OutputStream fOut) {
		boolean result = false;
		try {
			fOut.write(array, 0, array.length);
			fOut.flush();
			fOut.close();
			result = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (fOut != null)
				try {
					fOut.flush();
					fOut.close();
				}
				catch (Exception e) {

				}
		}
		return result;
	}

	protected static boolean insertFileTo(final File file, File path) {
		boolean result = false;

		try {
			OutputStream fOut = new FileOutputStream(path);
			InputStream is = new FileInputStream(file);
			result = insertInputStreamTo(is, fOut);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	protected static boolean insertFileTo(final File file, OutputStream fOut) {
		boolean result = false;
		try {
			InputStream is = new FileInputStream(file);
			result = insertInputStreamTo(is, fOut);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected static boolean insertInputStreamTo(final InputStream in, File path) {
		boolean result = false;

		try {
			OutputStream fOut = new FileOutputStream(path);

			result = insertInputStreamTo(in, fOut);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns true only after end of input is reached. On an IOException it returns false, and the
	 * output may already hold part of the data.
	 */
	protected static boolean insertInputStreamTo(final InputStream in, OutputStream fOut) {
		boolean result = false;
		try {
			byte[] data = new byte[BYTE_ARRAY_LENGTH];
			int length = 0;
			while (length >= 0) {
				length = in.read(data);
				if (length > 0)
					fOut.write(data, 0, length);
			}
			result = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
					in.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getFileType(String file_url) {
		String type = null;
		int type_position = file_url.lastIndexOf(".");
		if (type_position >= 0 && type_position + 1 < file_url.length()) {
			type = file_url.substring(type_position + 1);
			type = type.length() <= 0 ? null : type;
		}
		return type;
	}

	/**
	 * A null or missing file gives false and prints a trace naming the path.
	 */
	protected static boolean checkIfValidFile(File file) {
		boolean valid = true;
		if (file == null || !file.exists()) {
			valid = false;
			new Exception("File not exists: " + (file == null ? null : file.getAbsolutePath())).printStackTrace();
		}
		return valid;
	}
}
