/*
 * Acts as a drop target that accepts every drop: it reports never full and always empty and keeps
 * no elements. A dropped view first slides so that its centre meets the trash icon's centre. It
 * then shrinks to nothing and is removed when the animation set ends. The view being animated is
 * held in a field between onDrop and onAnimationEnd.
 */
package pl.renvivo.drag.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceStageListener;

public class TrashView extends ImageView implements DragTarget,
		Animation.AnimationListener {

	private final int SOURCE_MAX_ELEMENTS = 1;
	private ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
	private SourceStageListener sourceStageListener = null;

	protected OccupyListener occupyListener = null;
	
	private DragView dragView = null;

	public TrashView(Context context) {
		super(context);
	}

	public TrashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public boolean onDrop(int left, int top, DragView dragView) {
		int[] drag_loc = new int[2];
		dragView.getLocationInWindow(drag_loc);
		int[] trash_loc = new int[2];
		getLocationInWindow(trash_loc);

		// offsets that centre the dragged view over the trash
		int padingLeft = getWidth() / 2 - dragView.getWidth()/2;
		int padingTop = getHeight() / 2 - dragView.getHeight()/2;

		this.dragView = dragView;
		// Both locations are in window coordinates, so the difference is how far the view must
		// travel; with the trash at x 300, the view at x 50 and offset 30 it moves 280 px.
		TranslateAnimation _translateAnimation = new TranslateAnimation(0, trash_loc[0]-drag_loc[0]+padingLeft, 0, trash_loc[1]-drag_loc[1]+padingTop);
		_translateAnimation.setDuration(500);
		// Keeps the view at the trash position after the slide instead of snapping back before the
		// shrink finishes.
		_translateAnimation.setFillAfter(true);
		ScaleAnimation _scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, dragView.getWidth()/2,
				dragView.getHeight()/2);
		_scaleAnimation.setDuration(200);
		// The shrink waits for the 500 ms slide and then runs for 200 ms, so the set lasts 700 ms
		// in all.
		_scaleAnimation.setStartOffset(500);
		
		// false gives each child animation its own interpolator.
		AnimationSet _animationSet = new AnimationSet(false);
		
		_animationSet.addAnimation(_scaleAnimation);

		_animationSet.addAnimation(_translateAnimation);
		_animationSet.setAnimationListener(this);
		dragView.startAnimation(_animationSet);

		return true;
	}

	@Override
	public void addDragElement(DragElement dragElement) {
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing the field makes a repeated end call do nothing.
		if (this.dragView != null){
			this.dragView.remove();	
			this.dragView = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void setOccupyListener(OccupyListener _occupyListener) {
		occupyListener = _occupyListener;
	}
	
	@Override
	public OccupyListener getOccupyListener() {
		return occupyListener;
	}

}
