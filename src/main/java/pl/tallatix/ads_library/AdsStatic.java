/*
 * Static helpers and process-wide state for the ad library. They cache the device id, lazily
 * create one shared MediaMenager and record the last ad id. They also give the last known location
 * as "lat,lon" text, report OS version and model, keep a view counter, and load asset bitmaps
 * scaled for screen density. Caches fill on first use and last for the process.
 */
package pl.tallatix.ads_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;

public class AdsStatic {

	/**
	 * putNewAds replaces last_id and resets last_time to 0.
	 */
	protected static String last_id = null;
	protected static int last_time = 0;
	
	protected static MediaMenager media;
	
	private static LocationManager locationManager = null;
	/**
	 * Set once getLocation throws; from then on getLocationForAds returns null without asking the
	 * system again.
	 */
	private static boolean dont_have_location_rights = false;
	private static String device_id = null;
	private static int views_pointer = 0;
	/**
	 * 0 means not yet computed; getBitmap fills it on first use and reuses it.
	 */
	private static float images_scale = 0;

	public static String getDeviceId(Context context) {
		// A null result from the system is not cached, so the next call queries again.
		if (device_id != null) {
			return device_id;
		}
		device_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return device_id;
	}
	
	public static MediaMenager getMediaMenager() {
		// Created on first request with no locking; later calls return the same instance.
		if (media == null) {
			media = new MediaMenager();
		}
		return media;
	}
	
	public static void putNewAds(String tmp_id) {
		last_id = tmp_id;
		last_time = 0;
	}

	/**
	 * Returns null when location failed earlier, throws now, has no enabled provider or has no
	 * last known fix.
	 */
	public static String getLocationForAds(Context context) {
		
		String result = null;
		
		if (!dont_have_location_rights) {
			Location location = null;
			try {
				location = getLocation(context);
			} catch (Exception e) {
				dont_have_location_rights = true; 
				return result; // return null 
			}
			result = changeLocationToString(location);
		}
		
		return result;
		
	}
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getDevice() {
		return Build.MODEL;
	}
		
	/**
	 * Uses Java double-to-text, e.g. latitude 52.5 and longitude 21.0 give "52.5,21.0".
	 */
	private static String changeLocationToString(Location location) {
		
		if (location == null) {
			return null;
		} 
		
		String str_location = "";
		
		str_location += location.getLatitude();
		str_location += ",";
		str_location += location.getLongitude();
		
		return str_location;
	}

	/**
	 * Prefers GPS over network and returns only the last cached fix, which may be null or old; no
	 * new fix is requested.
	 */
	public static Location getLocation(Context c) throws Exception {
		if (locationManager == null) {
			locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		}
		
		String provider = null;
		
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
			provider = LocationManager.GPS_PROVIDER;
		} else {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} 
		}
		
		if (provider != null) {
			return locationManager.getLastKnownLocation(provider);
		}
		
		return null;
	}

	public static void increaseViewsPointer() {
		views_pointer++;
	}

	public static void decreaseViewsPointer() {
		views_pointer--;		
	}
	
	/**
	 * Decodes an asset and scales both sides by the density factor, e.g. 200x100 at density 480
	 * becomes 300x150. A missing asset or failed decode throws inside the try and returns null.
	 */
	public static Bitmap getBitmap(String name, Context context) {
		Bitmap tmp = null;
		try {
			InputStream stream = context.getAssets().open(name);
			
			if (images_scale <= 0) {
				images_scale = getImageScaleForDisplayDensity(context);
			}
			
			tmp = BitmapFactory.decodeStream(stream);
			
			tmp = Bitmap.createScaledBitmap(tmp, (int)(tmp.getWidth() * images_scale), (int)(tmp.getHeight() * images_scale), true);
		} catch (Exception e) {
			return tmp ;
		}
		
		Log.i("bitmap sizes", ":"+tmp.getWidth()+":"+tmp.getHeight());
		
		return tmp; 
	}
	
	protected static float getImageScaleForDisplayDensity(Context context) {
		
		float x = 1.0f;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Only the listed densities change the factor; any other value keeps 1.0.
		switch(dm.densityDpi) {
		case 640:
			x = 2f;
		    break;
		case 480:
			x = 1.5f;
		    break;
		case 320:
			x = 1f;
		    break;
		case 240:
			x = 0.75f;
		    break;
		case 120:
			x = 0.5f;
		    break;
		case 160:
			x = 0.5f;
		    break;
		}
		
		return x;
	}
	
}
