/*
 * One static call that sends a URL-encoded form by POST and parses the reply as a single JSON
 * object.
 */
package pl.tallatix.ads_library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form fields to the ad server and reads its JSON answer.
 */
public class AdsBasicJsonReader {

	public static JSONObject getJSONFromUrlWithPost(String url, HashMap<String, String> postData)
			throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with & in the map's iteration order, with keys and values encoded as
		// UTF-8; {name: "a b"} gives name=a+b, and an empty map sends an empty body.
		for (Map.Entry<String, String> field : postData.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Connection failures and HTTP error statuses reach the caller as an IOException,
		// unwrapped.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) {
			answer.write(chunk, 0, count);
		}
		in.close();
		return new JSONObject(answer.toString("UTF-8"));
	}
}
