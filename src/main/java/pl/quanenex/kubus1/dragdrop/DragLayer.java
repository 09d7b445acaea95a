/*
 * Relative layout that passes touches to a DragController and registers the shelf slots and the
 * blender as its drop targets.
 */
package pl.quanenex.kubus1.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Warstwa obejmująca półkę i blender: podczas przeciągania przejmuje dotyk i oddaje go
 * {@link DragController}.
 */
public class DragLayer extends RelativeLayout {

	private DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	/**
	 * Needs setDragController first: the target gets the same controller it is added to.
	 */
	public void addGoalFruitTarget(FruitMultiTarget target) {
		target.setDragController(mDragController);
		mDragController.addDropTarget(target);
	}

	public void addFruitTarget(FruitSource target) {
		target.setDragController(mDragController);
		mDragController.addDropTarget(target);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a controller nothing is intercepted, and children receive touches as in a plain
		// layout.
		return mDragController != null && mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.onTouchEvent(ev);
	}
}
