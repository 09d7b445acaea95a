/*
 * Static helpers that open a URL with HttpURLConnection and parse the body as a JSON object or
 * array. request chooses between GET and multipart POST, writePart frames each part, and readAll
 * collects the answer as UTF-8 text.
 */
package pl.renvivo.extended_library.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON answers of a server: GET, or a multipart POST of fields and files. A failed
 * connection is reported as a JSONException, like an answer that is not JSON.
 */
public class BasicJsonReader {

	private static final String BOUNDARY = "----BasicJsonReaderBoundary";

	public static JSONObject getJsonFrom(String url) throws JSONException {
		return new JSONObject(request(url, null, null));
	}

	public static JSONArray getJsonArrayFrom(String url) throws JSONException {
		return new JSONArray(request(url, null, null));
	}

	public static JSONObject getJSONFromUrlWithMultipartPost(String url,
			HashMap<String, String> postData, HashMap<String, byte[]> files)
			throws JSONException {
		return new JSONObject(request(url, postData, files));
	}

	private static String request(String address, HashMap<String, String> fields,
			HashMap<String, byte[]> files) throws JSONException {
		try {
			// toASCIIString percent-encodes characters outside ASCII, so addresses that contain
			// them can still be opened.
			HttpURLConnection conn = (HttpURLConnection) new URL(new URI(address).toASCIIString()).openConnection();
			// Null fields means a plain GET; files are sent only together with a non-null fields
			// map.
			if (fields != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> field : fields.entrySet()) {
					// Field values go out as UTF-8 text parts; below, each file map key serves as
					// both the part name and the file name.
					writePart(out, field.getKey(), null, field.getValue().getBytes("UTF-8"));
				}
				if (files != null) {
					for (Map.Entry<String, byte[]> file : files.entrySet()) {
						writePart(out, file.getKey(), file.getKey(), file.getValue());
					}
				}
				// The closing boundary ends in two extra dashes; with empty maps the body is only
				// this line.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws an IOException here for error statuses such as 404, and
			// below it becomes a JSONException.
			return readAll(conn.getInputStream());
		} catch (IOException | URISyntaxException e) {
			throw new JSONException("Connection failed: " + e.getMessage());
		}
	}

	private static void writePart(OutputStream out, String name, String fileName, byte[] data)
			throws IOException {
		// Each part is a boundary line, its headers, a blank line, the raw data, then CRLF before
		// the next boundary.
		StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
		head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (fileName != null) {
			head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
		}
		head.append("\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, count);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
