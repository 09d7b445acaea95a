package pl.tallatix.ads_library;

import android.graphics.Bitmap;

/**
 * Callbacks for one image load, both called on the UI thread by the download task.
 */
public interface LoaderInterface {
	
	/**
	 * Metoda wywoływana jak uda się pobrać obraz z trsource_url
	 * @param trsource_url - adres pobranego obrazu
	 */
	public void onLoadImageEnd(String trsource_url, Bitmap bitmap);
	
	/**
	 * Metoda wywoływana jak nie uda się pobrać obrazu
	 */
	public void onLoadImageFailed(String trsource_url);

}
