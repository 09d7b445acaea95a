/*
 * Counts an id as valid when it is non-null, non-empty and parses as a double.
 */
package pl.renvivo.extended_library.utils;

import android.util.Log;

public class Validator
{
	/**
	 * Set only by the constructor, so it stays null until an instance exists.
	 */
	private static String TAG;
	
	public Validator()
	{
		TAG = getClass().getSimpleName();
	}
	
	public static boolean isValidId(String val)
	{
		boolean valid = false;
		try
		{
			if(val != null)
			{
				if(val.length() > 0)
				{
					Log.d(TAG , "isValidPhotoId " + val);
					Double.parseDouble(val);
					valid = true;
				}
			}
		}
		catch(Exception e){}
		return valid;
		
	}
}
