/*
 * An image view acting as a one-shot drag source: createDragElements stores the view's bitmap as
 * one element, dragFromSource blanks the image and hands out that same element, and the outcome
 * callbacks decide what happens to it. On success the element is removed and the view stays blank;
 * on failure, a forced end or a drop back onto itself the image is restored from the element.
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

public class DragSourceSample extends ImageView implements DragSource {

	/**
	 * With a capacity of 1, a single createDragElements call makes isFull true.
	 */
	protected final int SOURCE_MAX_ELEMENTS =1;
	
	protected OccupyListener occupyListener=null;

	protected ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
	protected SourceStageListener sourceStageListener = null;


	public DragSourceSample(Context context) {
		super(context);
	}

	public DragSourceSample(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSourceSample(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public boolean isEmpty() {
		if (dragElements.size() <= 0) return true;	
		return false;
	}

	@Override
	public boolean isFull() {
		if (dragElements.size() >= SOURCE_MAX_ELEMENTS)
			return true;	
		return false;
	}
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void removeDragElement(DragElement dragElement) {
		dragElements.remove(dragElement);
	}
	
	/**
	 * The view's drawable must be a BitmapDrawable for the cast; the element's bitmap is later the
	 * only source for restoring the image.
	 */
	public void createDragElements(){	
		DragElement dragElement = new DragElement(this);
		BitmapDrawable d  = (BitmapDrawable) getDrawable();
		dragElement.setBitmap(d.getBitmap());
		dragElements.add(dragElement);
	}

	@Override
	public DragElement dragFromSource(float x, float y) {
		// The image is cleared before the list check, so the view goes blank even when null is
		// returned.
		setImageDrawable(null);
		if (dragElements.size() > 0)
			return dragElements.get(0);
		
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
	public void chooseDragElementToDraging(DragElement dragElement) {}

	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget,DragView dragView) {
		// Removes the exact object handed out by dragFromSource, leaving the source empty and
		// blank.
		removeDragElement(dragView.getDragElement());
		setImageDrawable(null);
		return false;
	}

	
	@Override
	public boolean onDragFailure(int x, int y, DragView dragView) {
		// Restores only while the element is still listed; after a success the list is empty and
		// the view stays blank.
		if (dragElements.size() >0) 
			setImageBitmap(dragElements.get(0).getElementBitmap());
		invalidate();
		return false;
	}	


	/**
	 * True reports onFull only at capacity, false reports onEmpty only with no element left;
	 * without a listener nothing is sent.
	 */
	protected void checkOccupyListener(boolean full){
		if (occupyListener==null) return;
		
		if (full){
			if (isFull()) occupyListener.onFull();
		} else {
			if (isEmpty()) occupyListener.onEmpty();
		}		
	}
	
			
	@Override
	public void onDragForceEnd(DragView dragView) {
		onDragFailure(0, 0,dragView);
	}

	
	@Override
	public boolean onSourceDrop(int viewX, int viewY, DragView dragView, int x,int y) {
		// Passes the last two coordinates on; onDragFailure ignores them and only restores the
		// image.
		return this.onDragFailure(x,y,dragView);
	}
	
	@Override
	public void setOccupyListener(OccupyListener listener) {
		occupyListener=listener;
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
	public void setDragingLayout(ViewGroup dragingLayout) {}
	
	@Override
	public void setSourceClickListener(SourceClickListener sourceClickListener) { }

	@Override
	public SourceClickListener getSourceClickListener() {
		return null;
	}
	
}
