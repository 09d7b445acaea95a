/*
 * Sample screen listing one row per ad page, each with a button labelled by the page's name and a
 * Normal button. Both start AdsLibraryMainActivity2 with the same page id; the first asks for
 * relative mode and the second for normal mode. page_ids and names are read in parallel by index.
 */
package pl.tallatix.ads_library.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.tallatix.ads_library.AdsMain;

public class AdsLibraryMainActivity extends Activity {
   protected AdsMain ads = null;
   
   
   /**
    * Passed as extras to AdsLibraryMainActivity2; entry i belongs with names[i].
    */
   protected String page_ids[] = {
      "69bCqHMz",
      "ykjhgfKz",
      "qa4IRsAe",
      "Xy7saSGg",
      "x4aILFxy",
      "7axhRUAe",
      "b6gIzIRo",
      "Rq5I5tpe",
      "kMBtquLo",
      "69xuqCMz",
      "A6MIysGo",
      "Bx7taSob"
   };
   protected String names_old[] = {
	  "type:image/position:top/manual_close",
	  "type:image/position:bottom/manual_close",
	  "type:image/position:middle/manual_close",
	  "type:image/position:top/time:5",
	  "type:image/position:top/manual_close/time:5",
	  "type:image/position:splash/manual_close",
	  "type:video_image/position:top/manual_close",
	  "type:video_image/position:bottom/manual_close",
	  "type:video/position:top/manual_close",
	  "type:video/position:top/manual_close",
	  "type:video/position:top/manual_close/fullscreen",
	  "type:video/position:top/manual_close/fullscreen/autoplay"
	};
   /**
    * Read at the same index as page_ids, so it needs at least as many entries, or building the
    * rows throws ArrayIndexOutOfBoundsException.
    */
   protected String names[] = {
		  "640x100 top",
		  "640x100 bottom",
		  "640x100 middle",
		  "640x200 top/czasowy",
		  "640x200 top/czas/normal",
		  "fullpage static",
		  "fullpage video top",
		  "fullpage video bottom",
		  "video top",
		  "video top/autoplay",
		  "video top/fullscreen",
		  "video top/fullscreenn/autoplay"
		};
   protected boolean[] relatives = new boolean[] {
		   true, false, true,
		   true, false, false,
		   true, true, true,
		   false, false, false, 
   };
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        addViews(page_ids, relatives);
    }
    /**
     * Builds the layout in code: a ScrollView wrapping a vertical LinearLayout, so rows that don't
     * fit the screen can be scrolled.
     */
    protected void addViews(String[] list, boolean[] relatives) {
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(scroll);
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	scroll.addView(layout);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	 for(int i = 0; i < page_ids.length; i++) {
    		 TextView text = new TextView(this);
    		 text.setText(names[i]);
    		 LinearLayout container = new LinearLayout(this);
    		 container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		 // Horizontal, so each row's two buttons sit side by side.
    		 container.setOrientation(LinearLayout.HORIZONTAL);
        	final Button relative = new Button(this);
        	relative.setText(names[i]);
        	// Copied into a final local so each row's anonymous listeners capture that row's id.
        	final String page = page_ids[i];
        	relative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The labelled button asks for relative mode; the Normal button below opens
					// the same page in normal mode.
					startNewActivity(page, true);
				}
			});
        	Button normal = new Button(this);
        	normal.setText("Normal");
        	normal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startNewActivity(page, false);
					
				}
			});
    		container.addView(relative);
    		container.addView(normal);
    		layout.addView(container);
    	 }
    }
	/**
	 * Puts the page and mode under the extra keys that AdsLibraryMainActivity2 reads back in
	 * getExtras.
	 */
	protected void startNewActivity(String page_id, boolean is_relative) {
		Intent intent = new Intent(AdsLibraryMainActivity.this, AdsLibraryMainActivity2.class);
		intent.putExtra(AdsLibraryMainActivity2.EXTRAS_PAGE_ID, page_id);
		intent.putExtra(AdsLibraryMainActivity2.EXTRAS_IS_RELATIVE, is_relative);
		startActivity(intent);
	}
}
