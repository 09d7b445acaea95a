/*
 * A RelativeLayout that stacks a centred progress bar over a full-size ImageView and fills the
 * image from a URL or from an Intent result. A URL load asked for before the first onSizeChanged
 * is stored and then started once the view gets a size. With a ListTaskQueue the load runs as a
 * QueueTask at the item's list position; without one, the URL and this view are handed to
 * CacheManager. onLoadImageEnd shows the bitmap and onLoadImageFailed shows the shared default
 * drawable, and both hide the spinner. Intent pictures are decoded off the UI thread by
 * PictureHandler, which also keeps PNG bytes of the picture in imageData.
 */
package pl.valnelia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;

import pl.renvivo.extended_library.R;
import pl.renvivo.extended_library.cache.CacheManager;
import pl.renvivo.extended_library.utils.BitmapUtils;
import pl.valnelia.list_queue.ListTaskQueue;
import pl.valnelia.list_queue.QueueTask;

public class LoadingImage extends RelativeLayout implements LoadingImageInterface
{
	private static final String BITMAP_DATA = "bitmap-data";
	private static final String DATA = "data";
	private static final String MIME_TYPE = "mimeType";
	
	public int image_sq_size;
	/**
	 * Static and shared by all instances. It is set once, from the noImage attribute of the first
	 * view built with attributes, so it stays null if only the one-argument constructor has run.
	 */
	public static Drawable DEFAULT_DRAWABLE;
	public static int DEFAULT_NO_PIC = R.drawable.big_no_pic;
	public static final int DEFUALT_PROGRESS_STYLE = android.R.attr.progressBarStyleSmall;
	public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	public static final String XML_NAME_SPACE = "pl.renvivo.extended_library";
	public static final String XML_FIELD_SHOW_PROGRESS = "show_progressbar";
	public static final String XML_FIELD_DEFAULT_PROGRESSBAR = "progressStyle";
	public static final String XML_FIELD_DEFAULT_NO_IMAGE = "noImage";
	public static final String XML_FIELD_FIT = "fit";
	public static final boolean XML_FIELD_SHOW_PROGRES_DEFAULT = true;
	
	/**
	 * Turns true on the first size change; URL loads asked for earlier are held until then.
	 */
	protected boolean is_built = false;
	
	private ProgressBar pb;
	private ImageView image;
	private boolean mShowProgressBar;
	private ListTaskQueue queue = null;
	private String url = null;
	private int position = -1;
	private boolean is_small = false;
	/**
	 * Marks a stored URL load for onSizeChanged to start.
	 */
	private boolean waiting_thread = false;
	/**
	 * Lets only one requestLayout through. Every addImageToLayout clears it, and no method here
	 * sets it back to true.
	 */
	protected boolean request = true;
	
	private String TAG = LoadingImage.class.getSimpleName();
	
	private byte[] imageData;

	public LoadingImage( Context context )
	{
		super( context );
		init( context );
	}

	public LoadingImage( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		init( context, attrs );

	}

	public LoadingImage( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context, attrs );
	}
	
	private void init( Context context )
	{
		initProgressBar( context );
		initImageView();
	}

	private void init( Context context, AttributeSet attrs )
	{
		// Attributes are read as raw values from the XML_NAME_SPACE namespace, each with a
		// default.
		mShowProgressBar = attrs.getAttributeBooleanValue( XML_NAME_SPACE, XML_FIELD_SHOW_PROGRESS,
				XML_FIELD_SHOW_PROGRES_DEFAULT );
		initProgressBar( context, attrs.getAttributeIntValue( XML_NAME_SPACE, XML_FIELD_DEFAULT_PROGRESSBAR,
				DEFUALT_PROGRESS_STYLE ), mShowProgressBar );
		initImageView( getScaleType( context, attrs ) );

		if( DEFAULT_DRAWABLE == null )
		{
			// The noImage value is used as a drawable resource id.
			DEFAULT_DRAWABLE = getResources().getDrawable( attrs.getAttributeIntValue( XML_NAME_SPACE,
					XML_FIELD_DEFAULT_NO_IMAGE, DEFAULT_NO_PIC ) );
		}
	}
	
	private ScaleType getScaleType( Context context, AttributeSet attrs )
	{
		String type = attrs.getAttributeValue( XML_NAME_SPACE, XML_FIELD_FIT );

		// valueOf needs the exact enum name, such as "CENTER_CROP"; any other text throws
		// IllegalArgumentException.
		return type != null ? ScaleType.valueOf( type ) : DEFAULT_SCALE_TYPE;
	}

	public void disableProgressBar()
	{
		pb.setVisibility( View.GONE );
	}
	
	@Override
	public void requestLayout()
	{
		if(request)
		{
			super.requestLayout();
			request = false;
		}
	}
	
	private void initProgressBar( Context context, int progressbar_style, boolean visible )
	{
		pb = new ProgressBar( context, null, progressbar_style );
		pb.setVisibility( visible ? View.VISIBLE : View.GONE );
		addView( pb, getRelativeLayoutCenterParams() );
	}
	
	private void initProgressBar( Context context )
	{
		initProgressBar( context, DEFUALT_PROGRESS_STYLE, XML_FIELD_SHOW_PROGRES_DEFAULT );
	}
	private void initProgressBar( Context context, int progressbar_style )
	{
		initProgressBar( context, DEFUALT_PROGRESS_STYLE );
	}
	private void initImageView()
	{
		initImageView( DEFAULT_SCALE_TYPE );
	}

	private void initImageView( ScaleType scale )
	{
		image = new ImageView( getContext() );
		image.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		image.setScaleType( scale );
		addView( image );
	}
	
	@Override
	protected void onSizeChanged( int xNew, int yNew, int xOld, int yOld )
	{
		super.onSizeChanged( xNew, yNew, xOld, yOld );
		Log.d( TAG, "onSizeChanged( " + xNew + ", " + yNew + ", " + xOld + " " + yOld );
		// Only the first size change acts, starting the load that setImageTaskData stored, with
		// its url, position and queue.
		if( !is_built )
		{
			is_built = true;
			if( waiting_thread )
			{
				waiting_thread = false;
				startLoading( url, position, queue );
			}		
		}
	}
	
	private void showProgressbar()
	{
		pb.setVisibility( View.VISIBLE );
		// Clears the old picture with a transparent drawable while the spinner shows.
		image.setImageDrawable( getResources().getDrawable( android.R.color.transparent ) );
	}
	
	public byte[] getImageData()
	{
		return imageData;
	}
	
	private byte[] getImageDataBytes(Uri uri)
	{
		// Asks the content provider for the "_data" column, which holds the file path of a media
		// row.
		Cursor cur = getContext().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
		String addrs = "";
		if(cur != null)
		{
			// With no matching row an empty array is returned. The cursor is closed after use.
			if(cur.moveToFirst()){
				addrs = cur.getString(cur.getColumnIndex("_data"));
				cur.close();
				return getImageDataBytes(addrs);
			}
			cur.close();
		}
		return new byte[0];
	}
	
	private byte[] getImageDataBytes(String pathName)
	{
		// decodeFile returns null for an unreadable file, which gives no bytes.
		return getImageDataBytes(BitmapFactory.decodeFile( pathName ));
	}
	
	private byte[] getImageDataBytes(Bitmap b)
	{
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// PNG ignores the quality value, since the format is lossless. A file that could not be
		// decoded gives no bytes.
		if(b != null && b.compress(Bitmap.CompressFormat.PNG,100, s))
		{
			return s.toByteArray();
		}
		return new byte[0];
	}
	
	/**
	 * Runs on PictureHandler's background thread and tries three cases in order. With a mimeType
	 * extra, it returns the Uri and reads bytes from its file path. With bitmap-data and data
	 * extras, it returns the Bitmap from the extras. With no extras, it decodes the file at the
	 * "_data" path. Each case sets imageData; anything else, or any exception, returns null.
	 */
	private Object handlePicture(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if(data != null)
			{
				if(data.getData() != null)
				{
					Log.d(TAG , "handlePicture, Data not null\n\n");
					Bundle extras = data.getExtras();
					String addrs;
					if (extras != null)
					{
						for (String key : extras.keySet())
						{
							Log.d(TAG , "\nKey: "+key+"\t" + extras.get(key));
						}

						if(extras.containsKey(MIME_TYPE))
						{
							Uri uri = data.getData();
							imageData = getImageDataBytes(uri);
							
							return uri;
						}
						else if(extras.containsKey(BITMAP_DATA) && extras.containsKey(DATA))
						{
							Bitmap bitmap = (Bitmap) extras.get( DATA );
							imageData = getImageDataBytes(bitmap);
							return bitmap;						
						}
					}
					else
					{
						Uri addr = data.getData();
						Cursor cur = getContext().getContentResolver().query(addr, new String[]{"_data"}, null, null, null);
						if(cur.moveToFirst())
						{
							addrs = cur.getString(cur.getColumnIndex("_data"));
							cur.close();
							Bitmap bitMap = BitmapFactory.decodeFile( addrs );
							Log.d(TAG , "Path: " + addrs + "\nBitmap lenght: " + (bitMap != null ? bitMap.getByteCount() : "0"));
							
							imageData = getImageDataBytes(bitMap);
							return bitMap;

						}
					}
				}
					
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void loadImageFrom(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG , "loadImageFrom");
		// PictureHandler shows the spinner first, decodes in the background, then displays the
		// result on the UI thread.
		new PictureHandler(requestCode, resultCode, data).execute();
	}
	
	public void loadImageFrom(String url , boolean is_small)
	{
		Log.d( getClass().getSimpleName() , "loadImageFrom. is small ?\t\t\t" + is_small );
		pb.setVisibility( View.VISIBLE );
		image.setImageDrawable( getResources().getDrawable( android.R.color.transparent ) );

		// Position -1 and a null queue send the load straight to CacheManager.
		setImageTaskData( url, is_small, -1, null );
	}
	
	public void loadImageFrom(String url,String fallbackUrl , boolean is_small)
	{
		Log.d( getClass().getSimpleName() , "loadImageFrom. is small ?\t\t\t" + is_small );
		pb.setVisibility( View.VISIBLE );
		image.setImageDrawable( getResources().getDrawable( android.R.color.transparent ) );

		setImageTaskData( url,fallbackUrl, is_small, -1, null );
	}
	
	public void loadImageFromWithQueue( String url, boolean is_small , int position ,  ListTaskQueue queue )
	{
		pb.setVisibility( View.VISIBLE );
		image.setImageDrawable( getResources().getDrawable( android.R.color.transparent ) );
		
		setImageTaskData( url, is_small, position, queue );
	}
	
	public void loadImageFromWithQueue( String url, String fallbackUrl, boolean is_small , int position ,  ListTaskQueue queue )
	{
		pb.setVisibility( View.VISIBLE );
		image.setImageDrawable( getResources().getDrawable( android.R.color.transparent ) );
		
		setImageTaskData( url, fallbackUrl, is_small, position, queue );
	}
	
	protected void setImageTaskData(String url,String fallbackUrl, boolean is_small , int position ,  ListTaskQueue queue)
	{
		this.is_small = is_small;
		
		if( is_built )
		{
			startLoading( url, position, queue );
		}
		// onSizeChanged reads this only while is_built is false, so a load that has already
		// started is not repeated.
		waiting_thread = true;
		
		// Kept for the deferred start: if two URLs are set before the first layout, only the
		// second one loads.
		this.url = url;
		this.position = position;
		this.queue = queue;
	}
	
	protected void setImageTaskData( String url, boolean is_small , int position ,  ListTaskQueue queue)
	{
		this.is_small = is_small;
		
		if( is_built )
		{
			startLoading( url, position, queue );
		}
		waiting_thread = true;

		// Kept for the deferred start: if two URLs are set before the first layout, only the
		// second one loads.
		this.url = url;
		this.position = position;
		this.queue = queue;
	}
	
	/**
	 * Loads the picture through the cache manager; with a queue, as that queue's task at position,
	 * so the queue can hold it back or drop it.
	 */
	private void startLoading( final String url, int position, ListTaskQueue queue )
	{
		// Without a queue, the URL and this view go straight to CacheManager.
		if( queue == null )
		{
			CacheManager.getInstance( getContext() ).cache( url, this );
			return;
		}
		new QueueTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground( Void... params )
			{
				// Runs off the UI thread and asks the cache for a Bitmap.
				return (Bitmap) CacheManager.getInstance( getContext() ).cache( url, CacheManager.ReturnType.BITMAP );
			}

			@Override
			protected void onPostExecute( Bitmap result )
			{
				// The super call reports to the queue first, so its slot is freed before the image
				// is shown.
				super.onPostExecute( result );
				if( result != null )
					onLoadImageEnd( url, result );
				else
					onLoadImageFailed( url );
			}
		}.executeForQueue( queue, position );
	}

	private RelativeLayout.LayoutParams getRelativeLayoutCenterParams()
	{
		// WRAP_CONTENT params with CENTER_IN_PARENT, which put the spinner in the middle of the
		// layout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT ) );
		lp.addRule( RelativeLayout.CENTER_IN_PARENT );

		return lp;
	}
	
	public void setNoInternetOrImageNotLoadState()
	{
		// Hides the whole view, not only the image.
		setVisibility( View.GONE );
		pb.setVisibility( View.GONE );
	}
	
	private void addImageToLayout( Uri uri )
	{
		request= false;
		image.destroyDrawingCache();	
		image.setImageURI( uri );
	}
	
	public void addImageToLayout( Bitmap b )
	{
		request = false;
		image.destroyDrawingCache();
		image.setImageBitmap( b );

		// Setting the view's own params again forces a layout, which requestLayout blocks once
		// request is false.
		if( getLayoutParams() != null )
			setLayoutParams( getLayoutParams() );
	}

	public void addImageToLayout( Drawable drawable )
	{
		request = false;
		image.setImageDrawable( drawable );
	}

	@Override
	public void onLoadImageEnd( String source_url, Bitmap bitmap )
	{
		addImageToLayout( bitmap );
		// INVISIBLE keeps the spinner's space in the layout, unlike GONE.
		pb.setVisibility( View.INVISIBLE );
	}

	@Override
	public void onLoadImageFailed( String source_url )
	{
		addImageToLayout( DEFAULT_DRAWABLE );
		pb.setVisibility( View.INVISIBLE );
	}
	
	@Override
	public void onLoadImageEnd( String source_url, Bitmap bitmap,int targetSize )
	{
		// Falls back to the original bitmap when rescaling returns null.
		Bitmap rescaled = BitmapUtils.getRescaledBitmap( bitmap,targetSize );
		if(rescaled == null)
		{
			onLoadImageEnd( source_url, bitmap );
		}
		else
		{		
			onLoadImageEnd( source_url, rescaled );
		}
	}
	
	/**
	 * An inner class, so it reaches the view's fields and the spinner. onPreExecute and
	 * onPostExecute run on the UI thread.
	 */
	private class PictureHandler extends AsyncTask<Void, Void, Object>
	{
		private int requestCode;
		private int resultCode;
		private Intent data;
		
		public PictureHandler(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressbar();
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			return handlePicture(requestCode, resultCode, data);
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			Log.d(TAG , "PictureHandler result: " + result);

			if(result != null)
			{
				if(result instanceof Uri)
				{
					// A Uri result is shown through setImageURI, which loads it here on the UI
					// thread.
					addImageToLayout((Uri) result);
				}
				else if (result instanceof Bitmap)
				{
					addImageToLayout((Bitmap)result);
				}
			}
			// Hidden even when nothing was decoded, which leaves the transparent image.
			pb.setVisibility( View.INVISIBLE );
		}	
	}
}
