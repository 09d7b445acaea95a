package pl.renvivo.drag.sample;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import pl.renvivo.drag.DragManager;
import pl.renvivo.drag.DragWindow;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.R;

public class DragAndDropActivity extends Activity implements OccupyListener,
		View.OnTouchListener {

	/**
	 * Created at field initialization, before onCreate, so the same manager is handed to the
	 * window and every source and target below.
	 */
	DragManager dragManager = new DragManager(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_main2);
		setUp();
	}

	private void setUp() {
		DragWindow drag_window = (DragWindow) findViewById(R.id.drag_window);
		drag_window.setDragManager(dragManager);
		// Targets are registered before sources; the label container is both a source and a
		// target, and gets the trash view before being added.
		addTarget();	
		addSources();

	}

	public void testClick(View view) {
		Log.i("testClick", "click");
		// Only attaches this activity as touch listener; onTouch returns false, so touches still
		// reach the view's own handling.
		view.setOnTouchListener(this);

		

	}

	private void addTarget() {
		TrashView trash_bin = (TrashView) findViewById(R.id.trash_bin);
		dragManager.addDragTarget(trash_bin);

		KubusLabelViewContainer kubusLabelView = (KubusLabelViewContainer) this
				.findViewById(R.id.kubus_label_view);
		kubusLabelView.setTrashView(trash_bin);
		kubusLabelView.setOccupyListener(this);
		dragManager.addDragSource(kubusLabelView);
		dragManager.addDragTarget(kubusLabelView);
	}


	private void addSources() {
		ConsoleSource console_source = (ConsoleSource) this.findViewById(R.id.console_source1);
		// Each console source builds its drag element before being registered with the manager.
		console_source.createDragElement();
		dragManager.addDragSource(console_source);
		ConsoleSource console_source1 = (ConsoleSource) this
				.findViewById(R.id.console_source2);
		console_source1.createDragElement();
		dragManager.addDragSource(console_source1);
		ConsoleSource console_source2 = (ConsoleSource) this
				.findViewById(R.id.console_source3);
		console_source2.createDragElement();
		dragManager.addDragSource(console_source2);

	}

	@Override
	protected void onPause() {
		Log.i("OnPause", "OnPause");
		// Ends any drag still in progress before the activity leaves the foreground, ahead of the
		// superclass call.
		dragManager.forceEndDragIfNeeded();
		super.onPause();
	}

	@Override
	public void onEmpty() {
		Log.i("Empty", "Empty");

	}

	@Override
	public void onFull() {
		Log.i("FULL", "FULL");

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

}
