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

public class DragAndDropActivity extends Activity implements OccupyListener, View.OnTouchListener {

    DragManager dragManager = new DragManager(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the views whose ids are looked up in setUp, with the classes they
        // are cast to there.
        setContentView(R.layout.drag_main2); // minimal solution

        setUp();
    }

    private void setUp() {

        /**notes to layout.
         * 1. Drag need absolute coordinates to work - so layout need to be absolute view.
         *    DragManager needs DragWindow.
         *    DragWindow can be completely fill activity with all not dragActive views inside DragWindow.
         *    Most simple case when drag and drop works,
         *          last view in layout xml is DragWindow.
         */

        DragWindow drag_window = (DragWindow) findViewById(R.id.drag_window);

        // The window needs the same manager that the sources and targets are registered with.
        drag_window.setDragManager(dragManager);  // needed to start draging

        addTarget();   // can be skip if view need as only target for drop
        addSources();   // - as beail minimal requirements
    }


    public void testClick(View view) {
        Log.i("testClick", "click");
        // Keeps no click handling of its own; it only attaches this activity's touch listener,
        // which returns false and so never consumes events.
        view.setOnTouchListener(this);
    }

    private void addTarget() {
        TrashView trash_bin = (TrashView) findViewById(R.id.trash_bin);

        dragManager.addDragTarget(trash_bin);       // target to trash
        KubusLabelViewContainer kubusLabelView = (KubusLabelViewContainer) findViewById(R.id.kubus_label_view);
        kubusLabelView.setTrashView(trash_bin);
        kubusLabelView.setOccupyListener(this);    // optional

        // The label container is registered as a source so that elements already dropped on it can
        // be dragged again.
        dragManager.addDragSource(kubusLabelView);        // canvas need source to start drag and drop
        // Registered as a target after the trash bin, so the order of these calls decides which
        // target is asked last.
        dragManager.addDragTarget(kubusLabelView);        // and also be target  - last target will catch
    }

    private void addSources() {

        ConsoleSource console_source = (ConsoleSource) findViewById(R.id.console_source1);
        // Each console needs its element before registration, or dragFromSource returns null for
        // it.
        console_source.createDragElement();
        dragManager.addDragSource(console_source);

        console_source = (ConsoleSource) findViewById(R.id.console_source2);
        console_source.createDragElement();
        dragManager.addDragSource(console_source);

        console_source = (ConsoleSource) findViewById(R.id.console_source3);
        console_source.createDragElement();
        dragManager.addDragSource(console_source);

        // creating more than one source is one issue - the main issue is that
        // every source can create new element to draging - so more than one source can
        // create object to dragging
    }

    @Override
    protected void onPause() {
        Log.i("OnPause", "OnPause");
        // Ends any drag that is still running before the activity leaves the foreground.
        dragManager.forceEndDragIfNeeded();  // help avoid unexpected null pointer situations
        super.onPause();
    }

    @Override
    public void onEmpty() {
        Log.i("Empty", "Empty");
    }

    @Override
    public void onFull() { Log.i("FULL", "FULL"); }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
