/*
 * Keeps a row of draggable images on an absolute layout and serves as both the source they are
 * dragged from and a target they are dropped onto. The list of drag elements and the child views
 * are kept index-aligned, so element i is always drawn by child i, and chooseIndex records which
 * pair a drag in progress has picked up. A drag starts in dragFromSource, which hides the picked
 * child. It ends in one of the drag callbacks: success and failure remove the pair, a forced end
 * shows it again, and a drop back onto this container moves it to the end. Drops coming from
 * elsewhere grow into place by animation before the element and its view are appended. The occupy
 * listener is told when the row becomes full or empty.
 */
package pl.renvivo.drag.sample;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;

public class KubusLabelViewContainer extends AbsoluteLayout implements
		DragSource, DragTarget, SourceClickListener, Animation.AnimationListener {
	/**
	 * isFull reports full once the list holds this many elements or more.
	 */
	protected final int SOURCE_MAX_ELEMENTS = 100;
	protected ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
	protected SourceStageListener sourceStageListener = null;

	private TrashView trashView = null;

	protected OccupyListener occupyListener = null;
	protected SourceClickListener sourceDragLongClickListener = null;

	/**
	 * Index of the element being dragged out, or -1 when no drag from this container is active;
	 * removals and the show/hide calls all rely on it.
	 */
	private int chooseIndex = -1;

	ViewGroup dragingLayout = null;

	@Override
	public void setDragingLayout(ViewGroup secondWindow) {
		dragingLayout = secondWindow;
	}

	public KubusLabelViewContainer(Context context) {
		super(context);
	}

	public KubusLabelViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isEmpty() {
		if (dragElements.size() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public View getView() {
		return this;
	}

	public void setTrashView(TrashView _trashView) {
		// Also registers this container as its own click listener, so a long press shrinks the
		// dragged view away.
		trashView = _trashView;
		setSourceClickListener(this);
	}

	@Override
	public void removeDragElement(DragElement dragElement) {
		// Removes by chooseIndex, so it only acts while a drag from this container is active; the
		// matching child view must be removed separately.
		if (chooseIndex >= 0)
			dragElements.remove(chooseIndex);
	}

	@Override
	public DragElement dragFromSource(float x, float y) {
		chooseIndex = getElementByLocation((int) x, (int) y);
		if (chooseIndex < 0)
			return null;

		// The child is hidden rather than removed so that list positions and child positions stay
		// aligned until the drag outcome is known.
		hideView(chooseIndex);
		setElementPadings(chooseIndex, (int) x, (int) y);
		return dragElements.get(chooseIndex);
	}

	/**
	 * Stores the touch point's offset from the child's top-left corner, e.g. a child whose hit
	 * rect starts at 40 touched at x 55 gives leftPading -15, which is zero or negative whenever
	 * the touch lies inside the rect.
	 */
	private void setElementPadings(int elementIndex, int x, int y) {
		View _view = getChildAt(elementIndex);
		Rect rect = new Rect();
		_view.getHitRect(rect);
		DragElement _dragElement = dragElements.get(elementIndex);
		_dragElement.leftPading = rect.left - x;
		_dragElement.topPading = rect.top - y;
	}

	@Override
	public void setSourceStageListener(SourceStageListener _sourceStageListener) {
		sourceStageListener = _sourceStageListener;
	}

	@Override
	public SourceStageListener getSourceStageListener() {
		return sourceStageListener;
	}

	@Override
	public boolean isFull() {
		if (dragElements.size() >= SOURCE_MAX_ELEMENTS) {
			return true;
		}
		return false;
	}

	@Override
	public void chooseDragElementToDraging(DragElement dragElement) {

	}

	@Override
	public boolean onDragSuccess(int x, int y, DragTarget target,
			DragView dragView) {
		removeDragElement(dragView.getDragElement());
		removeViewFromContainer(chooseIndex);
		chooseIndex = -1;
		sendListenerOccupyMessageIfNeeded(false);
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y, DragView dragView) {
		// The pair is removed here as well, and then the trash view, if one is set, receives the
		// dragged view and animates it away; without a trash view the failure returns false.
		removeDragElement(dragView.getDragElement());
		removeViewFromContainer(chooseIndex);
		chooseIndex = -1;
		sendListenerOccupyMessageIfNeeded(false);
		if (null == trashView)
			return false;
		return trashView.onDrop(0, 0, dragView);
	}

	@Override
	public void onDragForceEnd(DragView dragView) {
		Log.i("Endining", "Force");
		// A forced end leaves the element in place, so only visibility is restored.
		showView(chooseIndex);
		chooseIndex = -1;
	}

	@Override
	public boolean onSourceDrop(int left, int top, DragView dragView, int x,
			int y) {
		// Dropping onto the same container removes the old pair first and then appends it again,
		// so the moved image ends up last in both the list and the children.
		if (chooseIndex >= 0) {
			dragElements.remove(chooseIndex);
			removeViewFromContainer(chooseIndex);
		}
		chooseIndex = -1;

		addDragElement(dragView.getDragElement());
		int[] dropPosition = changeDropPositionByPadingAndScale(
				dragViewScale, dragView.getDragElement(), left, top);
		addView(dragElements.size() - 1, dropPosition[0],
				dropPosition[1]);
		return false;
	}

	protected float dragViewScale = 1f;

	@Override
	public boolean onDrop(int left, int top, DragView dragView) {
		// Computed before the bitmap scale is reset to 1 below, so the offset uses the scale the
		// view had while being dragged.
		int[] dropPosition = changeDropPositionByPadingAndScale(
				dragViewScale, dragView.getDragElement(), left, top);
		// The element is added only when the grow animation ends, which then checks for full.
		animateGrowing(dragView, dragViewScale, dropPosition);
		dragView.getDragElement().setDrawViewBitmapScale(1f);
		return true;
	}

	DragView dragView = null;

	public void animateGrowing(final DragView dragView, final float viewScale,
			final int[] dropPosition) {
		float currentScale = dragView.getDragElement()
				.getDrawViewBitmapScale();

		// Ratio between target and current scale, e.g. a target of 1 with a current scale of 0.5
		// grows the view to twice its size about its centre.
		float scaleRatio = viewScale / currentScale;
		ScaleAnimation _scaleAnimation = new ScaleAnimation(1f, scaleRatio, 1f, scaleRatio,
				dragView.getWidth() / 2, dragView.getHeight() / 2);
		_scaleAnimation.setDuration(1000);
		this.dragView = dragView;
		Animation.AnimationListener listaner = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// once grown, this animation's floating drag view is replaced by a child view
				dragView.remove();
				addDragElement(dragView.getDragElement());
				addView(dragElements.size() - 1, dropPosition[0],
						dropPosition[1]);
				// Only the growing direction is checked here, because the list has just gained an
				// element.
				sendListenerOccupyMessageIfNeeded(true);
			}
		};
		_scaleAnimation.setAnimationListener(listaner);
		dragView.startAnimation(_scaleAnimation);
	}

	// Shifts the drop point by the element's padding and, if scaled, keeps the element centred
	protected int[] changeDropPositionByPadingAndScale(float viewScale,
			DragElement _dragElement, int left, int top) {
		int dropPosition[] = new int[2];
		// Example: a drop at left 100 with padding -20 gives 80; a 60 px wide bitmap at scale 1.5
		// dropped for scale 1 then moves right by 60 * 0.5 / 2 = 15, to 95.
		dropPosition[0] = left + _dragElement.getDragViewLeftPading();
		dropPosition[1] = top + _dragElement.getDragViewTopPading();

		// Equal scales need no centring shift, so the padded point is returned as is.
		if (viewScale == _dragElement.getDrawViewBitmapScale()) {
			return dropPosition;
		}
		dropPosition[0] = (int) (dropPosition[0] + ((float) _dragElement
				.getElementBitmap().getWidth()
				* (_dragElement.getDrawViewBitmapScale() - viewScale) / 2));
		dropPosition[1] = (int) (dropPosition[1] + ((float) _dragElement
				.getElementBitmap().getHeight()
				* (_dragElement.getDrawViewBitmapScale() - viewScale) / 2));

		return dropPosition;
	}

	/**
	 * Both notifications are skipped when no listener is set; callers pass true after adding and
	 * false after removing.
	 */
	protected void sendListenerOccupyMessageIfNeeded(boolean increasing) {
		if (null == occupyListener) {
			return;
		}
		if (increasing) {
			if (isFull())
				occupyListener.onFull();
		} else {
			if (isEmpty())
				occupyListener.onEmpty();
		}
	}

	@Override
	public void addDragElement(DragElement dragElement) {
		dragElements.add(dragElement);
	}

	private int getElementByLocation(int x, int y) {
		// Loops over the element count and uses the same index for children, relying on the list
		// and children staying aligned; the first child whose hit rect holds the point wins.
		for (int i = 0; i < dragElements.size(); i++) {
			View _view = getChildAt(i);

			Rect rect = new Rect();
			_view.getHitRect(rect);
			if (rect.contains(x, y)) {
				return i;
			}

		}
		return -1;
	}

	@Override
	public void setOccupyListener(OccupyListener _occupyListener) {
		occupyListener = _occupyListener;
	}

	@Override
	public OccupyListener getOccupyListener() {
		return occupyListener;
	}

	@Override
	public ViewGroup getDragingLayout() {
		return dragingLayout;
	}

	protected void addView(int elementNumber, int left, int top) {
		DragElement _dragElement = dragElements.get(elementNumber);

		ImageView imageView = new ImageView(getContext());

		// WRAP_CONTENT with absolute x and y places the image's top-left corner at the drop point.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, left, top);
		imageView.setLayoutParams(params);

		imageView.setImageBitmap(_dragElement.getElementBitmap());
		// Appends the child last, matching the element that callers have just appended to the
		// list.
		addView(imageView);
	}

	protected void changeViewPosition(int elementNumber, int left, int top) {
		DragElement _dragElement = dragElements.get(elementNumber);

		View imageView = getChildAt(elementNumber);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, left, top);
		// Only the layout position changes; the element list is left untouched.
		updateViewLayout(imageView, params);
	}

	protected void removeViewFromContainer(int elementNumber) {
		removeViewAt(elementNumber);
	}

	protected void hideView(int elementNumber) {
		View _view = getChildAt(elementNumber);

		_view.setVisibility(View.INVISIBLE);
	}

	protected void showView(int elementNumber) {
		View _view = getChildAt(elementNumber);

		_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSourceClickListener(
			SourceClickListener _sourceDragLongClickListener) {
		sourceDragLongClickListener = _sourceDragLongClickListener;
	}

	@Override
	public SourceClickListener getSourceClickListener() {
		return sourceDragLongClickListener;
	}

	@Override
	public boolean onSourceDragViewLongClick(DragView _dragingView,
			DragSource _dragSource) {
		Log.i("LongPressed", "LongPressed");
		ScaleAnimation _scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
				_dragingView.getWidth() / 2, _dragingView.getHeight() / 2);
		_scaleAnimation.setDuration(1000);
		// This container is the listener, so onAnimationEnd below removes the pair once the view
		// has shrunk to nothing.
		_scaleAnimation.setAnimationListener(this);
		this.dragView = _dragingView;
		this.dragView.startAnimation(_scaleAnimation);
		return true;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Called when the long-press shrink ends; it removes the picked pair, clears the selection
		// and may report the row as empty.
		removeDragElement(dragView.getDragElement());
		removeViewFromContainer(chooseIndex);
		chooseIndex = -1;
		sendListenerOccupyMessageIfNeeded(false);
		if (null != dragView)
			dragView.remove();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public boolean onSourceDragViewClick(DragView dragView, DragSource source) {
		Log.i("OnCLick", "OnClick");
		return false;
	}

}
