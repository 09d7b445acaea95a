/*
 * Runs a label editor in which the user drags images from paged shelves onto a label container,
 * recolors the selected piece with a palette, can add a camera or gallery picture that first
 * passes through a crop screen, and finally renders the label into a PNG file on external storage
 * whose path goes back to the caller. onCreate wires the drag manager, the label container, the
 * palette and the picture helper, and the shelves are built later, on the first window focus,
 * because they need a measured width. Picture results travel through the static finalBitmap: the
 * camera or gallery result fills it, the crop screen is started, and the crop result hands it to
 * the label. The onbackpress and playResume flags decide whether leaving the screen pauses the
 * shared background music and whether returning resumes it.
 */
package pl.quanenex.kubus1.generator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pl.renvivo.drag.DragManager;
import pl.renvivo.drag.DragWindow;
import pl.renvivo.drag.OccupyListener;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;
import pl.quanenex.kubus1.dragdrop.Fruits;
import pl.quanenex.kubus1.view.ColorPalettPicker;
import pl.quanenex.kubus1.view.DialogsCreator;
import pl.quanenex.kubus1.view.NewScrollView;
import pl.quanenex.kubus1.view.ViewWithBorder;

/**
 * Acts as the label container's occupy listener, whose empty/full callbacks do nothing here, and
 * as the palette's color listener.
 */
public class GeneratorActivity extends Activity implements OccupyListener, ColorPalettPicker.OnColorChangeListener {
	/**
	 * Request code for the crop screen; onActivityResult uses it to tell the crop result apart
	 * from the picture requests and to avoid opening the crop screen a second time.
	 */
	public static final int REQ_CODE = 110;
	public static final int STATE_DRAGGING = 1;
	/**
	 * Static, so the value outlives this instance and is shared by every instance of the activity
	 * until another picture replaces it.
	 */
	public static Bitmap finalBitmap;

	/**
	 * The one manager shared by every shelf slot and by the label container, which is both a
	 * source and the only target; setUp hands it to the DragWindow.
	 */
	DragManager dragManager = new DragManager(this);
	private int state = 0;
	/**
	 * Set when onPause paused the background music; onResume resumes the music only when this is
	 * true.
	 */
	boolean playResume = false;
	/**
	 * While true, onPause leaves the music playing; back press and the picture dialog set it, and
	 * a cancelled result or an accepted crop clears it.
	 */
	boolean onbackpress = false;
	boolean dontpause = false;
	/**
	 * Keeps onWindowFocusChanged from building the shelves more than once per visit; set at the
	 * end of shelf building and cleared on back press.
	 */
	private boolean initialized = false;

	protected GeneratorKubusLabelViewContainer kubusLabelView = null;
	NewScrollView generatorScroolView;
	LinearLayout generatorGrupLayout;

	private ViewWithBorder bottom;
	private ViewWithBorder top;
	private PhotoRetriever photo_ret;
	/**
	 * Measured width of the shelf holder: each shelf is given exactly this width and each arrow
	 * scrolls by it, so one click moves by one shelf.
	 */
	private int widthOfViewMainSourceHolder;

	ViewWithBorder borderedView = null;
	int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generator);

		setUp();
		setOnClicks();
	}
	
	/**
	 * One shelf slot: the image shown, whether dropping it sets the label background (with the
	 * full-size backgroundId), and whether its color may change; the first and third constructors
	 * leave canChangeColor true.
	 */
	private class SorceDescription {
		public boolean isBackground = false;
		public int resourceId = 0;
		public int backgroundId = 0;
		public boolean canChangeColor = true;
		
		public SorceDescription(int resourceId) {
			this.resourceId = resourceId;
		}
		
		public SorceDescription(int resourceId, boolean canChageColor){
			this.resourceId = resourceId;
			this.canChangeColor = canChageColor;
		}
		
		public SorceDescription(int resourceId, boolean b, int backgroundId) {
			this.resourceId = resourceId;
			this.isBackground = b;
			this.backgroundId = backgroundId;
		}
	}
	
	private void cleanOnExit(){
		KubusApp.unbindDrawables(findViewById(R.id.main_generator_layout));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music resumes only if this activity paused it and a player still exists.
		if (playResume)
			if (KubusApp.backgroundPlayer != null)
				MediaPlay.resumeSound(KubusApp.backgroundPlayer);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanOnExit();
	}

	@Override
	protected void onPause() {
		dragManager.forceEndDragIfNeeded();
		// When leaving by back or for the picture picker, the music is left running.
		if (!onbackpress) {
			if (KubusApp.backgroundPlayer != null) {
				MediaPlay.pauseSound(KubusApp.backgroundPlayer);
				playResume = true;
			}
		}
		FlurryAgent.onEndSession(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		initialized = false;
		onbackpress = true;
	}

	/**
	 * Moves the highlight to a new view. The two strips, top and bottom, behave as a pair:
	 * selecting either lights both, and leaving either turns both off. Example: with top selected,
	 * choosing a slot view X disables top, then both strips, then enables X. Passing the current
	 * view does nothing, and null clears every highlight.
	 */
	public void setBorderedView(ViewWithBorder border) {
		if (border != borderedView) {
			if (borderedView != null)
				borderedView.setBorderDisable();
			if ((borderedView == top) || (borderedView == bottom)) {
				top.setBorderDisable();
				bottom.setBorderDisable();
			}
			borderedView = border;
			if (borderedView != null)
				borderedView.setBorderEnable();
			if ((borderedView == top) || (borderedView == bottom)) {
				top.setBorderEnable();
				bottom.setBorderEnable();
			}
		}
	}

	private void setUp() {
		DragWindow drag_window = (DragWindow) findViewById(R.id.drag_window);
		drag_window.setDragManager(dragManager);

		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.generator_left_container);
		// The left container is 0.877193 times the screen height wide; a height of 800 gives (int)
		// 701.7 = 701 pixels.
		rl.setLayoutParams(new LinearLayout.LayoutParams((int) (0.877193f*height), LinearLayout.LayoutParams.MATCH_PARENT));

		// The label container is registered with the drag manager here, before any shelf source
		// exists.
		addTarget();

		setUpColorPalettPicker();

		// Requests started through this helper come back in onActivityResult as
		// PICTURE_FROM_CAMERA or PICTURE_FROM_MEDIA.
		photo_ret = new PhotoRetriever(this);		

	}
	
	public void userImageClick(){
		startPhotoDialog();
	}

	private void startPhotoDialog() {
		final Dialog dialog = DialogsCreator.createCloudDialog(this, getResources().getString(R.string.put_your_picture), true, true, false);
		
		final Button dialog_close = DialogsCreator.getCloudDialogButtonClose(dialog);
		final Button get_picture_camera = DialogsCreator.getCloudDialogButtonMakePhoto(dialog);
		final Button get_picture_gallery = DialogsCreator.getCloudDialogButtonGetPhoto(dialog);

		// One listener serves both picture buttons and tells them apart by comparing the clicked
		// view.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				 // Set before the picker opens, so the pause it causes leaves the music playing.
				 onbackpress = true;
				if(v == get_picture_camera){
					photo_ret.getPictureFromCamera(false,1500,1500);
				}else if(v == get_picture_gallery){
					photo_ret.getPictureFromStorage(false, 1500, 1500);
				}
			}
		};
		
		dialog_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		get_picture_camera.setOnClickListener(listener);
		get_picture_gallery.setOnClickListener(listener);
		dialog.show();
	}



	private void setOnClicks() {
		bottom = (ViewWithBorder) findViewById(R.id.pasek_bottom);
		top = (ViewWithBorder) findViewById(R.id.pasek_top);

		bottom.setStartingBorderProcentOfView(0.2f);
		top.setEndingBorderProcentOfView(0.8f);

		// Each strip selects the other strip, but because setBorderedView treats the two as a
		// pair, either click highlights both.
		bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBorderedView(top);
			}
		});
		
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBorderedView(bottom);
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.generator_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the system back key, this path leaves onbackpress false, so the pause
				// that follows still pauses the music.
				setResult(RESULT_CANCELED);

				finish();
			}
		});
		
		ImageView save = (ImageView) findViewById(R.id.generator_ok);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 FlurryAgent.logEvent("LabelEditor-save");
				 Tracker easyTracker = EasyTracker.getInstance(GeneratorActivity.this);
         		 easyTracker.set("&cd", "LabelEditor-save");
         		 easyTracker.send(MapBuilder.createAppView().build());
				// Clearing the selection turns off every highlight before the view is drawn into
				// the bitmap.
				setBorderedView(null);

				Bitmap b = createBitmapForLabel();
				// The path is null when storage is missing, the folder cannot be made or the write
				// fails, and that null is still returned with RESULT_OK.
				String path = InsertBitmapToFolder(b);
				
				Intent i = new Intent();
				
				i.putExtra("path", path);
				
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		findViewById(R.id.generator_trash).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handleTrashClick();
			}
		});
		
		

	}

	private void handleTrashClick() {
		final Dialog dialog = DialogsCreator.createCloudDialog(this, getResources().getString(R.string.do_you_want_to_clear), false, false, true);
		
		final Button dialog_close = DialogsCreator.getCloudDialogButtonClose(dialog);
		final Button get_accept = DialogsCreator.getCloudDialogButtonAccept(dialog);

		
		dialog_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		get_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is emptied only after the user accepts; closing the dialog keeps it.
				kubusLabelView.removeViewsFromContainer();
				dialog.dismiss();
			}
			
		});
		
		dialog.show();
		
	}
	
	/**
	 * Returns true when the folder already exists or mkdirs creates it; a false mkdirs or an
	 * exception shows a toast and returns false.
	 */
	private boolean mkDirForPhotosIfNotExists(File folder) {
		// If the directory is invalid, create a new one
		if (!folder.exists()) {
			try {
				if (folder.mkdirs()) { // Test if directory is created
					
				}
				else {
					Toast.makeText(getApplicationContext(),
							"Directory fail", Toast.LENGTH_LONG).show();
					return false;
				}
			} catch (Exception e) {
				
				Toast.makeText(getApplicationContext(),
						"Directory fail", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	private String InsertBitmapToFolder(Bitmap b) {
		// Fixed folder under the external storage root; the trailing slash keeps the later string
		// concatenation well formed.
		String path = Environment.getExternalStorageDirectory() + "/Android/data/pl.quanenex.kubus1/labels/";

		File folder = new File(path);
		File file = null;

		// is external storage available?
		if (mediaIsMounted())
			// czy parametry karty spelniaja nasze wymagania
			if (mkDirForPhotosIfNotExists(folder)) {
				long timestamp = System.currentTimeMillis();
				// The name comes from the current milliseconds, so a time of 1234 gives
				// "label1234.png".
				String name_file = "label" + timestamp + ".png";
				file = new File(path, name_file);
				try {
					OutputStream fOut = new FileOutputStream(file);
					// PNG is lossless, so Android ignores the quality value of 90.
					b.compress(Bitmap.CompressFormat.PNG, 90, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					file = null;
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			} else {
				file = null;
			}
		return file != null ? file.toString() : null;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as usable; a read-only card gets its own toast text, and every
	 * other state gets the first message.
	 */
	private boolean mediaIsMounted() {
		boolean isMounted = true;
		String status = Environment.getExternalStorageState();

		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			isMounted = false;

			String errorMsg = "Niepowodzenie zapisu na karcie!";

			if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
				errorMsg = "Niepowodzenie odczytu na karcie!";

			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
		return isMounted;
	}
	

	private void setUpColorPalettPicker() {
		ColorPalettPicker cp = (ColorPalettPicker) findViewById(R.id.colorPallet);
		cp.setOnColorChangeListener(this);

	}

	public void setBackgroundForLabel(int resId) {
		ImageView label_background = (ImageView) findViewById(R.id.generator_label_background);
		label_background.setBackgroundResource(resId);
	}

	private void setHorizontalScroolViewLayout() {
		int[] res = null;
		generatorScroolView = (NewScrollView)findViewById(R.id.generator_scroll_view);
		// Touch scrolling is turned off, so the arrow buttons are the only way to page through the
		// shelves.
		generatorScroolView.setScrollingEnabled(false);
		generatorGrupLayout = (LinearLayout) findViewById(R.id.generator_source_holder);
		
		
		ImageView left_arrow = (ImageView) findViewById(R.id.generator_left);
		left_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generatorScroolView.smoothScrollBy(-widthOfViewMainSourceHolder,0);
				
			}
		});
		
		ImageView right_arrow = (ImageView) findViewById(R.id.generator_right);
		right_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generatorScroolView.smoothScrollBy(widthOfViewMainSourceHolder,0);
				
			}
		});
		
		ImageView add_picture = (ImageView) findViewById(R.id.add_foto);
		add_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kubusLabelView.addPhotoView();
			}
		});
		
		// The fruit shelf exists only when fruits were chosen, and it reads res[0] to res[2], so
		// at least three fruits are needed.
		if (KubusApp.choosenFruits != null) {
			Fruits[] ft = KubusApp.choosenFruits;
			res = new int[ft.length];
			
			for (int i = 0 ; i < res.length ; i++) {
				res[i] = ft[i].resIdentifer;
			}
		}
		
		if (res != null)
			addSourceToShelve(new SorceDescription(res[0], false), new SorceDescription(res[1], false), 
				new SorceDescription(res[2], false),
				new SorceDescription(R.drawable.kubus1),
				new SorceDescription(R.drawable.kubus2),
				new SorceDescription(R.drawable.kubus3));
		
		addSourceToShelve(
				new SorceDescription(R.drawable.splash_clip),
				new SorceDescription(R.drawable.motyl),
				new SorceDescription(R.drawable.pociag),
				new SorceDescription(R.drawable.konik),
				new SorceDescription(R.drawable.kotek),
				new SorceDescription(R.drawable.prezent)
				);
		
		addSourceToShelve(
				new SorceDescription(R.drawable.krolik3),
				new SorceDescription(R.drawable.kreciol_fiolet),
				new SorceDescription(R.drawable.kropki),
				new SorceDescription(R.drawable.kreciol_niebieski),
				new SorceDescription(R.drawable.kaczka),
				new SorceDescription(R.drawable.serce)
				);
		
		addSourceToShelve(
				new SorceDescription(R.drawable.trjkaty_zielone),
				new SorceDescription(R.drawable.kreciol_zielony),
				new SorceDescription(R.drawable.kreciol_czerwony),
				new SorceDescription(R.drawable.kwiatki),
				new SorceDescription(R.drawable.ptak),
				new SorceDescription(R.drawable.mis)
				);
		
		// Strip slots show a small thumbnail but carry the full-size drawable as the label
		// background.
		addSourceToShelve(
				new SorceDescription(R.drawable.pasek_center1_mini, true, R.drawable.pasek_center1),
				new SorceDescription(R.drawable.pasek_center2_mini, true, R.drawable.pasek_center2),
				new SorceDescription(R.drawable.pasek_center3_mini, true, R.drawable.pasek_center3),
				
				new SorceDescription(R.drawable.pasek_center4_mini, true, R.drawable.pasek_center4),
				new SorceDescription(R.drawable.pasek_center5_mini, true, R.drawable.pasek_center5),
				new SorceDescription(R.drawable.pasek_center6_mini, true, R.drawable.pasek_center6)
				
				);
		
		// Set only after all shelves are added, so later focus gains do not add duplicate shelves.
		initialized = true;		
	}

	/**
	 * Inflates one shelf with six slots. Each slot shows its image, creates its drag element from
	 * the description and is registered as a drag source. The shelf joins the holder only after
	 * all six slots succeed. On OutOfMemoryError the shelf is dropped and a collection is
	 * requested, while slots registered before the error stay with the manager.
	 */
	private void addSourceToShelve(SorceDescription resource1, SorceDescription resource2,
			SorceDescription resource3, SorceDescription resource4, SorceDescription resource5,
			SorceDescription resource6) {

		try {
		
			
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.shelve_for_generator,	generatorGrupLayout, false);
			
			// Giving the shelf the holder's width makes each shelf fill exactly one scroll page.
			ll.setLayoutParams(new ViewGroup.LayoutParams(
				widthOfViewMainSourceHolder,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
			GeneratorConsoleSource2 newView = (GeneratorConsoleSource2) ll.findViewById(R.id.slot1);
			if (resource1 != null)
				newView.setImageResource(resource1.resourceId);
			newView.createDragElement(resource1.isBackground, resource1.backgroundId, resource1.canChangeColor);
			dragManager.addDragSource(newView);
		
			GeneratorConsoleSource2 newView1 = (GeneratorConsoleSource2) ll.findViewById(R.id.slot2);
			if (resource2 != null)
				newView1.setImageResource(resource2.resourceId);
			newView1.createDragElement(resource2.isBackground, resource2.backgroundId, resource2.canChangeColor);
			dragManager.addDragSource(newView1);

			GeneratorConsoleSource2 newView2 = (GeneratorConsoleSource2) ll.findViewById(R.id.slot3);
			if (resource3 != null)
				newView2.setImageResource(resource3.resourceId);
			newView2.createDragElement(resource3.isBackground, resource3.backgroundId, resource3.canChangeColor);
			dragManager.addDragSource(newView2);
		
			GeneratorConsoleSource2 newView3 = (GeneratorConsoleSource2) ll.findViewById(R.id.slot4);
			if (resource4 != null)
				newView3.setImageResource(resource4.resourceId);
			newView3.createDragElement(resource4.isBackground, resource4.backgroundId, resource4.canChangeColor);
			dragManager.addDragSource(newView3);
		
			GeneratorConsoleSource2 newView4 = (GeneratorConsoleSource2) ll.findViewById(R.id.slot5);
			if (resource5 != null)
				newView4.setImageResource(resource5.resourceId);
			newView4.createDragElement(resource5.isBackground, resource5.backgroundId, resource5.canChangeColor);
			dragManager.addDragSource(newView4);
		
			GeneratorConsoleSource2 newView5 = (GeneratorConsoleSource2) ll.findViewById(R.id.slot6);
			if (resource6 != null)
				newView5.setImageResource(resource6.resourceId);
			newView5.createDragElement(resource6.isBackground, resource6.backgroundId, resource6.canChangeColor);
			dragManager.addDragSource(newView5);
			generatorGrupLayout.addView(ll);
		
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	public void testClick(View view) {
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onFull() {
	}

	private void addTarget() {
		kubusLabelView = (GeneratorKubusLabelViewContainer) findViewById(R.id.generator_kubus_label_view_container);
		kubusLabelView.setOccupyListener(this);
		kubusLabelView.setActivity(this);
		kubusLabelView
				.setDragingLayout((AbsoluteLayout) findViewById(R.id.generator_kubus_view_draging_layout));
		// The container is registered both as a source, so placed items can be dragged again, and
		// as the target for drops.
		dragManager.addDragSource(kubusLabelView);
		dragManager.addDragTarget(kubusLabelView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// the shelves are built once the holder has been measured
		if (hasFocus) {
			if (initialized == false) {
				LinearLayout llTemp = (LinearLayout) findViewById(R.id.mainSourceHolder);
				
					
				// The width is read on focus because it is still 0 before the first layout pass.
				widthOfViewMainSourceHolder = llTemp.getWidth();
				setHorizontalScroolViewLayout();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or crop ends the picture flow, so pausing pauses the music again.
		if (resultCode != RESULT_OK)
			onbackpress = false;
		// Example flow: a camera result with RESULT_OK stores its bitmap and opens the crop
		// screen; the crop result with RESULT_OK clears onbackpress and gives finalBitmap to the
		// label without opening the crop screen again.
		switch (requestCode) {
		// The camera and gallery results that PhotoRetriever starts; the bitmap is stored in the
		// static field so the crop screen can use it.
		case PhotoRetriever.PICTURE_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				
				setFinalBitmap(photo_ret.getBitmapFromCameraData(data));
			}
			break;

		case PhotoRetriever.PICTURE_FROM_MEDIA:
			if (resultCode == RESULT_OK) {
				setFinalBitmap(photo_ret.getBitmapFromLibraryData(data));				
			}
			break;
			
		case REQ_CODE: 
			if (resultCode == RESULT_OK) {
				onbackpress = false;
				// The label receives whatever finalBitmap holds when the crop screen returns.
				kubusLabelView.setImageUserBitmap(finalBitmap);
			}
		}
		
		// finalBitmap is static and is only replaced, never cleared, so the crop screen opens only
		// for a picture this result delivered, and not again when the result comes from the crop.
		if (finalBitmap != null && resultCode == RESULT_OK){
			if (requestCode != REQ_CODE)
				displayPicture();
		}

	}

	/**
	 * Writes the static field, so the bitmap is visible to any instance of this activity.
	 */
	protected void setFinalBitmap(Bitmap bitmap) {
		finalBitmap = bitmap;
	}

	@Override
	public void colorChanged(int color, PorterDuff.Mode mode) {
		// Alpha is not checked, so a half-transparent white is ignored as well.
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		// pure white is ignored
		if ( (r == 255) && (g==255) && (b == 255))
			return;
		
		if (borderedView != null)
			if (borderedView.canChangeColor()){
				if ((borderedView == top) || (borderedView == bottom)) {
					// For the strips, alpha is forced to 255 (0x80FF0000 becomes 0xFFFF0000) and
					// the same filter goes on both, so they always match; other views get the
					// color unchanged.
					color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
					bottom.setColorFilter(color, mode);
					top.setColorFilter(color, mode);
					
				} else {
					borderedView.setColorFilter(color, mode);
				}
				// The selected view records the color actually applied, which for the strips is
				// the opaque one.
				borderedView.setLastColorUsed(color);
			}
	}

	// method for crop and display images
	private void displayPicture() {
		dontpause = true;
		Intent crop = new Intent(this, CropingActivity.class);
		
		// The crop result comes back to onActivityResult under REQ_CODE.
		startActivityForResult(crop, REQ_CODE);
	}

	public void setImageButtonAdderEnable(boolean b) {
		// Turns the add-photo button on or off.
		findViewById(R.id.add_foto).setEnabled(b);
	}
	
	/**
	 * Renders the label by drawing the bitmap_maker view into a new ARGB_8888 bitmap of the view's
	 * current size, at 4 bytes per pixel (700 by 500 takes 1,400,000 bytes). The view must already
	 * be laid out, because createBitmap throws IllegalArgumentException for a width or height of
	 * 0.
	 */
	protected Bitmap createBitmapForLabel(){
		View v = findViewById(R.id.bitmap_maker);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		v.draw(c);
		v.destroyDrawingCache();
		return b;
	}
	
	@Override
	  protected void onStop() {
	    // Ends the analytics sessions that onStart opened.
	    FlurryAgent.onEndSession(this);
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	 }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from the camera, gallery and crop screens, so
		// each one sends a new "LabelEditor-enter" view.
		FlurryAgent.onStartSession(this);
		EasyTracker.getInstance(this).activityStart(this);
		 Tracker easyTracker = EasyTracker.getInstance(this);
		 easyTracker.set("&cd", "LabelEditor-enter");
		 easyTracker.send(MapBuilder.createAppView().build());
	}
}
