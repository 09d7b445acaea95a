/*
 * An image view acting as a fixed drag source: createDragElement wraps the view's bitmap in one
 * bordered element, and each drag hands out a clone of it, so the view and its element stay as
 * they are. Removal, drop back and the success and failure callbacks leave the list untouched, so
 * the source stays full once its element exists.
 */
package pl.renvivo.drag.sample;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;

public class ConsoleSource extends ImageView implements DragSource {

	/**
	 * Capacity used by isFull; with a limit of 1, one call to createDragElement makes the source
	 * full.
	 */
	private final int SOURCE_MAX_ELEMENTS =1;
	protected OccupyListener occupyListener =null;


	/**
	 * Filled only by createDragElement and never shrunk here, so its first element is the template
	 * for every drag.
	 */
	private ArrayList<DragElement> dragElements = new ArrayList<DragElement>();

	private SourceStageListener sourceStageListener = null;

	public ConsoleSource(Context context) {
		super(context);
	}

	public ConsoleSource(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConsoleSource(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public boolean isEmpty() {
		if (dragElements.size() <= 0) return true;
		return false;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void removeDragElement(DragElement dragElement) {
		return;  // since control in this type of source are fixed - drop is also block
	}
	
	/**
	 * The view's drawable must be a BitmapDrawable for the cast and getBitmap to work. The dragged
	 * copy is drawn at half scale. Calling this twice adds a second element, but dragFromSource
	 * only uses index 0.
	 */
	public void createDragElement(){
		DragElementWithBorder dragElement = new DragElementWithBorder(this);
		BitmapDrawable d  = (BitmapDrawable) getDrawable();
		dragElement.setBitmap(d.getBitmap());
		dragElement.setDrawViewBitmapScale(0.5f);
		dragElements.add(dragElement);
	}

	@Override
	public DragElement dragFromSource(float x, float y) {

		// every drag gets its own copy, the source element stays in place
		if (dragElements.size() > 0){
			return (DragElementWithBorder) dragElements.get(0).clone();
		}
		// Null when createDragElement has not been called yet.
		return null;
	}

	@Override
	public void setSourceStageListener(SourceStageListener sourceStageListener) {
		this.sourceStageListener = sourceStageListener;
	}

	@Override
	public SourceStageListener getSourceStageListener() {
		return sourceStageListener;
	}


	@Override
	public boolean isFull() {
		if (dragElements.size() >= SOURCE_MAX_ELEMENTS)
			return true;
		return false;
	}


	@Override
	public void chooseDragElementToDraging(DragElement dragElement) {}

	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget,DragView dragView) {		
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y,DragView dragView) {	
		return false;
	}

	@Override
	public void onDragForceEnd(DragView dragView) {}

	/**
	 * A drop back onto this view goes through onDragFailure, which here only returns false.
	 */
	@Override
	public boolean onSourceDrop(int x, int y, DragView dragView, int viewX,int viewY) {
		return this.onDragFailure(viewX,viewY,dragView);
	}

	@Override
	public void setOccupyListener(OccupyListener listener) {
		occupyListener = listener;
	}

	@Override
	public OccupyListener getOccupyListener() {
		return occupyListener;
	}

	@Override
	public ViewGroup getDragingLayout() {
		return null;
	}
	@Override
	public void setDragingLayout(ViewGroup secondWindow) {}
	
	@Override
	public void setSourceClickListener(SourceClickListener sourceClickListener) {}

	@Override
	public SourceClickListener getSourceClickListener() {
		return null;
	}

}
