/*
 * Callbacks reporting a view's creation, playback start, playback stop and completion.
 */
package pl.tallatix.ads_library;

import android.view.View;

public interface AdsViewStateListener {
	
	
	public void onViewCreated(View v);
	
	
	public void onViewStartPlaying(View v);
	
	
	public void onViewStopPlaying(View v);
	
	
	public void onViewCompleted(View v);

}
