/*
 * Floating image that follows the finger during a drag, placed in an AbsoluteLayout at explicit x
 * and y. It copies the element's bitmap, sizes itself to the bitmap size times the element's
 * scale, and offsets its top-left corner from the touch point by the element's paddings. The
 * layout comes from the element if set, else the source, else the DragWindow passed in by
 * DragManager, and is cast to AbsoluteLayout. Drawing and animation callbacks are forwarded to the
 * element.
 */
package pl.renvivo.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class DragView extends ImageView {
	private Bitmap mBitmap = null;
	private AbsoluteLayout layout;
	private DragElement dragElement = null;
	public boolean isDraged = false;
	AbsoluteLayout.LayoutParams mLayoutParams;
	private int mRegistrationX;
	private int mRegistrationY;

	public DragView(Context context, DragElement dragElement, int registrationX,
			int registrationY, ViewGroup layout, DragSource dragSource) {
		super(context);
		this.dragElement = dragElement;

		mRegistrationX = registrationX;
		mRegistrationY = registrationY;
		this.setDragingLayout(dragSource, this.dragElement, layout);
		// The copy belongs to this view and is recycled when it detaches, leaving the element's
		// own bitmap untouched.
		this.mBitmap = this
				.createScaledBitmapIfNeeded(this.dragElement
						.getDrawViewBitmapScale());
		setImageBitmap(mBitmap);
		// Called last so the element sees a fully built view with its bitmap set.
		this.dragElement.changeDragView(this);
	}

	// Returns a mutable copy of the element bitmap; the scale is applied
	// through the view size instead.
	private Bitmap createScaledBitmapIfNeeded(float scale) {

		Bitmap source = this.dragElement.getElementBitmap();
		if (source == null) {
			return null;
		}

		// A bitmap with no known config is copied as ARGB_8888.
		if (source.getConfig() == null) {
			return source.copy(Bitmap.Config.ARGB_8888, true);
		}

		return source.copy(source.getConfig(), true);
	}

	private void setDragingLayout(DragSource dragSource,
			DragElement dragElement, ViewGroup layout) {

		if (dragElement.getDragingLayout() != null) {
			this.layout = (AbsoluteLayout) dragElement.getDragingLayout();
			return;
		}

		if (dragSource.getDragingLayout() != null) {
			this.layout = (AbsoluteLayout) dragSource.getDragingLayout();
			return;
		}

		this.layout = (AbsoluteLayout) layout;
	}

	@Override
	protected void onAnimationStart() {
		this.dragElement.onDragViewAnimationStarted(this);
	}

	@Override
	protected void onAnimationEnd() {
		this.dragElement.onDragViewAnimationEnded(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.dragElement.drawOnDragingView(canvas, getWidth(), getHeight());
	}

	/**
	 * Recycles the copy once the view leaves the window, which removeView triggers, so a removed
	 * view cannot draw its bitmap again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mBitmap != null)
			mBitmap.recycle();
	}

	/**
	 * The params take the scaled bitmap size: a 100x50 bitmap at scale 1.5 gives a 150x75 view,
	 * placed at the touch point plus the paddings. Setting isDraged is what makes DragManager
	 * route further events to this view.
	 */
	public void show(int touchX, int touchY) {
		mLayoutParams = new AbsoluteLayout.LayoutParams(this.getViewWidth(),
				this.getViewHeight(), touchX, touchY);

		mLayoutParams.x = touchX + dragElement.getDragViewLeftPading();
		mLayoutParams.y = touchY + dragElement.getDragViewTopPading();
		layout.addView(this, mLayoutParams);
		Log.i("show", "show");
		isDraged = true;

	}

	protected int getViewWidth() {
		if (mBitmap == null) {
			return 0;
		}
		return (int) (mBitmap.getWidth() * this.dragElement
				.getDrawViewBitmapScale());
	}

	protected int getViewHeight() {
		if (mBitmap == null) {
			return 0;
		}
		return (int) (mBitmap.getHeight() * this.dragElement
				.getDrawViewBitmapScale());
	}

	/**
	 * Relies on show having run first, since it reuses the params created there.
	 */
	public void move(int touchX, int touchY) {
		mLayoutParams.x = touchX + dragElement.getDragViewLeftPading();
		mLayoutParams.y = touchY + dragElement.getDragViewTopPading();
		layout.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * Recycles the current bitmap first, so mBitmap must not be null; the new bitmap is then
	 * recycled on detach. The layout size set in show is not recomputed.
	 */
	public void changeBitmap(Bitmap newBitmap) {
		mBitmap.recycle();
		mBitmap = newBitmap;
		setImageBitmap(mBitmap);
	}

	/**
	 * Removing only while shown makes repeated calls do nothing; clearing isDraged lets
	 * DragManager accept a new down event.
	 */
	public void remove() {
		if (isDraged) {
			this.layout.removeView(this);
			isDraged = false;
		}
	}

	public DragElement getDragElement() {
		return dragElement;
	}	
}
