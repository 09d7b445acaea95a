/*
 * Shows a list of label items in a ViewPager, four per page, filling each page's image slots with
 * bitmaps decoded at half size. Tapping an image highlights it, clears the previous highlight,
 * notifies selectedListener and stores the item's list index in selectedViewPosition. lastElement
 * and lastElementPage track the highlighted view so it can be forgotten when its page is
 * destroyed. removeSelectedView deletes the selected item's file and removes the item from the
 * list. getItemPosition returns POSITION_NONE, so a data change rebuilds every page.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.generator.ChooseLabelActivity;

public class ViewPagerAdapter extends PagerAdapter {

	public interface OnElementFirstTimeSelectedListener {
		void OnElementSelected();
	}
	
	/**
	 * Must match the four slot ids handled in setElement.
	 */
	private final int ELEMENTS_ON_PAGE = 4;
	private final Context context;
	private ArrayList<ChooseLabelActivity.LabelListItem> list = null;
	View lastElement;
	int lastElementPage = -1;
	int selectedViewPosition = -1;
	public void setOnFirstElementSelectedListener(OnElementFirstTimeSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	private OnElementFirstTimeSelectedListener selectedListener;

	public ViewPagerAdapter(Context context, ArrayList<ChooseLabelActivity.LabelListItem> list) {
		super();
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// Rounds up a partial last page. For example, 9 items give ceil(2.25) = 3 pages, and an
		// empty list gives 0.
		return (int) Math.ceil(list.size() / (double) ELEMENTS_ON_PAGE);

	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LinearLayout pageLayout = createPageAt(position);
		((ViewPager) collection).addView(pageLayout);
		return pageLayout;
	}
	
	public boolean isLastElementNull() {
		return lastElement == null;
	}

	public String getSelectedItemPath() {
		// Returns null when nothing is selected or the index is out of range.
		return selectedViewPosition >= 0 && selectedViewPosition < list.size() ? list.get(selectedViewPosition).getPathBitmap() : null;
	}

	private void setElement(final int elementPosition, final int position, LinearLayout pageLayout) {

		// Maps the page and slot to a list index. For example, page 2, slot 1 gives 2 * 4 + 1 = 9.
		final int index = position * ELEMENTS_ON_PAGE + elementPosition;
		Bitmap b = decodeBitmapFromPath(list.get(index).getPathBitmap());
	
		ImageView image = null;
		switch(elementPosition) {
			case 0: image = (ImageView)pageLayout.findViewById(R.id.view_pager_element_1); break;
			case 1:image = (ImageView)pageLayout.findViewById(R.id.view_pager_element_2); break;
			case 2:image = (ImageView)pageLayout.findViewById(R.id.view_pager_element_3); break;
			case 3:image = (ImageView)pageLayout.findViewById(R.id.view_pager_element_4); break;
		}
		
		image.setImageBitmap(b);
		image.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				setElementSelected(v, position);
				selectedViewPosition = index;
			}
		});
		
		// Restores the highlight when the page holding the selected item is created again.
		if (index == selectedViewPosition) {
			setElementSelected(image, position);
		}
	
	}

	private void deleteData(String path) {
		File file = new File(path); 
		file.delete();
	}

	public LinearLayout createPageAt(int page) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.view_pager_element, null, false);
		
		for (int i = 0; i < ELEMENTS_ON_PAGE; i++) {
			if (page*ELEMENTS_ON_PAGE+i < list.size())
			setElement(i, page, ll);
		}
		
		return ll;
	}

	public void setElementSelected(View v, int page) {

		if (lastElement != null)
			unselectElementSelected(lastElement);

		// Called on every selection, including the re-highlight done while a page is built, so the
		// listener must be set before the pages are created.
		selectedListener.OnElementSelected();
		selectElementSelected(v);
		lastElement = v;
		lastElementPage = page;
	}

	private void unselectElementSelected(View v) {
		v.setBackgroundColor(Color.TRANSPARENT);
	}

	private void selectElementSelected(View view) {
		int color = Color.argb(100, 255, 255, 255);
		view.setBackgroundColor(color);
	}

	private Bitmap decodeBitmapFromPath(String path) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Halves both dimensions, which cuts memory to a quarter. For example, a 400x300 file
		// decodes to 200x150.
		options.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(View collection, int position,
			Object view) {
		// Forgets the highlighted view when its page goes away, so a later selection does not
		// change the background of a detached view.
		deleteSelectedViewIfNeeded(position);
		
		((ViewPager) collection).removeView((View) view);
	}


	/**
	* Used for removing view on pageCursorChange;
	* */
	private void deleteSelectedViewIfNeeded(int position) {
		if (lastElementPage == position) {
			lastElement = null;
		}	
	}

	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Removing the item shifts the indices of later items down by one and clears the selection.
	 * The adapter does not call notifyDataSetChanged itself.
	 */
	public void removeSelectedView() {
		if (selectedViewPosition >= 0 && selectedViewPosition < list.size()) {
			deleteData(list.get(selectedViewPosition).getPathBitmap());
			list.remove(selectedViewPosition);
			selectedViewPosition = -1;
		}
		lastElement = null;
		lastElementPage = -1;
	}
}
