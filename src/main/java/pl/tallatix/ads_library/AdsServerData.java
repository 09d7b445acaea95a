/*
 * Turns one JSON ad response from the server into public fields and three enums.
 * getDataFromJSONObject first maps "status" to serviceStatus and throws unless it is "ok". It then
 * compares "modified" with the stored value, and stops early if they match. Otherwise it reads the
 * remaining keys, using getIngerFromJSON for numbers and getType and getPosition for the enums.
 * Fields keep their values between calls, so the "modified" check only works when the same
 * instance parses each new response.
 */
package pl.tallatix.ads_library;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsServerData {
	
	/**
	 * Status, position and type wire values below are matched with equals, so case must match
	 * exactly.
	 */
	private static String STATUS_OK = "ok"; // sa reklamy do wyswietlenia
	private static String STATUS_EMPTY = "empty"; // nie ma reklamy do wyswietlenia
	private static String STATUS_ERROR = "error"; // blad ze strony serwera
	
	private static String POSITION_TOP = "top";
	private static String POSITION_BOTTOM = "bottom";
	private static String POSITION_MIDLE = "middle";
	private static String POSITION_SPLASH = "splash";
	private static String POSITION_USER = "user";
	
	private static String TYPE_IMAGE = "image";
	private static String TYPE_VIDEO = "video";
	private static String TYPE_VIDEO_IMAGE = "video_image";
	
	// dane wysyane z serwera
	public boolean hasChanged = true; // jezeli modified jest takie samo jak przy poprzednim pobraniu, to mimo statusu OK nie nalezy pokazywac tej samej reklamy i dalsze parsowanie danych jest przerywane
	/**
	 * Null until a response carrying "modified" is parsed; later responses are compared against
	 * it.
	 */
	public String modified = null;
	public String imageURL  = null;
	public String videoURL = null; //video URL
	public boolean autoplay = false; 
	public boolean fullscreen_video = false;
	public String background  = null;
	public String clickURL = null;
	/**
	 * Numeric fields come from getIngerFromJSON, so a value whose text is "null" or that does not
	 * parse leaves 0.
	 */
	public int image_width = 0;
	public int image_height = 0;
	public int video_width = 0;
	public int video_height = 0;
	/**
	 * Read from the "image_size" key, not "file_size".
	 */
	public int file_size = 0;
	public String status = null;
	public int time = 0;
	public String video_image = null;
	/**
	 * Defaults to true and changes only when the response contains "manual_close".
	 */
	public boolean manual_close = true;
	
	// dane pobrane z serwera
	public BannerPosition bannerPosition = BannerPosition.BannerPositionUndefined;
	/**
	 * Enum fields start as Undefined and are set only from the "type" and "position" strings.
	 */
	public BannerType bannerType = BannerType.BannerTypeUndefined;
	public ServiceStatus serviceStatus = ServiceStatus.ServiceStatus_UNDEFINED;
	
	
	
	public enum BannerType {
		BannerTypeImage,
		BannerTypeVideo,
		BannerTypeVideoImage,
		BannerTypeUndefined
	}
	
	public enum ServiceStatus {
		ServiceStatus_OK,
		ServiceStatus_EMPTY,
		ServiceStatus_ERROR,
		ServiceStatus_UNDEFINED,
	}
	
	public enum BannerPosition {
		BannerPositionTop,
		BannerPositionBottom,
		BannerPositionMiddle,
		BannerPositionSplash,
		BannerPositionUser,
		BannerPositionUndefined,
	}
	
	/**
	 * Keys read with getString or getIngerFromJSON are required: a missing one throws
	 * JSONException partway through, so fields assigned before it are already updated and later
	 * ones keep their old values.
	 */
	public void getDataFromJSONObject(JSONObject json_object) throws Exception {		
 
		status = json_object.getString("status");
		
		// Any text other than "empty" or "ok" becomes ERROR, for example "error" or "OK".
		if (status.equals(STATUS_EMPTY)) {
			serviceStatus = ServiceStatus.ServiceStatus_EMPTY;
		} else if (status.equals(STATUS_OK)) {
			serviceStatus = ServiceStatus.ServiceStatus_OK;
		} else {
			serviceStatus = ServiceStatus.ServiceStatus_ERROR;
		}
		
		// "empty" also throws here, but status and serviceStatus are already set, so a caller
		// catching the exception can still see which case occurred.
		if (!serviceStatus.equals(ServiceStatus.ServiceStatus_OK)) {
			throw new Exception("Server Problem");
		}
		
		// When "modified" equals the stored value, parsing stops and every other field keeps its
		// earlier content; a new value sets hasChanged back to true.
		if (json_object.has("modified")) {
			String tmp = json_object.getString("modified");
			// Example: stored "5" and incoming "5" set hasChanged false and return; incoming "6"
			// stores "6" and parsing continues.
			if (modified != null && modified.equals(tmp)) {
				hasChanged = false;
			 	return;
			} else {
			 	modified = tmp;
			 	hasChanged = true;
			}
		}
		
		// Reached when "modified" is new or absent; when it is absent, hasChanged keeps whatever
		// the previous call left, even false.
		imageURL = json_object.getString("image");
		videoURL = json_object.getString("video");
		
		// These optional booleans keep their previous or default value when the key is missing.
		if (json_object.has("autoplay")) {
			autoplay = json_object.getBoolean("autoplay");
		}
		
		if (json_object.has("manual_close")) {
			manual_close =  json_object.getBoolean("manual_close");
		}
		if (json_object.has("fullscreen")) {
			fullscreen_video = json_object.getBoolean("fullscreen");
		}
		
		background = json_object.getString("background");
		clickURL = json_object.getString("link");
		
		// dane o danym video lub obrazku
		image_width = getIngerFromJSON(json_object, "image_width");
		// Example: 640 or "640" in the JSON gives 640, while "abc" gives 0 and prints a stack
		// trace.
		image_height = getIngerFromJSON(json_object, "image_height");
		video_width = getIngerFromJSON(json_object, "video_width");
		video_height = getIngerFromJSON(json_object, "video_height");
		file_size = getIngerFromJSON(json_object, "image_size");
		time = getIngerFromJSON(json_object, "time");
		
		String type = json_object.getString("type");
		// getString never returns null here, so getType always assigns bannerType, falling back to
		// Undefined for unknown text.
		getType(type);
		
		String position = json_object.getString("position");
		getPosition(position);
		
		video_image = json_object.getString("video_image");
	}

	/**
	 * A null type leaves bannerType unchanged; any unknown value gives BannerTypeUndefined.
	 */
	private void getType(String type) {
		if (type != null) {
			if (type.equals(TYPE_IMAGE)) {
				bannerType = BannerType.BannerTypeImage;//image
			} else {
				if (type.equals(TYPE_VIDEO)) {
					bannerType = BannerType.BannerTypeVideo;// video
				} else {
					if (type.equals(TYPE_VIDEO_IMAGE)) {
						bannerType = BannerType.BannerTypeVideoImage;//video_image
					} else {
						bannerType = BannerType.BannerTypeUndefined; //undefined
					}
				}
			}
		}
		
	}

	/**
	 * Example: "middle" gives BannerPositionMiddle, and "Top" gives BannerPositionUndefined
	 * because of case; null leaves bannerPosition unchanged.
	 */
	private void getPosition(String position) {
		if (position != null) {
			if (position.equals(POSITION_BOTTOM)) {
				bannerPosition = BannerPosition.BannerPositionBottom;//bottom
			} else {
				if (position.equals(POSITION_MIDLE)) {
					bannerPosition = BannerPosition.BannerPositionMiddle;//middle
				} else {
					if (position.equals(POSITION_TOP)) {
						bannerPosition = BannerPosition.BannerPositionTop;// top
					} else {
						
						if (position.equals(POSITION_SPLASH)) {
							bannerPosition = BannerPosition.BannerPositionSplash;// splash
						} else {
							
							if (position.equals(POSITION_USER)) {
								bannerPosition = BannerPosition.BannerPositionUser;// user
							} else {
								bannerPosition = BannerPosition.BannerPositionUndefined; //undefined
							}
							
						}
						
					}
				}
			}
		}
		
	}
	
	/**
	 * Reads the value as text and parses it with Integer.parseInt. The text "null", and any
	 * failure such as "12.5", "" or "3000000000" (beyond int range), gives 0. A missing key throws
	 * JSONException to the caller.
	 */
	protected int getIngerFromJSON(JSONObject json_object, String name) throws JSONException {
		String data = json_object.getString(name);
		int returned = 0;
		
		if (data != null && !data.equals("null")) {
			try {
				returned = Integer.parseInt(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returned;
	}
	
	@Override
	public String toString() {
		// Joins every field as name:value with ", "; enums print their constant names.
		String result = "";
		
		result += "hasChanged:"+this.hasChanged+", ";
		result += "modified:"+this.modified+", ";
		result += "imageURL:"+this.imageURL+", ";
		result += "videoURL:"+this.videoURL+", ";
		result += "autoplay:"+this.autoplay+", ";
		result += "fullscreen_video:"+this.fullscreen_video+", ";
		result += "background:"+this.background+", ";
		result += "clickURL:"+this.clickURL+", ";
		result += "image_width:"+this.image_width+", ";
		result += "image_height:"+this.image_height+", ";
		result += "video_width:"+this.video_width+", ";
		result += "video_height:"+this.video_height+", ";
		result += "file_size:"+this.file_size+", ";
		result += "status:"+this.status+", ";
		result += "time:"+this.time+", ";
		result += "video_image:"+this.video_image+", ";
		result += "manual_close:"+this.manual_close+", ";
		result += "bannerPosition:"+this.bannerPosition+", ";
		result += "bannerType:"+this.bannerType+", ";
		result += "serviceStatus:"+this.serviceStatus;

		
		return result;
	}
	
}
