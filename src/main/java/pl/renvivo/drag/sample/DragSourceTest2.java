/*
 * A layout container acting as a drag source whose single element carries a fixed drawable
 * resource rather than anything shown in the view. dragFromSource returns that same element on
 * every drag, and every outcome callback leaves the list and the view unchanged, so the element is
 * never used up.
 */
package pl.renvivo.drag.sample;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.R;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;

public class DragSourceTest2 extends RelativeLayout implements DragSource {

	/**
	 * Capacity 1, so isFull turns true once createDragElements has run.
	 */
	private final int SOURCE_MAX_ELEMENTS =1;
	protected OccupyListener occupyListener =null;

	
	private ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
	private SourceStageListener sourceStageListener = null;		
	
	private int choosenIndex = -1;
	
	public DragSourceTest2(Context context) {
		super(context);		
	}
	
	public DragSourceTest2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSourceTest2(Context context, AttributeSet attrs, int defStyle) {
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
		dragElements.remove(dragElement);
	}
	
	
	public void createDragElements(){
		DragElement dragElement = new DragElement(this);
		
		// The bitmap comes from the ananas2 drawable resource, which must be a bitmap drawable for
		// the cast; the layout's own children play no part.
		BitmapDrawable d  = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ananas2);  
		dragElement.setBitmap(d.getBitmap());
		
		dragElements.add(dragElement);
	}
	
	
	@Override
	public DragElement dragFromSource(float x, float y) {

		// The stored instance itself is returned, not a copy, so every drag shares one object.
		if (dragElements.size() > 0)
			return dragElements.get(0);
		
		// Null until createDragElements has been called.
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

	/**
	 * Success leaves the element in the list, so the source stays full and can be dragged from
	 * again.
	 */
	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget,DragView dragView) {		
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y,DragView dragView) {	
		return false;
	}

	@Override
	public void onDragForceEnd(DragView dragView) {
	}

	@Override
	public boolean onSourceDrop(int viewX, int viewY, DragView dragView, int x,int y) {
		// A drop back onto this view delegates to onDragFailure, which just returns false.
		return this.onDragFailure(x,y,dragView);
	}
	
	
	@Override
	public void setOccupyListener(OccupyListener occupyListener) {
		this.occupyListener = occupyListener;		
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
	public void setDragingLayout(ViewGroup secondWindow) {
	}
	
	@Override
	public void setSourceClickListener(SourceClickListener sourceClickListener) { }

	@Override
	public SourceClickListener getSourceClickListener() {
		return null;
	}
	
	

}
