/*
 * Carries the state of one dragged item: the bitmap shown under the finger, its display scale, the
 * offset of that bitmap from the touch point, the source it came from and the container it last
 * landed in. DragView reads the bitmap, scale and offsets when it is built and positioned, and
 * calls the empty drawing, animation and view-setup hooks, which subclasses can override.
 */
package pl.renvivo.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

public class DragElement implements Cloneable{

	/**
	 * Fractions of the bitmap size used for the default offset; with a 100x50 bitmap the view sits
	 * 80 px left of and 40 px above the touch point.
	 */
	public static final float PADING_LEFT_VIEW = 0.8f;
	public static final float PADING_TOP_VIEW = 0.8f;
	/**
	 * Explicit offsets in pixels; a value of 0 makes the getters below fall back to the
	 * bitmap-derived default.
	 */
	public int leftPading = 0;
	public int topPading = 0;
	public DragSource dragSource = null;
	public DragContainer lastContainer = null;
	protected float dragViewBitmapScale = 1.0f;// view bitmap scaling
	protected Bitmap mBitmap = null;
	protected ViewGroup dragingLayout = null;

	public DragElement(DragSource dragSource) {
		this.dragSource = dragSource;
		// Starts with the source as last container; DragManager overwrites it on a drop onto a
		// target or a failed drop.
		this.lastContainer = dragSource;
	}

	public void drawOnDragingView(Canvas canvas, int width, int height) {

	}

	public void setDrawViewBitmapScale(float dragViewBitmapScale) {
		this.dragViewBitmapScale = dragViewBitmapScale;
	}

	public float getDrawViewBitmapScale() {
		return this.dragViewBitmapScale;
	}

	public void onDragViewAnimationStarted(DragView dragView) {
	}

	public void onDragViewAnimationEnded(DragView dragView) {
	}

	public ViewGroup getDragingLayout() {
		return dragingLayout;
	}

	public void setDragingLayout(ViewGroup dragingLayout) {
		this.dragingLayout = dragingLayout;
	}

	protected void changeDragView(DragView dragView) {

	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public void clearPading() {
		this.leftPading = 0;
		this.topPading = 0;
	}

	/**
	 * Returns 0 with no bitmap, else the explicit offset if nonzero, else minus 80% of the bitmap
	 * width, truncated toward zero.
	 */
	public int getDragViewLeftPading() {
		if (mBitmap == null) {
			return 0;
		}
		if (this.leftPading != 0) {
			return this.leftPading;
		}
		return -(int) (mBitmap.getWidth() * PADING_LEFT_VIEW);
	}

	public int getDragViewTopPading() {
		if (mBitmap == null) {
			return 0;
		}
		if (this.topPading != 0) {
			return this.topPading;
		}
		return -(int) (mBitmap.getHeight() * PADING_TOP_VIEW);
	}

	public Bitmap getElementBitmap() {
		return this.mBitmap;
	}

	/**
	 * Shallow copy: the clone shares the bitmap, source, container and layout references with this
	 * element.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
