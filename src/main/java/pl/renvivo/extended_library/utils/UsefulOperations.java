/*
 * Static helpers, with no shared state, that format lists, arrays and maps as strings, hash text
 * with MD5, load an asset font, copy a bundled database asset into the app's database folder and
 * convert dp to pixels. The string helpers come in pairs: changeTableToTableString joins an array
 * with commas and changeTableStringToTable splits it back. The database copy goes to the same file
 * name every time, whatever the asset's name.
 */
package pl.renvivo.extended_library.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsefulOperations
{
	public static String changeArrayListToBDString( ArrayList<? extends Object> list )
	{
		// The list's own toString is rewritten: [a, b] becomes ('a, b'), then ('a',' b'), then
		// ('a','b'). A bracket or comma inside an element is rewritten the same way.
		return list.toString().replace( "[", "('" ).replace( "]", "')" ).replace( ",", "','" ).replace( "' ", "'" );
	}

	public static String changeArrayToBDString( String[] array )
	{
		String result = "(";

		for( int i = 0; i < array.length; i++ )
		{
			result += "'" + array[i] + "',";
		}

		// Cuts the last comma: {"a","b"} builds ('a','b', and returns ('a','b').
		return result.substring( 0, result.length() - 1 ) + ")";
	}

	public static String changeObjectToString( HashMap<?, ?> map )
	{
		Iterator<?> iterator = map.keySet().iterator();
		Object key;
		String result = "";

		while( iterator.hasNext() )
		{
			key = iterator.next();
			// A null value in the map makes toString throw.
			result += key + ": " + map.get( key ).toString() + "\n";
		}
		if( result.length() > 0 )
		{
			// Drops the newline after the last pair.
			result = result.substring( 0, result.length() - 1 );
		}

		return result;
	}

	public static String[] changeTableStringToTable( String table_string )
	{
		if( table_string == null )
		{
			return null;
		}
		else
		{	
			// Trailing empty pieces are dropped by split, so "a,b," gives {"a","b"}.
			return table_string.split( "," );
		}
	}

	public static String changeTableToTableString( String[] table )
	{
		String result = "";

		for( int i = 0; i < table.length; i++ )
		{
			result += table[i] + ",";
		}
		if( result.length() >= 1 )
		{
			// Drops the last comma; an empty array gives an empty string.
			result = result.substring( 0, result.length() - 1 );
		}

		return result;
	}

	public static String generateMD5( String text )
	{
		String hashText = null;
		MessageDigest m;

		try
		{
			m = MessageDigest.getInstance( "MD5" );
			m.reset();
			m.update( text.getBytes() );
			// Padded with leading zeros to 32 hex characters. Null is returned if hashing fails,
			// and the bytes use the platform charset.
			hashText = String.format( "%032x", new BigInteger( 1, m.digest() ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return hashText;
	}

	public static Typeface getFont( Context context, String font_name )
	{
		return Typeface.createFromAsset( context.getAssets(), font_name );
	}
	
	public static void copyDataBaseIfNotExistsFromAssets( Context context, String name ) throws IOException
	{
		copyDataBaseIfNotExistsFromAssets( context, name , false );
	}
	
	/**
	 * The asset named by name is always written to the file "data_base" in the database folder. An
	 * existing copy is kept unless needReplace is true.
	 */
	public static void copyDataBaseIfNotExistsFromAssets( Context context, String name , boolean needReplace ) throws IOException
	{
		String DB_NAME = "data_base";
		String DB_PATH = context.getDatabasePath( DB_NAME ).getParent() + "/";
		int BUFFER_MAX = 2048;

		File out_base = new File( DB_PATH + DB_NAME );

		if( out_base.exists() )
		{
			if( needReplace )
			{
				out_base.delete();
			}
			else
			{
				return;
			}	
		}

		File folder = new File( DB_PATH );
		
		if( !folder.exists() )
		{
			folder.mkdir();
		}

		int length;
		InputStream myInput = null;
		OutputStream myOutput = null;

		try
		{
			myInput = context.getAssets().open( name );
			myOutput = new FileOutputStream( out_base );
			byte[] buffer = new byte[BUFFER_MAX];

			// Copies in 2048-byte chunks until read reports the end of the stream.
			while( ( length = myInput.read( buffer ) ) > 0 )
			{
				myOutput.write( buffer, 0, length );
			}
		}
		catch( IOException e )
		{
			// Removes the partial file, so the next call copies again instead of returning early
			// on exists().
			out_base.delete();
			throw e;
		}
		finally
		{
			// The input is closed first, so a failing flush or close of the output leaves no
			// stream open.
			if( myInput != null )
			{
				myInput.close();
			}
			if( myOutput != null )
			{
				myOutput.flush();
				myOutput.close();
			}
		}
	}
	
	public static float dpiToPixels( Context context, int value )
	{
		// Scales by the display density: 10 dp at density 2.0 gives 20.0 pixels.
		return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , value , context.getResources().getDisplayMetrics() );
	}
}
