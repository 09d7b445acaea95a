/*
 * Callbacks that report a finished bitmap, optionally with a target size, or a failed source URL.
 */
package pl.valnelia.view;

import android.graphics.Bitmap;

public interface LoadingImageInterface
{
	void onLoadImageEnd( String source_url, Bitmap bitmap );

	void onLoadImageEnd( String source_url, Bitmap bitmap,int targeSize );
	
	void onLoadImageFailed( String source_url );
}
