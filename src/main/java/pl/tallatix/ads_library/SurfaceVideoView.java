/*
 * Shows one video on a SurfaceView through a shared MediaMenager, with an optional poster image
 * and a play button added as sibling views in the parent. Creating the surface starts loading.
 * When the player is prepared, changeSurfaceViewToVideoScale fits the view to the video, adds both
 * overlays and reports the view as completed. Clicks toggle between play and pause. Each state
 * change goes to the AdsViewStateListener as a code from 0 to 3. The overlay code casts the parent
 * to ViewGroup and the layout params to RelativeLayout.LayoutParams.
 */
package pl.tallatix.ads_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback, SurfaceVideoInterface, View.OnClickListener {

	protected MediaMenager media = null;
	protected String path = null;
	protected AdsViewStateListener stateListener = null;
	protected boolean image_first = true;
	protected Bitmap video_bitmap = null;
	protected ImageView video_image = null;
	protected ImageView play_image = null;
	protected Bitmap play_bitmap = null;
	protected int width = 0;
	protected int height = 0;
	protected int video_width = 0;
	protected int video_height = 0;

	/**
	 * A width or height of 0 means the parent's size is used when the video is scaled. zOrderTop
	 * wins over forUnity when both are set.
	 */
	public SurfaceVideoView(Context context, String path, MediaMenager media, AdsViewStateListener stateListener, Bitmap video_bitmap, int width, int height, boolean zOrderTop, boolean forUnity) {
		super(context);
		this.path = path;
		this.media = media;
		this.stateListener = stateListener;
		this.video_bitmap = video_bitmap;
		this.width = width;
		this.height = height;
		setUp();
		if (zOrderTop) {
			setZOrderOnTop(true);
		}
		else if (forUnity) {
			setZOrderMediaOverlay(true);
		}
	}

	protected void setUp() {
		SurfaceHolder holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	/**
	 * The poster is removed only on the first play after it was added; later plays only drop the
	 * play button. media.mediaPlayer must already exist.
	 */
	public void play() {
		if (image_first) {
			removeImageIfCan();
			image_first = false;
		}
		removePlayImageIfCan();
		sendToListener(2);
		if (!media.mediaPlayer.isPlaying())
			media.start();
	}

	/**
	 * Taps are ignored until this attaches the click listener.
	 */
	public void setPlaying(boolean autoplay) {
		setOnClickListener(this);
		if (autoplay) {
			play();
		}
	}

	@Override
	public void onClick(View arg0) {
		Log.i("surface", "clicked");
		if (!media.mediaPlayer.isPlaying()) {
			play();
		}
		// to stop
		else {
			// The play button uses the view's own params, so it covers the video, and
			// CENTER_INSIDE keeps the icon centred within that area.
			addPlayImage(getLayoutParams());
			media.pause();
			sendToListener(3);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.i("surface", "change");
	}

	protected void addImageIfCan(ViewGroup.LayoutParams params) {
		if (video_bitmap != null) {
			removeImageIfCan();
			ViewGroup parent = (ViewGroup) getParent();

			video_image = new ImageView(getContext());

			// Takes the video's size and placement, so the poster lies over the video.
			RelativeLayout.LayoutParams imageParams = copyParams((RelativeLayout.LayoutParams) params);

			video_image.setLayoutParams(imageParams);
			video_image.setImageBitmap(video_bitmap);
			image_first = true;
			parent.addView(video_image);
		}
	}

	protected RelativeLayout.LayoutParams copyParams(RelativeLayout.LayoutParams video_params) {
		// The cast selects the constructor that copies only width and height, so each layout rule
		// is copied by its index afterwards.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) video_params);
		int[] rules = video_params.getRules();
		for (int i = 0; i < rules.length; i++) {
			params.addRule(i, rules[i]);
		}
		return params;
	}

	protected void addPlayImage(ViewGroup.LayoutParams params) {
		removePlayImageIfCan();
		Log.i("Play", "add");
		ViewGroup parent = (ViewGroup) getParent();
		play_image = new ImageView(getContext());

		play_image.setLayoutParams(params);
		if (play_bitmap == null)
			play_bitmap = AdsStatic.getBitmap("ads_library_play.png", getContext());
		play_image.setImageBitmap(play_bitmap);
		play_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		parent.addView(play_image);
	}

	protected void removePlayImageIfCan() {
		Log.i("Play", "remove");
		if (play_image != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(play_image);
			play_image = null;
		}
	}

	protected void removeImageIfCan() {
		if (video_image != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(video_image);
			video_image = null;
		}
	}

	@Override
	public void changeSurfaceViewToVideoScale(int width, int height) {
		View parent = (View) getParent();
		// Without a parent nothing can be sized, but the listener still receives the completed
		// event, with no overlays added.
		if (parent == null) {
			sendToListener(1);
		}
		else {
			video_width = width;
			video_height = height;

			if (this.width == 0) {
				this.width = parent.getWidth();
			}
			if (this.height == 0) {
				this.height = parent.getHeight();
			}

			float scale = calculateScale(this.width, this.height);
			RelativeLayout.LayoutParams params = changeViewSizes(scale, true);

			setLayoutParams(params);
			addImageIfCan(params);
			addPlayImage(copyParams(params));
			sendToListener(1);
		}
	}

	/**
	 * Fits the video inside the box with its aspect kept. Example: for a 600x400 box and a
	 * 1280x720 video, scaleW is 0.46875 and scaleH is about 0.556. The smaller value gives
	 * 600x337. The scale stays 1 while the video size is unknown.
	 */
	private float calculateScale(int width, int height) {
		float scale = 1;
		if (video_height > 0 && video_width > 0) {
			float scaleW = (float) width / (float) video_width;
			float scaleH = (float) height / (float) video_height;
			scale = scaleW > scaleH ? scaleH : scaleW;
		}
		return scale;
	}

	/**
	 * With true, the view's own params object is changed and returned. With false, new params are
	 * built.
	 */
	private RelativeLayout.LayoutParams changeViewSizes(float scale, boolean useViewParamaters) {
		RelativeLayout.LayoutParams params;
		if (useViewParamaters)
			params = (RelativeLayout.LayoutParams) getLayoutParams();
		else
			params = new RelativeLayout.LayoutParams(1, 1);
		params.height = (int) (video_height * scale);
		params.width = (int) (video_width * scale);
		Log.i("changed_now_params", ":" + params.width + ":" + params.height);
		return params;
	}

	/**
	 * Gives the fitted size for another box without touching this view's params. It relies on the
	 * video size stored by changeSurfaceViewToVideoScale.
	 */
	public RelativeLayout.LayoutParams changeViewSize(int width, int height) {
		float scale = calculateScale(width, height);
		return changeViewSizes(scale, false);
	}

	/**
	 * Codes: 0 created, 1 completed (sized), 2 started playing, 3 stopped. Any other value is
	 * ignored.
	 */
	protected void sendToListener(int state) {
		if (stateListener != null) {
			if (state == 0) {
				stateListener.onViewCreated(this);
			}
			else if (state == 1) {
				stateListener.onViewCompleted(this);
			}
			else if (state == 2) {
				stateListener.onViewStartPlaying(this);
			}
			else if (state == 3) {
				stateListener.onViewStopPlaying(this);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("s_created", "SurfaceCreated");
		sendToListener(0);
		if (media != null) {
			media.playVideo(path, this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	public void completedPlaying() {
		sendToListener(3);
	}

}
