/*
 * Activity that pages through the saved label pictures. It enables its two buttons only once a
 * label is selected, then either returns the selected path to the caller or deletes the selected
 * item from the pager.
 */
package pl.quanenex.kubus1.generator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.view.ViewPagerAdapter;

/**
 * Lists the labels saved by the label editor, four to a page; use returns the chosen label's path
 * as the "path" extra, delete removes it.
 */
public class ChooseLabelActivity extends Activity implements
		ViewPagerAdapter.OnElementFirstTimeSelectedListener, View.OnClickListener {

	/**
	 * Pager item holding the path of one label file.
	 */
	public static class LabelListItem {
		private final String path;

		public LabelListItem(String path) {
			this.path = path;
		}

		public String getPathBitmap() {
			return path;
		}
	}

	private ViewPagerAdapter adapter;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_label);
		adapter = new ViewPagerAdapter(this, readLabels());
		adapter.setOnFirstElementSelectedListener(this);
		pager = (ViewPager) findViewById(R.id.label_pager);
		pager.setAdapter(adapter);
		findViewById(R.id.label_use).setOnClickListener(this);
		findViewById(R.id.label_delete).setOnClickListener(this);
		// Nothing is selected yet, so use and delete stay off until OnElementSelected.
		setButtonsEnabled(false);
	}

	private ArrayList<LabelListItem> readLabels() {
		ArrayList<LabelListItem> list = new ArrayList<LabelListItem>();
		// listFiles gives null when the folder is missing or unreadable, which yields an empty
		// list; sorting by path keeps the order the same on each visit, and only .png files are
		// listed.
		File[] files = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/pl.quanenex.kubus1/labels/").listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().endsWith(".png")) {
					list.add(new LabelListItem(file.getPath()));
				}
			}
		}
		return list;
	}

	private void setButtonsEnabled(boolean enabled) {
		findViewById(R.id.label_use).setEnabled(enabled);
		findViewById(R.id.label_delete).setEnabled(enabled);
	}

	@Override
	public void OnElementSelected() {
		setButtonsEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.label_use) {
			setResult(RESULT_OK, new Intent().putExtra("path", adapter.getSelectedItemPath()));
			finish();
		} else {
			// After the removal the adapter is told to refresh, and the buttons go off because no
			// item is selected any more.
			adapter.removeSelectedView();
			adapter.notifyDataSetChanged();
			setButtonsEnabled(false);
		}
	}
}
