/*
 * Tests the label pager adapter on nine empty files. It shows four to a page, keeps one selection
 * across all pages and calls a listener on each click tested. Removing the selected item deletes
 * the file, drops it from the list, clears the selection and updates the page count.
 */
package pl.quanenex.kubus1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.generator.ChooseLabelActivity.LabelListItem;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

	@Test
	public void fourToAPageAndOneSelectionAcrossPages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<LabelListItem> list = new ArrayList<LabelListItem>();
		for (int i = 0; i < 9; i++) {
			File file = new File(context.getCacheDir(), "l" + i + ".png");
			// Empty files are enough here, and having a real file lets the test check that removal
			// deletes it.
			file.createNewFile();
			list.add(new LabelListItem(file.getPath()));
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(context, list);
		int[] selections = { 0 };
		adapter.setOnFirstElementSelectedListener(() -> selections[0]++);
		// Nine items at four to a page make 4 + 4 + 1, which is three pages.
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getSelectedItemPath());

		LinearLayout last = adapter.createPageAt(2);
		last.findViewById(R.id.view_pager_element_1).performClick();
		// Element 1 of page 2 is item 8, the only one on that page.
		assertEquals(list.get(8).getPathBitmap(), adapter.getSelectedItemPath());
		adapter.createPageAt(0).findViewById(R.id.view_pager_element_3).performClick();
		// Element 3 of page 0 is item 2, and choosing it replaces the pick on page 2.
		assertEquals(list.get(2).getPathBitmap(), adapter.getSelectedItemPath());
		// The listener ran once for each of the two clicks.
		assertEquals(2, selections[0]);

		String removed = adapter.getSelectedItemPath();
		adapter.removeSelectedView();
		assertEquals(8, list.size());
		assertEquals(false, new File(removed).exists());
		assertNull(adapter.getSelectedItemPath());
		// Eight items make two full pages.
		assertEquals(2, adapter.getCount());
	}
}
