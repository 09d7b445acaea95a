/*
 * Logs the user in through the Facebook SDK login manager with publish permission, then uploads
 * the current juice recipe to a server. send stores the listener and starts login. The hosting
 * activity must forward its onActivityResult here so the callback manager can deliver the result
 * to facebookCallback. On success the listener hears onDataAuthorized, and an FSender task builds
 * a query string from KubusApp's shared static selection, posts it as multipart with the optional
 * PNG label on a background thread, and reports success or the error text back on the main thread.
 */
package pl.quanenex.kubus1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import pl.renvivo.extended_library.json.BasicJsonReader;

public class FacebookKubus {

	/**
	 * Receives login results only when onActivityResult forwards them; the constructor binds it to
	 * the login manager.
	 */
	protected CallbackManager fbCallbackManager = CallbackManager.Factory
			.create();
	private  String server_url = "http://app-server.example/"
			+ "_mobile_apps/5porcji/?";
	private static String[] permissions = { "publish_actions" };
	/**
	 * Replaced on each send call; facebookCallback reports to whichever listener was stored last.
	 */
	private SenderListener listener;
	/**
	 * Optional label image, sent as a PNG part when not null.
	 */
	private Bitmap labelBitmap = null;

	public FacebookKubus() {
		LoginManager.getInstance().registerCallback(fbCallbackManager,
				facebookCallback);
	}

	/**
	 * The previously held bitmap is recycled before it is replaced, so callers must stop drawing
	 * it once they pass a new one in.
	 */
	public void setLabelBitmap(Bitmap bitmap) {
		if (labelBitmap != null) {
			labelBitmap.recycle();
		}
		labelBitmap = bitmap;
	}

	/**
	 * Only starts login; the upload begins later in facebookCallback.onSuccess.
	 */
	public void send(Activity activity, SenderListener listener) {
		this.listener = listener;
		LoginManager.getInstance().logInWithPublishPermissions(activity,
				Arrays.asList(permissions));
	}

	/**
	 * Appends name=value pairs joined by '&' in the order bottle, fruit_1..fruit_n, text, fb_id,
	 * fb_token. Returns null when no color is chosen (choosenColor is -1) or userId is null, which
	 * postFacebookDataToServer turns into "No data". Only the juice name is percent-encoded.
	 * Example: bottle id 2, fruit ids 3 and 7 and the name "my juice" give
	 * bottle=2&fruit_1=3&fruit_2=7&text=my%20juice&fb_id=...&fb_token=... .
	 */
	private String prepareGetUrl(String url, String token, String userId) throws UnsupportedEncodingException {
		if (KubusApp.choosenColor != -1 && userId != null) {
			String data = getOneObjectUrl("bottle", KubusApp.choosenColorServerId
					+ "")
					+ "&";
			for (int i = 0; i < KubusApp.choosenFruits.length; i++) {
				data += getOneObjectUrl("fruit_" + (i + 1),
						KubusApp.choosenFruits[i].serverIdentifer + "")
						+ "&";
			}
			data += getOneObjectUrl("text",
					changeSpacesToUtf(KubusApp.juice_name))
					+ "&";
			data += getOneObjectUrl("fb_id", userId + "") + "&";
			data += getOneObjectUrl("fb_token", token + "");
			url += data;
			return url;
		}
		return null;
	}

	/**
	 * Returns an empty map when there is no label or compression throws, so the upload still goes
	 * ahead without the label part.
	 */
	private HashMap<String, byte[]> preparePostAddictionalData() {
		HashMap<String, byte[]> addictional_data = new HashMap<String, byte[]>();
		if (labelBitmap != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				labelBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				addictional_data.put("label", byteArray);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return addictional_data;
	}

	/**
	 * Example: "a b+c" encodes to "a+b%2Bc"; the literal plus is already %2B, so the replace turns
	 * only the space into %20, giving "a%20b%2Bc".
	 */
	private String changeSpacesToUtf(String str) throws UnsupportedEncodingException {
		// Every character that is not plain in a query is percent-encoded as UTF-8, spaces as %20.
		return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
	}

	private String getOneObjectUrl(String name, String value) {
		return name + "=" + value;
	}

	/**
	 * Runs on FSender's background thread. postData stays empty, so every value travels in the
	 * query string plus the label part. Throws on no data or a status of "error"; a reply without
	 * a "status" key makes getString throw a JSONException, which FSender also reports.
	 */
	private void postFacebookDataToServer(String token, String userId)
			throws Exception {
		String url = prepareGetUrl(server_url, token, userId);
		HashMap<String, String> postData = new HashMap<String, String>();
		if (url == null)
			throw new Exception("No data");

		HashMap<String, byte[]> addictional_data = preparePostAddictionalData();
		JSONObject json = BasicJsonReader.getJSONFromUrlWithMultipartPost(url,
				postData, addictional_data);
		Log.i("json", ":" + json.toString());
		if (json.getString("status").equals("error")) {
			throw new Exception("Status Error");
		}
	}

	/**
	 * Fires only after onActivityResult is forwarded. On success the listener is told about
	 * authorization before the upload starts.
	 */
	protected FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			Log.i("authorized", "before");
			listener.onDataAuthorized();
			(new FSender(listener, loginResult.getAccessToken().getToken(),
					loginResult.getAccessToken().getUserId())).execute();
		}

		@Override
		public void onCancel() {
			Log.i("authorized", "cancel");
			listener.onDataErrorInSending("Athorization cancel");
		}

		@Override
		public void onError(FacebookException error) {
			Log.i("authorized", "DialogError");
			listener.onDataErrorInSending(error.toString());
		}
	};

	/**
	 * Call from the hosting activity's onActivityResult; without it none of the callbacks in
	 * facebookCallback run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Keeps its own listener captured at creation, so a later send call cannot redirect this
	 * upload's result. doInBackground stores any exception's text and onPostExecute, on the main
	 * thread, calls exactly one listener method.
	 */
	private class FSender extends AsyncTask<Void, Void, Void> {

		private final String token;
		private final String userId;
		SenderListener listener = null;
		String error = null;

		public FSender(SenderListener listener, String token, String userId) {
			this.listener = listener;
			this.token = token;
			this.userId = userId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				postFacebookDataToServer(token, userId);
			} catch (Exception e) {
				error = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (error != null) {
				listener.onDataErrorInSending(error);
			} else {
				listener.onDataSuccessSended();
			}
		}
	}
}
