/*
 * Shows one server-driven banner (image, video, or video plus image) inside a RelativeLayout. The
 * first measure that finds a sized parent starts AdsTask, which fetches JSON into serverData and
 * downloads bitmaps off the UI thread. Its onPostExecute calls showView, which rebuilds the
 * children in calculateLayoutBefore. Image banners go straight to calculateLayoutAfter, while
 * video banners wait for SurfaceVideoView to call onViewCompleted. After the show animation,
 * afterStartEnded arms the close timer, starts playback and sets created; closing runs the hide
 * animation and destroyAds, which cancels both tasks and frees bitmaps and the media player.
 */
package pl.tallatix.ads_library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatix.ads_library.common.ImageLoaderManager;

public class AdsMain 
	extends RelativeLayout 
	implements AdsViewStateListener{
	
	
	/**
	 * Sent as view_id in the request query; it comes from the XML attribute or a constructor
	 * argument.
	 */
	private String page_id = null;
	AdsServerData serverData = new AdsServerData();
	BannerRequestStateListener listener = null;
	private boolean forUnity = false;
	/**
	 * When true, the banner sizes itself against the parent and animates in and out. When false,
	 * it keeps the size set by the host layout and skips the animations.
	 */
	private boolean is_relative = true;
	/**
	 * Set while a show or hide animation runs, so a second start call made during it is ignored.
	 */
	private boolean animating = false;

	/**
	 * Zero means the parent has not been measured yet; onMeasure relies on this so that it starts
	 * the first load only once.
	 */
	private int parent_width = 0;
	private int parent_height = 0;
	protected Bitmap bitmap = null;
	protected Bitmap video_bitmap = null;
	protected SurfaceVideoView video_view = null;
	protected ImageView image_view = null;
	protected MediaMenager media = AdsStatic.getMediaMenager();
	protected ViewGroup parent = null;
	protected boolean is_landscape_orientation = false;
	/**
	 * Becomes true in afterStartEnded. Until then reloadView does nothing, and onViewCompleted
	 * still lays out the ad.
	 */
	protected boolean created = false;
	
	protected ImageView closeButton = null;
	
	protected AdsTask adsTask = null;
	protected TimerTask timerTask = null;
	/**
	 * Fixed ID so the image view can be placed ABOVE or BELOW the video view with RelativeLayout
	 * rules.
	 */
	private static final int VIDEO_VIEW_ID = 100;
	
	/**
	 * Layout parameters restored when the video leaves full screen. They are filled only on the
	 * first switch, so a later switch cannot save full-screen values over them.
	 */
	private ViewGroup.LayoutParams adsNormalParams = null;
	private LayoutParams videoNormalParams = null;
	
	private boolean zOrderTop = false;
	
	private Context context;
	
	/**
	 * XML constructor: page_id and is_relative are read from attributes with no namespace, and
	 * is_relative defaults to true.
	 */
	public AdsMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setAdsData(attrs);
		setUp();
	}

	public AdsMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setAdsData(attrs);
		setUp();
	}
	
	public AdsMain(Context context, String page_id, boolean is_relative){
		super(context);
		this.context = context;
		this.page_id = page_id;
		this.is_relative = is_relative;
		setUp();
	}
	
	public AdsMain(Context context, String page_id, boolean is_relative, boolean zOrderTop){
		super(context);
		this.context = context;
		this.zOrderTop = zOrderTop;
		this.page_id = page_id;
		this.is_relative = is_relative;
		setUp();
	}
	
	/**
	 * forUnity moves the listener callback from the background load to calculateLayoutAfter, and
	 * also lets hideAdsView collapse a non-relative view.
	 */
	public AdsMain(Context context, String page_id, boolean is_relative, boolean zOrderTop, boolean forUnity){
		super(context);
		this.context = context;
		this.zOrderTop = zOrderTop;
		this.page_id = page_id;
		this.is_relative = is_relative;
		this.forUnity = forUnity;
		setUp();
	}
	
	public void setBannerRequestStateListener(BannerRequestStateListener listener){
		this.listener = listener;
	}
	
	protected void setAdsData(AttributeSet attrs){
		this.page_id = attrs.getAttributeValue(null,"page_id");
		is_relative = attrs.getAttributeBooleanValue(null,"is_relative", true);
	}
	
	/**
	 * Each instance increments the shared view counter here, and destroyDrawingCache decrements
	 * it. The 1x1 SurfaceView stays until the first calculateLayoutBefore removes all children.
	 */
	protected void setUp(){
		AdsStatic.increaseViewsPointer();
		
		View view = new SurfaceView(getContext());
		view.setLayoutParams(new LayoutParams( 1, 1 ));
		addView(view);
		getOrientation();
	}
	
	/**
	 * Cancelling the running task first means a stale response cannot reach onPostExecute and lay
	 * out old data after newer data.
	 */
	protected void reload(){
		if(adsTask != null){
			adsTask.cancel(true);
		}
		adsTask = new AdsTask();
		adsTask.execute();
		// task z odświeżeniem danych
	}
	
	/**
	 * Ignored until the first ad has finished showing, whereas forceReload starts a fetch in any
	 * state.
	 */
	public void reloadView(){
		if(created){
			reload();
		}
	}
	
	public void forceReload() {
		reload();
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
		// Only the first measure with a sized parent starts the load; after that parent_width is
		// non-zero and later measures skip this block.
		if(parent_width == 0){
			if(parent == null){
				parent = (ViewGroup)getParent();
			}
			parent_width = parent.getWidth();
			parent_height = parent.getHeight(); 
			if(parent_width > 0){
				reload();
			}
			else{
				// The parent has no size before its first layout: measure again after it.
				post(new Runnable() {
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}
	
	/**
	 * Clears every child, then builds the views for the banner type. For a relative image banner
	 * with a 1080x1920 parent and a 320x50 image, the scale is min(3.375, 38.4) = 3.375, which
	 * gives 1080x168 (168.75 truncated).
	 */
	protected void calculateLayoutBefore(){ 
		int width = 0;
		int height = 0;
		removeAllViews();
		if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeImage)){
			if(!is_relative){
				addImage();
				// Non-relative images skip sizing and go straight to the finishing step; video
				// banners reach that step only through onViewCompleted.
				calculateLayoutAfter();
			}
			else{
				float scale = calculateViewScale(serverData.image_width, serverData.image_height);
				width = (int) (serverData.image_width * scale);
				height = (int) (serverData.image_height * scale);
				addImage(width,height,serverData.bannerPosition);
				setLayoutParams(calculateParamsForAds(width, height, serverData.bannerPosition));
				// Middle banners paint the whole layout with the server colour behind the centred
				// image.
				if(serverData.bannerPosition == AdsServerData.BannerPosition.BannerPositionMiddle
						&& serverData.background != null){
					setBackgroundColor(Color.parseColor(changeRGBAToARBG(serverData.background)));
				}
				calculateLayoutAfter();
			}
		}
		else{
			if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideo)){
				float scale = calculateViewScale(serverData.video_width, serverData.video_height);
				width = (int) (serverData.video_width * scale);
				height = (int) (serverData.video_height * scale);
				addVideo(width, height);
			}
			else{
				// Video plus image: only the video is sized here. Width and height stay 0, so the
				// layout fills the parent, and calculateLayoutAfter adds the image later.
				float scale = calculateViewScale(serverData.video_width, serverData.video_height);
				int v_width = (int) (serverData.video_width * scale);
				int v_height = (int) (serverData.video_height * scale);
				addVideo(v_width, v_height);
			}
			// A zero size, from the branch above or from a zero-sized video, becomes MATCH_PARENT.
			if(width == 0){
				width = LayoutParams.MATCH_PARENT;
			}
			if(height == 0){
				height = LayoutParams.MATCH_PARENT;
			}
			if(is_relative){
				setLayoutParams(calculateParamsForAds(width,height,serverData.bannerPosition));
			}
		}
	}
	
	/**
	 * Top banners are centred horizontally and keep RelativeLayout's default top alignment, and
	 * Bottom banners are also aligned to the parent bottom. Middle and Splash discard the given
	 * size and fill the parent, centred. When both sizes are MATCH_PARENT, no rule is added.
	 */
	protected LayoutParams calculateParamsForAds(int width, int height, AdsServerData.BannerPosition position){
		LayoutParams params = new LayoutParams( width, height );
		if(width != LayoutParams.MATCH_PARENT || height != LayoutParams.MATCH_PARENT){
			if(position.equals(AdsServerData.BannerPosition.BannerPositionTop)){
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			}
			else if(position.equals(AdsServerData.BannerPosition.BannerPositionBottom)){
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			}
			else if(position.equals(AdsServerData.BannerPosition.BannerPositionMiddle) || position.equals(AdsServerData.BannerPosition.BannerPositionSplash)){
				params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			}
		}
		return params;
	}
	
	/**
	 * Finishing step shared by the image and video paths. Banner types other than image and video
	 * get their image here, after the video view exists, so the ABOVE/BELOW rule in addImage can
	 * refer to it.
	 */
	protected void calculateLayoutAfter(){	

		if(!serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeImage) && !serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideo)){
			addImage();
		}
		
		if(serverData.manual_close){
			addCloseButton();
		}
		
		setVisibility(VISIBLE);
		setBackground();
		
		// Unity hosts are notified here on the UI thread, while other listeners were already
		// called from AdsTask's background thread.
		if(forUnity && listener != null){
			listener.serviceDidFinishedWithObject(serverData);
		}
		// Non-relative views skip the animation and go straight to the end-of-show work.
		if(is_relative){
			startShowAnimation();
		}
		else{
			afterStartEnded();
		}
	}
	
	/**
	 * Returns the largest factor that fits the content inside the reference area: the parent size
	 * in relative mode, this view's own size otherwise. A zero width or height returns 1, so
	 * callers then get the raw size.
	 */
	protected float calculateViewScale(int width, int height){
		float scale = 1;
		if(width != 0 && height != 0){
			float scaleW = 0;
			float scaleH = 0;

			if(is_relative){
				scaleW = parent_width / (float) width;
				scaleH = parent_height / (float) height;
			}
			else{
				scaleW = getWidth() / (float) width;
				scaleH = getHeight() / (float) height;
			}
			scale = scaleW < scaleH ? scaleW : scaleH;
		}
		
		return scale;
	}

	/**
	 * Blocking network call, run only from AdsTask.doInBackground; errors propagate so the task
	 * can mark the load as failed.
	 */
	private void loadDataFromServer() throws Exception {
		JSONObject json = AdsBasicJsonReader.getJSONFromUrlWithPost("http://ads.example/_mobile_apps/banner_server/api/banner?" + createGetData(page_id), createPostData());
		getDataFromJSONObject(json);
	}
	
	/**
	 * The map always contains os; gps, sys_ver and device are added only when they are non-null.
	 */
	private HashMap<String, String> createPostData(){
		HashMap<String, String> data = new HashMap<String, String>();
		String gps = AdsStatic.getLocationForAds(getContext());
		String sys_ver = AdsStatic.getSystemVersion();
		String device = AdsStatic.getDevice();
		data.put("os", "Android");
		if(gps != null){
			data.put("gps", gps);
		}
		if(sys_ver != null){
			data.put("sys_ver", sys_ver);
		}
		if(device != null){
			data.put("device", device);
		}
		return data;
	}
	
	private String createGetData(String page_id){
		return  "view_id=" + page_id + 
				"&device_id=" + AdsStatic.getDeviceId(getContext());
	}
	
	private void getDataFromJSONObject(final JSONObject json) throws Exception {
		serverData.getDataFromJSONObject(json);	
	}
	
	/**
	 * Returns 0 when the value is the text "null" or is not an integer; a missing key still throws
	 * JSONException from getString.
	 */
	protected int getIngerFromJSON(final JSONObject json, String name) throws JSONException{
		String data = json.getString(name);
		int returned = 0;
		if (data != null && !data.equals("null")) {
			try {
				returned = Integer.parseInt(data);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returned;
	}
	
	/**
	 * Runs on the background thread, so the bitmaps are ready when showView builds the views. Null
	 * or empty URLs skip the download.
	 */
	protected void getAddictedData(){
		if(serverData.imageURL != null && serverData.imageURL.length() > 0){
			bitmap = ImageManager.getInstance().downloadByteImageAndSave(serverData.imageURL, null, getContext(), false);
		}
		if(serverData.videoURL != null && serverData.videoURL.length() > 0){
			getVideoBitmap();
		}
	}
	
	/**
	 * Builds the video preview bitmap from serverData.video_image; a failure is only logged and
	 * leaves video_bitmap as it was.
	 */
	protected void getVideoBitmap(){
		try {
			if (serverData.video_image != null) {
				video_bitmap = ImageLoaderManager.downloadBitmapByByteArray(
					serverData.video_image, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An unparsable colour is logged and the background is left unchanged.
	 */
	protected void setBackground(){
		if(serverData.background != null && serverData.background.length() > 0){
			try{
				int color = Color.parseColor(changeRGBAToARBG(serverData.background));
				setBackgroundColor(color);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Moves the last two characters to just after the first one, e.g. "#11223344" becomes
	 * "#44112233", which puts alpha first as Color.parseColor expects. Strings shorter than 9
	 * characters are returned unchanged.
	 */
	protected String changeRGBAToARBG(String rgba){
		String argb = rgba;
		if(rgba != null && rgba.length() >= 9){
			argb = rgba.charAt(0) +"";
			argb += rgba.substring(7, 9);
			argb += rgba.substring(1, 7);
		}
		return argb;
	}
	
	/**
	 * Tears down the ad and decrements the view counter that setUp incremented.
	 */
	@Override
	public void destroyDrawingCache(){
		super.destroyDrawingCache();
		removeData();
		AdsStatic.decreaseViewsPointer();
	}
	
	protected void removeBitmap(Bitmap bitmap){
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	
	/**
	 * A cancelled AsyncTask does not run onPostExecute, so this stops both a pending layout and
	 * the timer's closeAds. Bitmaps are recycled here and must not be drawn afterwards.
	 */
	protected void removeData(){	
		if(adsTask != null){
			adsTask.cancel(true);
			adsTask = null;
		}
		if(timerTask != null){
			timerTask.cancel(true);
			timerTask = null;
		}
		removeBitmap(bitmap);
		removeBitmap(video_bitmap);
		media.releaseMediaPlayer(video_view);
		removeAllViews();
	}
	
	/**
	 * Collapses the view to 0x0 with a transparent background. A non-relative view outside Unity
	 * keeps its host-given size.
	 */
	protected void hideAdsView(){
		if(is_relative || forUnity){
			setBackgroundColor(Color.TRANSPARENT);
			setLayoutParams(new LayoutParams(0,0));
		}
	}
	
	/**
	 * Sized variant used for relative image banners. A Middle banner keeps the scaled size,
	 * centred; other positions fill this view, already sized to the image, using CENTER_CROP.
	 */
	protected void addImage(int width, int height, AdsServerData.BannerPosition position){
		image_view = new ImageView(getContext());
		image_view.setAdjustViewBounds(true);
		LayoutParams params = null;
		if(is_relative){
			if(position == AdsServerData.BannerPosition.BannerPositionMiddle){
				params = new LayoutParams( width, height );
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			}
			else{
				params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			}
			image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else{
			params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		}
		if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideoImage) && video_view != null){
			if(serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionBottom)
					|| serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionMiddle)){
				params.addRule(RelativeLayout.ABOVE,video_view.getId());
			}
			else{
				params.addRule(RelativeLayout.BELOW,video_view.getId());
			}
			
		}
		image_view.setLayoutParams(params);
		if(bitmap != null){
			image_view.setImageBitmap(bitmap);
		}
		setLinkClick(image_view);
		addView(image_view);
		
	}
	
	/**
	 * Unsized variant: fills this view in relative mode, or matches the width and wraps the height
	 * otherwise.
	 */
	protected void addImage(){
		image_view = new ImageView(getContext());
		image_view.setAdjustViewBounds(true);
		LayoutParams params = null;
		if(is_relative){
			params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else{
			params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		}
		if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideoImage) && video_view != null){
			if(serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionBottom)
					|| serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionMiddle)){
				params.addRule(RelativeLayout.ABOVE,video_view.getId());
			}
			else{
				params.addRule(RelativeLayout.BELOW,video_view.getId());
			}
			
		}
		image_view.setLayoutParams(params);
		if(bitmap != null){
			image_view.setImageBitmap(bitmap);
		}
		setLinkClick(image_view);
		addView(image_view);
		
	}
	
	/**
	 * The video view starts at 1x1 and receives the scaled size and playback settings through its
	 * constructor. For video plus image it is pinned to the bottom, centre or top, and addImage
	 * places the image above it for Bottom and Middle, below it otherwise.
	 */
	protected void addVideo(int width, int height){
		video_view = new SurfaceVideoView(getContext(), serverData.videoURL, media, this, video_bitmap, width, height, zOrderTop, forUnity);
		video_view.setId(VIDEO_VIEW_ID);
		LayoutParams params = new LayoutParams( 1, 1 );
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideoImage)){
			if(serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionBottom)){
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			}
			else if(serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionMiddle)){
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			}
			else{
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			}
		}
		video_view.setLayoutParams(params);
		addView(video_view);
	}
	
	protected void showView() {
		calculateLayoutBefore();
	}

	/**
	 * SurfaceVideoView callback: keeps the first relative ad invisible until calculateLayoutAfter
	 * makes it visible.
	 */
	@Override
	public void onViewCreated(View view) {
		if(!created && is_relative){
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * The video path's route into calculateLayoutAfter; once created is set, later completions do
	 * not rebuild the finishing views.
	 */
	@Override
	public void onViewCompleted(View view) {
		if(!created){
			calculateLayoutAfter();
		}
	}
	
	/**
	 * Full-screen switching applies only to relative layouts whose server data asks for it.
	 */
	@Override
	public void onViewStartPlaying(View view) {
		if(serverData.fullscreen_video && is_relative){
			changeViewToFullVideo();
		}
	}
	
	@Override
	public void onViewStopPlaying(View view) {
		if(serverData.fullscreen_video && is_relative){
			changeBackFromFullScreen();
		}
	}
	
	/**
	 * Only ever sets the flag to true, and it is called only from setUp, so later configuration
	 * changes do not update it.
	 */
	protected void getOrientation(){
		final int orientation = this.getContext().getResources().getConfiguration().orientation;
		if(Configuration.ORIENTATION_LANDSCAPE == orientation){
			is_landscape_orientation = true;
		}
	}

	/**
	 * Replaces any previous button, then pins the new one to the top-right corner.
	 */
	protected void addCloseButton() {
		if(closeButton != null){
			removeView(closeButton);
			closeButton = null;
		}
		closeButton = new ImageView(getContext());
		closeButton.setImageBitmap(AdsStatic.getBitmap("ads_library_closebox.png", getContext()));
		LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		// For a centred relative image that fills one screen dimension, the button moves from the
		// layout's edge to the image's edge. For example, on a 1920x1080 screen an image scaled to
		// 1440x1080 gets a right margin of (1920-1440)/2 = 240.
		if(serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeImage) && is_relative && serverData.bannerPosition == AdsServerData.BannerPosition.BannerPositionMiddle){
			float scale = calculateViewScale(serverData.image_width, serverData.image_height);
			int width = (int) (serverData.image_width * scale);
			int height = (int) (serverData.image_height * scale);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int screenWidth, screenHeight;
			// Display.getSize needs API 13; older devices use the Display width and height
			// getters.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			}
			else{
				screenWidth = display.getWidth();  // deprecated
				screenHeight = display.getHeight();  // deprecated
			}
			
			if(screenHeight == height){
				params.setMargins(0, 0, (int)((screenWidth - width) / 2.0), 0);
			}
			else if(screenWidth == width){
				params.setMargins(0, (int)((screenHeight - height) / 2.0), 0, 0);
			}
		}
		
		closeButton.setLayoutParams(params);
		closeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	closeAds();
		    };
		});
		addView(closeButton);
	}
	
	/**
	 * serverData.time is in seconds, so a value of 5 becomes a 5000 ms sleep before closeAds.
	 */
	protected void addTimerClose(){
		int time = serverData.time * 1000;
		timerTask = new TimerTask(time);
		timerTask.execute();
	}
	
	protected void destroyAds(){
		hideAdsView();
		removeData();
	}
	
	/**
	 * The video is released before the hide animation so playback stops at once. Relative views
	 * then animate out before destroyAds; others are destroyed immediately.
	 */
	protected void closeAds(){
		if(video_view != null){
			media.releaseMediaPlayer(video_view);
			removeView(video_view);
		}
		if(is_relative){
			startHideAnimation();
		}
		else{
			destroyAds();
		}
	}
	
	/**
	 * Resizes this view and the video to the parent size and removes the image.
	 * changeBackFromFullScreen undoes this with the saved parameters and re-adds the image.
	 */
	protected void changeViewToFullVideo(){
		if(video_view != null){
			
			if(adsNormalParams == null){
				adsNormalParams = getLayoutParams();
			}
			
			LayoutParams params = new LayoutParams(parent_width,parent_height);
			setLayoutParams(params);
			
			if(videoNormalParams == null){
				videoNormalParams = (LayoutParams) video_view.getLayoutParams();
			}
			LayoutParams v_params = video_view.changeViewSize(parent_width, parent_height);
			v_params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			video_view.setLayoutParams(v_params);
			if(image_view != null){
				removeView(image_view);
			}
		}	
	}
	
	protected void changeBackFromFullScreen(){
		if(video_view != null){
			if(adsNormalParams != null){
				setLayoutParams(adsNormalParams);
			}
			if(videoNormalParams != null){
				video_view.setLayoutParams(videoNormalParams);
			}
			// The image was removed when entering full screen, so it is added back here.
			if(image_view != null){
				addView(image_view);
			}
		}
	}
	
	/**
	 * Adds a listener only when a click URL exists; a tap opens the URL through an ACTION_VIEW
	 * intent.
	 */
	protected void setLinkClick(View view){
		if(serverData.clickURL != null){
			view.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverData.clickURL));
			    	getContext().startActivity(browserIntent);
			    };
			});
		}
	}
	
	/**
	 * Bottom banners, except video plus image, slide up from below; everything else slides down
	 * from the top. Because animating is cleared only after afterStartEnded, a close requested
	 * mid-show is ignored.
	 */
	protected void startShowAnimation(){
		if(!animating){
			animating = true;
			Animation anim = null;
			if(!serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideoImage)
					&& serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionBottom)){
				anim = AdsLibraryAnimations.showAnimationBot();
			}
			else{
				anim = AdsLibraryAnimations.showAnimationTop();
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					afterStartEnded();
					animating = false;
				}
			});
			startAnimation(anim);
		}
	}
	
	/**
	 * Arms the auto-close timer when time is positive, applies the server's autoplay setting to
	 * the video, and marks the ad as created.
	 */
	protected void afterStartEnded(){
		if(serverData.time > 0){
			addTimerClose();
		}
		if(video_view != null){
			video_view.setPlaying(serverData.autoplay);
		}
		created = true;
	}
	
	/**
	 * Uses the same choice of direction as startShowAnimation, and runs destroyAds when the slide
	 * ends.
	 */
	protected void startHideAnimation(){
		if(!animating){
			animating = true;
			Animation anim = null;
			if(!serverData.bannerType.equals(AdsServerData.BannerType.BannerTypeVideoImage)
					&& serverData.bannerPosition.equals(AdsServerData.BannerPosition.BannerPositionBottom)){
				anim = AdsLibraryAnimations.hideAnimationBot();
			}
			else{
				anim = AdsLibraryAnimations.hideAnimationTop();
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					destroyAds();
					animating = false;
				}
			});
			startAnimation(anim);
		}
	}
	
	/**
	 * Waits off the UI thread, then closes the ad on the UI thread. An interrupt is only logged,
	 * but cancel(true) from removeData also prevents onPostExecute from running.
	 */
	protected class TimerTask extends AsyncTask<Void, Void, Void> {
		protected int time = 0;
		public TimerTask(int time){
			this.time = time;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(time);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			closeAds();
		}

		protected void onPreExecute() {

		}
	}
	
	/**
	 * Fetches and prepares data on a worker thread. onPostExecute then hides the view on any
	 * error, or shows it if the data changed; unchanged data leaves the current ad in place.
	 */
	protected class AdsTask extends AsyncTask<Void, Void, Void> {
		
		protected boolean error = false;
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				loadDataFromServer();	
				if(serverData.hasChanged){
					if(!forUnity && listener != null){
						listener.serviceDidFinishedWithObject(serverData);
					}
					getAddictedData();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if(error){
				hideAdsView();
			}
			else if(serverData.hasChanged){
				showView();
			}
		}

		protected void onPreExecute() {}
	}
}
