/*
 * Callbacks through which MediaMenager sizes, draws onto and notifies a video view.
 */
package pl.tallatix.ads_library;

import android.view.SurfaceHolder;

public interface SurfaceVideoInterface {
	public void changeSurfaceViewToVideoScale(int width, int height);
	public void completedPlaying();
	public SurfaceHolder getHolder();
}
