/*
 * A linear layout that is both drag source and target and paints its elements itself at free
 * positions. Two parallel lists hold each element and its rectangle, matched by index;
 * dragFromSource hit-tests the rectangles and stores the pick in chooseIndex, which onDraw skips
 * during the drag. The outcome callbacks then drop that index from both lists, re-append the
 * element at a new place on a drop back, or clear the pick on a forced end.
 */
package pl.renvivo.drag.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;

public class KubusLabelView extends LinearLayout implements DragSource, DragTarget {
		
	private final int SOURCE_MAX_ELEMENTS = 10;
	
	protected OccupyListener occupyListener=null;
	
	private ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
	/**
	 * Must stay the same length as dragElements, since drawing and removal use one index for both.
	 */
	private ArrayList<Rect> dragPositions = new ArrayList<Rect>();   // align for dragElements
	
	private SourceStageListener sourceStageListener = null;
	
	private TrashView trashView=null;
	
	/**
	 * -1 when nothing is picked; otherwise the index of the element being dragged out.
	 */
	private int chooseIndex= -1;
	
	ViewGroup dragingLayout =null;
	
	
	@Override
	public void setDragingLayout(ViewGroup secondWindow) {
		dragingLayout =secondWindow;
	}
	
	public KubusLabelView(Context context) {
		super(context);
	}

	public KubusLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	
	public void setTrashView(TrashView trashView){
		this.trashView = trashView;
	}

	@Override
	public void removeDragElement(DragElement dragElement) {
		// The argument is not consulted; the element removed is the one at chooseIndex, with its
		// rectangle.
		if (chooseIndex >= 0){
			dragElements.remove(chooseIndex);
			dragPositions.remove(chooseIndex);
		}
	}

	@Override
	public DragElement dragFromSource(float x, float y) {
		// Coordinates are truncated to int; a point outside every rectangle yields -1 and null.
		chooseIndex = getElementByLocation((int) x, (int) y);
		if (chooseIndex < 0)
			return null;
		
		return dragElements.get(chooseIndex);
	}

	@Override
	public boolean isFull() {
		if (dragElements.size() >= SOURCE_MAX_ELEMENTS)
			return true;
		
		return false;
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
	public void chooseDragElementToDraging(DragElement dragElement) {	
		this.invalidate();
	}

	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget, DragView dragView) {
		removeDragElement(dragView.getDragElement());
		chooseIndex = -1;
		this.invalidate();
		sendListenerOccupyMessageIfNeeded(false);
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y,DragView dragView) {
		removeDragElement(dragView.getDragElement());
		chooseIndex = -1;
		this.invalidate();
		sendListenerOccupyMessageIfNeeded(false);
		// After removal the element is handed to the trash view's onDrop at 0,0, and that result
		// is returned.
		if (this.trashView == null) return false;
		return this.trashView.onDrop(0, 0, dragView);
	}

	@Override
	public void onDragForceEnd(DragView dragView) {
		Log.i("Endining", "Force");
		// The element stays in both lists, so clearing the pick makes onDraw paint it at its old
		// place again.
		chooseIndex = -1;
		this.invalidate();	
	}

	@Override
	public boolean onSourceDrop(int x, int y, DragView dragView, int viewX,int viewY) {
		// A move within this view removes the old entry from both lists and appends the element
		// with a new rectangle, so it then draws last, over the others.
		if (chooseIndex >= 0){
			dragElements.remove(chooseIndex);
			dragPositions.remove(chooseIndex);
		}
		chooseIndex = -1;	
		addDragElement(dragView.getDragElement());
		Rect rect = createElementRect(dragView.getDragElement(), x, y);
		dragPositions.add(rect);
		this.invalidate();
		return false;
	}

	@Override
	public boolean onDrop(int x, int y, DragView dragView) {
		addDragElement(dragView.getDragElement());
		Rect rect = createElementRect(dragView.getDragElement(), x, y);
		dragPositions.add(rect);
		this.invalidate();
		
		// onFull fires only when the count after adding reaches 10; the drop is added either way.
		sendListenerOccupyMessageIfNeeded(true);
		return false;
	}

	
	protected void sendListenerOccupyMessageIfNeeded(boolean occupyMessage) {
		if (occupyListener == null) return;
		
		if (occupyMessage){
			if (isFull())	occupyListener.onFull();
		} else {
			if (isEmpty())	occupyListener.onEmpty();
		}
	}
	
	@Override
	public void addDragElement(DragElement dragElement) {
		dragElements.add(dragElement);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < dragElements.size(); i++) {		
			if (i != chooseIndex)
				drawOneElement(dragElements.get(i), dragPositions.get(i), canvas);
		}
	}
	
	private void drawOneElement(DragElement dragElement, Rect rect,Canvas canvas) {
		canvas.drawBitmap(dragElement.getElementBitmap(), rect.left, rect.top, null);		
	}
	
	/**
	 * The top-left corner is the drop point minus the element's drag view paddings; a drop at
	 * 100,80 with paddings 10 and 20 and a 64x48 bitmap gives 90,60 to 154,108. Without a bitmap
	 * the rectangle has zero size and hit tests never match it.
	 */
	private Rect createElementRect(DragElement dragElement,int left,int top){
		int width = 0;
		int height = 0;
		Rect rect = new Rect();
		rect.left = left - dragElement.getDragViewLeftPading();
		rect.top = top - dragElement.getDragViewTopPading();
		
		if (dragElement.getElementBitmap() != null) {
			width = dragElement.getElementBitmap().getWidth();
			height = dragElement.getElementBitmap().getHeight();
		}
		
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return rect;
	}

	
	private int getElementByLocation(int x, int y) {
		// The first rectangle in list order that contains the point wins, which for overlaps is
		// the one painted underneath.
		for (int i = 0; i < dragPositions.size(); i++) {						
			if (dragPositions.get(i).contains(x, y))
				return i;
		}
		
		return -1;		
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
	public void setSourceClickListener(SourceClickListener sourceClickListener) {}

	@Override
	public SourceClickListener getSourceClickListener() {
		return null;
	}
	
	@Override
	public ViewGroup getDragingLayout() {
		return dragingLayout;
	}
}
