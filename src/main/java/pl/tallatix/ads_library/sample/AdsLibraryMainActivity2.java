/*
 * Shows one AdsMain view for the page id and mode taken from the launching intent. Relative mode
 * places it in a full-screen RelativeLayout; normal mode places it in a vertical LinearLayout as a
 * 100-pixel-high cyan strip. onResume reloads it.
 */
package pl.tallatix.ads_library.sample;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pl.tallatix.ads_library.AdsMain;

public class AdsLibraryMainActivity2 extends Activity {
	public static final String EXTRAS_PAGE_ID = "page_id";
	public static final String EXTRAS_IS_RELATIVE = "is_relative";
	protected String page_id = null;
	protected boolean is_relative = true;
	protected AdsMain ads = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtras();
		addAdsView();
	}
	public void onResume() {
		super.onResume();
		
		if(ads != null) {
			ads.reloadView();
		}
	}
	protected void addAdsView() {
		// Without a page id no content view is set and ads stays null, so onResume skips the
		// reload.
		if(page_id == null) return;
		
		if(is_relative) {
			createRelative();
		} else {
			createNormal();
		}
	}
	protected void createRelative() {
		RelativeLayout view = new RelativeLayout(this);
		view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(view);
		
		ads = new AdsMain(this, page_id, true);
		ads.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		
		view.addView(ads);
	}
	protected void createNormal() {
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		view.setOrientation(LinearLayout.VERTICAL);
		setContentView(view);
		
		ads = new AdsMain(this, page_id, false);
		ads.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
		ads.setBackgroundColor(Color.CYAN);
		
		view.addView(ads);
	}
	protected void getExtras() {
		// Precondition: the activity is started with extras, as startNewActivity does, or extras
		// is null and the next line throws. A missing boolean reads as false, giving normal mode.
		Bundle extras = getIntent().getExtras();
		page_id = extras.getString(EXTRAS_PAGE_ID);
		is_relative = extras.getBoolean(EXTRAS_IS_RELATIVE);
	}
	
}
