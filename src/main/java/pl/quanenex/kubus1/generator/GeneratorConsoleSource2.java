/*
 * An image view that acts as a drag source, handing out copies of one template element built from
 * its own drawable. createDragElement must run before dragging: it wraps the view's bitmap in a
 * DragElementKubus and stores it. On each drag, dragFromSource works out a fit-to-view scale once,
 * then returns a clone of the template with its paddings set. Most drag callbacks do nothing or
 * report false, so the template is never consumed and the console can be dragged from again and
 * again.
 */
package pl.quanenex.kubus1.generator;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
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

public class GeneratorConsoleSource2 extends ImageView implements DragSource {

	
	
	/**
	 * Cap of one, so isFull reports true as soon as the template has been created.
	 */
	private final int SOURCE_MAX_ELEMENTS = 1;
	
	protected OccupyListener occupyListener=null;
	private ArrayList<DragElement> dragElements=new ArrayList<DragElement>();
	private SourceStageListener sourceStageListener=null;
	
	/**
	 * Cached bitmap scale for the template; 0 means not yet computed. A result of 0, for example
	 * from a view with no size yet, leaves it uncomputed, so the next drag tries again.
	 */
	private float scale=0;
	
	public GeneratorConsoleSource2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GeneratorConsoleSource2(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public GeneratorConsoleSource2(Context context) {
		super(context);
	}


	public boolean isEmpty() {
		return dragElements.size()<=0;
	}

	
	
	

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Only the vertical offset is used: a touch at y=30 gives topPading -30 and leftPading 0,
	 * whatever x was.
	 */
	private void setElementPadings(int viewX, int viewY, DragElement dragElement) {
		dragElement.leftPading = 0;
		dragElement.topPading = -viewY;
	}

	/**
	 * Left empty so the single template stays in the list after every drag.
	 */
	@Override
	public void removeDragElement(DragElement dragElement) {
		
	}
	

	/**
	 * The drawable must be a BitmapDrawable or the cast fails. The background identifier is stored
	 * only for background elements.
	 */
	public void createDragElement(boolean isBackground, int backgroundIdentifier, boolean isChangingColor) {
		DragElementKubus dragElement = new DragElementKubus(this);
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		dragElement.setBitmap(d.getBitmap());
		dragElement.changingColor = isChangingColor;
		dragElement.setIsBackground(isBackground);
		if(isBackground)
			dragElement.setBackgroundIdentifier(backgroundIdentifier);
		dragElements.add(dragElement);
	}

	/**
	 * Picks the smaller of the two view-to-bitmap ratios so the whole bitmap fits. For a 200x100
	 * view and a 400x100 bitmap the ratios are 0.5 and 1, giving 0.5. A missing bitmap gives 1.
	 */
	private float getScale(DragElement dragElement) {
		float value;
		if( dragElement.getElementBitmap()==null){
			value=1;
		}
		else{
			float bWidth = dragElement.getElementBitmap().getWidth();
			float bHeight = dragElement.getElementBitmap().getHeight();
			float scaleForWidth = getWidth()/bWidth ;
			float scaleForHeight = getHeight()/bHeight;
			
			if(scaleForWidth < scaleForHeight)
					value= getWidth()/bWidth ;
			else
				value =getHeight()/bHeight ;
		}
		
		return value;
			
	}
	
	/**
	 * Returns null while no template exists. Otherwise it scales the template itself on first use,
	 * so every later clone carries that scale.
	 */
	@Override
	public DragElement dragFromSource(float x, float y) {
		DragElement dragElement = null;
		if(dragElements.size() >0){
			if(scale==0){
				scale =getScale(dragElements.get(0));
				Log.i("Scale", ":"+scale);
				dragElements.get(0).setDrawViewBitmapScale(scale );
			}
			
			dragElement = (DragElement)dragElements.get(0).clone();
			setElementPadings((int)x,(int)y, dragElement);
		}
		return dragElement;
	}
	
	
	@Override
	public void setSourceStageListener(SourceStageListener l) {
		sourceStageListener=l;
	}

	@Override
	public SourceStageListener getSourceStageListener() {
		return sourceStageListener;
	}

	@Override
	public boolean isFull() {
		return dragElements.size()>=SOURCE_MAX_ELEMENTS;
	}

	@Override
	public void chooseDragElementToDraging(DragElement dragElement) {
	}



	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget,
			DragView dragView) {
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y, DragView dragView) {
		return false;
	}
	
	@Override
	public void onDragForceEnd(DragView dragView) {
		
	}

	/**
	 * Dropping back onto this source is treated like a failed drag, which reports false.
	 */
	@Override
	public boolean onSourceDrop(int x, int y, DragView dragView,
			int dropPositionX, int dropPositionY) {
			return onDragFailure(dropPositionX, dropPositionY, dragView);
	}

	@Override
	public void setOccupyListener(OccupyListener occupyListener) {
		this.occupyListener=occupyListener;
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
	public void setDragingLayout(ViewGroup dragingLayout) {
	}

	@Override
	public void setSourceClickListener(SourceClickListener sourceClickListener) {
		
	}

	@Override
	public SourceClickListener getSourceClickListener() {
		return null;
	}

}
