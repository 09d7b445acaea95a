/*
 * Turns raw touch events from a DragWindow into drag sessions over registered sources and targets.
 * A down event on a non-empty source's visible view asks that source for an element, and if one is
 * returned a DragView is shown and then follows move events. On the up event the drop is resolved
 * in order: back onto the chosen source, onto the first non-full target hit, or as a failure, with
 * the view removed unless the notified party reports it handled it. When the source has a click
 * listener, a press held still long enough becomes a long click and a quick release also reports a
 * click.
 */
package pl.renvivo.drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class DragManager {
	float DragWindowX = 0;
	float DragWindowY = 0;
	int dragWindowHeight = 0;
	int dragWindowWidth = 0;
	/**
	 * Passed to each new DragView as the layout to draw in, unless the element or source names its
	 * own.
	 */
	private DragWindow dragWindow = null;
	/**
	 * Set once the current drag is resolved. If a handler keeps the DragView shown after that,
	 * isDraged stays true and every later event, including a down, is consumed without effect, so
	 * no new drag starts until the view is removed.
	 */
	private boolean dragEnded = false;

	/**
	 * Source hit by the last accepted down event; set in checkIfStartDrag and used by every later
	 * step of the drag.
	 */
	private DragSource choosenDragSource = null;

	private ArrayList<DragSource> dragSources = new ArrayList<DragSource>();
	private ArrayList<DragTarget> dragTargets = new ArrayList<DragTarget>();
	/**
	 * Touch point where the drag began, for the long-click movement check.
	 */
	private int dragingStartPosition[] = new int[2];

	/**
	 * Milliseconds and pixels: a release within CLICK_DELAY of the start is a click; staying
	 * within LONG_CLICK_MOVE_NOISE pixels for LONG_CLICK_DELAY is a long click.
	 */
	private final int CLICK_DELAY = 500;
	private final int LONG_CLICK_DELAY = 800;
	private final int LONG_CLICK_MOVE_NOISE = 20;
	private long startDragingTime = 0;

	private DragView dragView = null;

	private Context context = null;

	public DragManager(Context context) {
		this.context = context;
	}

	public void setWindowParameters(float DragWindowX, float DragWindowY,
			int dragWindowHeight, int dragWindowWidth, DragWindow dragWindow) {
		this.DragWindowX = DragWindowX;
		this.DragWindowY = DragWindowY;
		this.dragWindowHeight = dragWindowHeight;
		this.dragWindowWidth = dragWindowWidth;
		this.dragWindow = dragWindow;
	}

	/**
	 * Returns true whenever a drag view is shown, so the window keeps receiving the gesture; with
	 * no view shown, only a down on a source that yields an element is consumed.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		if (dragView != null && dragView.isDraged) {
			// Long click is tested on every event type, so a long press fires only when some event
			// arrives after 800 ms, such as a small move.
			if (checkIfLongClick(x, y)) {
				this.onLongClick();
				return true;
			} else {
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					if (!dragEnded)
						dragView.move(x, y);
					return true;
				} else {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						if (!dragEnded) {
							this.dragEnd(x, y);
							return true;
						}
					}
				}
			}
			return true;
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (checkIfStartDrag(x, y)) {
					return startDrag(x, y, choosenDragSource);
				}
			}
		}
		return false;
	}

	private boolean checkIsInContainer(DragContainer dragContainer, int x, int y) {
		View view = dragContainer.getView();
		if (view == null) {
			return false;
		}
		// Only the part that shows counts: a view scrolled out of its parent's clip is not hit.
		Rect rect = new Rect();
		return view.getGlobalVisibleRect(rect) && rect.contains(x, y);
	}

	/**
	 * Converts a point to the container view's own coordinates by subtracting the view's position
	 * in the window; a touch at (300, 400) on a view at (100, 150) gives (200, 250).
	 */
	private int[] changePositionToContainerPosition(DragContainer dragContainer,
			int x, int y) {
		View view = dragContainer.getView();
		int imageLocation[] = new int[2];
		view.getLocationInWindow(imageLocation);
		imageLocation[0] = x - imageLocation[0];
		imageLocation[1] = y - imageLocation[1];
		return imageLocation;
	}

	public void addDragSource(DragSource dragSource) {
		dragSources.add(dragSource);
	}

	public void removeDragSource(DragSource dragSource) {
		dragSources.remove(dragSource);
	}

	public void addDragTarget(DragTarget dragTarget) {
		dragTargets.add(dragTarget);
	}

	public void removeDragTarget(DragTarget dragTarget) {
		dragTargets.remove(dragTarget);
	}

	/**
	 * Picks the first non-empty source in registration order whose visible view contains the
	 * point, so with overlapping sources the earlier one wins; stores it in choosenDragSource as a
	 * side effect.
	 */
	private boolean checkIfStartDrag(float x, float y) {
		Iterator<DragSource> itr = dragSources.iterator();
		DragSource dragSource;

		while (itr.hasNext()) {
			dragSource = itr.next();
			if (!dragSource.isEmpty()
					&& checkIsInContainer(dragSource, (int) x, (int) y)) {
				choosenDragSource = dragSource;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first non-full target in registration order whose visible view contains the
	 * point, or null.
	 */
	private DragTarget checkIfDropOnTarget(float x, float y) {
		Iterator<DragTarget> itr = dragTargets.iterator();
		DragTarget dragTarget;

		while (itr.hasNext()) {
			dragTarget = itr.next();
			if (!dragTarget.isFull()
					&& this.checkIsInContainer(dragTarget, (int) x, (int) y))
				return dragTarget;
		}
		return null;
	}

	private boolean checkIfDropOnSource(float x, float y) {
		if (this.checkIsInContainer(choosenDragSource, (int) x, (int) y))
			return true;
		return false;
	}

	/**
	 * A null element from the source declines the drag and no view is created. Otherwise the view
	 * is shown at the touch point, the source is told which element is being dragged, the stage
	 * listener gets the new view, and click timing is armed.
	 */
	private boolean startDrag(int x, int y, DragSource dragSource) {
		boolean dragAccepted = false;
		int imageLocation[] = this.changePositionToContainerPosition(
				dragSource, x, y);
		int xRelative = imageLocation[0];
		int yRelative = imageLocation[1];
		DragElement dragElement = dragSource.dragFromSource(xRelative,
				yRelative);
		if (dragElement == null)
			return dragAccepted;
		this.dragEnded = false;
		dragView = new DragView(context, dragElement, x, y, dragWindow,
				dragSource);

		dragView.show(x, y);
		dragSource.chooseDragElementToDraging(dragElement);
		dragAccepted = true;

		if (dragSource.getSourceStageListener() != null)
			dragSource.getSourceStageListener().onDragViewCreated(dragView,
					dragSource);

		this.setLongClick(x, y);
		return dragAccepted;
	}

	/**
	 * Arms click and long-click timing only when the source has a click listener, recording the
	 * current time and start point.
	 */
	private void setLongClick(int x, int y) {
		if (choosenDragSource.getSourceClickListener() != null) {
			this.startDragingTime = System.currentTimeMillis();
			dragingStartPosition[0] = x;
			dragingStartPosition[1] = y;
		}
	}

	/**
	 * A drop on the source wins over any target overlapping it; the click check runs after the
	 * drop handlers, so a quick tap both drops back on the source and reports a click.
	 */
	private void dragEnd(int x, int y) {
		if (this.checkIfDropOnSource(x, y)) {
			this.onSourceDrop(x, y, choosenDragSource);
		} else {
			DragTarget dragTarget = this.checkIfDropOnTarget(x, y);
			if (dragTarget != null) {
				this.onDrop(dragTarget, x, y);
			} else {
				this.onFailDrop(choosenDragSource, x, y);
			}
		}
		dragEnded = true;
		if (this.checkIfClick())
			this.onClick();

	}

	/**
	 * The element's last container is set before the callbacks so both can read it. The target
	 * gets view-relative coordinates and the source window ones; the view is removed only if
	 * neither reports it handled the drop.
	 */
	private void onDrop(DragTarget dragTarget, int x, int y) {
		int imageLocation[] = this.changePositionToContainerPosition(
				dragTarget, x, y);
		int xRelative = imageLocation[0];
		int yRelative = imageLocation[1];
		DragElement dragElement = dragView.getDragElement();
		dragElement.lastContainer = dragTarget;
		boolean targetHandle = dragTarget.onDrop(xRelative, yRelative, dragView);
		boolean sourceHandle = choosenDragSource.onDragSuccess(x, y, dragTarget,
				dragView);
		if (!targetHandle && !sourceHandle) {
			dragView.remove();
		}
	}

	/**
	 * The source receives both its view-relative point and the raw point.
	 */
	private void onSourceDrop(int x, int y, DragSource dragSource) {
		int imageLocation[] = this.changePositionToContainerPosition(
				dragSource, x, y);
		int xRelative = imageLocation[0];
		int yRelative = imageLocation[1];
		boolean sourceHandle = choosenDragSource.onSourceDrop(xRelative,
				yRelative, dragView, x, y);

		if (!sourceHandle) {
			dragView.remove();
		}
	}

	/**
	 * Resets the element's last container to the source before reporting failure.
	 */
	private void onFailDrop(DragSource dragSource, int x, int y) {
		DragElement dragElement = dragView.getDragElement();
		dragElement.lastContainer = dragSource;
		boolean sourceHandle = dragSource.onDragFailure(x, y, dragView);
		if (!sourceHandle) {
			dragView.remove();
		}
	}

	/**
	 * Ends a drag that is shown and not yet resolved from outside the touch flow; otherwise does
	 * nothing.
	 */
	public void forceEndDragIfNeeded() {
		if (dragView != null && dragView.isDraged) {
			if (!this.dragEnded) {
				this.forceEndDrag();
			}
		}
	}

	/**
	 * Unlike the other endings, the view is removed regardless of what the source does in its
	 * callback.
	 */
	protected void forceEndDrag() {
		choosenDragSource.onDragForceEnd(dragView);
		dragView.remove();
		this.dragEnded = true;
	}

	/**
	 * Any move beyond 20 px from the start zeroes the start time, cancelling both long-click and
	 * click for the rest of the drag: from (0, 0), a move to (15, 15) is 21 px and cancels, while
	 * (12, 12) is 16 px and keeps timing.
	 */
	private boolean checkIfLongClick(int x, int y) {
		if (this.startDragingTime == 0)
			return false;

		if (!this.checkIfMoveInNoise(x, y, this.dragingStartPosition[0],
				this.dragingStartPosition[1])) {
			this.startDragingTime = 0;
			return false;
		}

		long delay = System.currentTimeMillis() - this.startDragingTime;
		if (delay >= this.LONG_CLICK_DELAY) {
			this.startDragingTime = 0;
			return true;
		}
		return false;
	}

	/**
	 * Consumes the timer: it is zeroed whether or not the release came within 500 ms.
	 */
	private boolean checkIfClick() {
		if (this.startDragingTime == 0)
			return false;

		long delay = System.currentTimeMillis() - this.startDragingTime;
		this.startDragingTime = 0;
		if (delay <= this.CLICK_DELAY)
			return true;

		return false;
	}

	private boolean checkIfMoveInNoise(int xNow, int yNow, int xStart,
			int yStart) {
		int distance = (int) Math.sqrt(Math.pow((xNow - xStart), 2)
				+ Math.pow((yNow - yStart), 2));
		if (distance <= this.LONG_CLICK_MOVE_NOISE) {
			return true;
		}
		return false;
	}

	/**
	 * Without a click listener the drag is force-ended; with one, the view stays only if the
	 * listener handles the long click. Either way the drag is marked resolved, so the later up
	 * event does not drop.
	 */
	private void onLongClick() {

		if (choosenDragSource.getSourceClickListener() != null) {
			boolean handle = choosenDragSource.getSourceClickListener()
					.onSourceDragViewLongClick(dragView, choosenDragSource);
			if (!handle)
				dragView.remove();
		} else {
			this.forceEndDrag();
		}
		dragEnded = true;
	}

	private void onClick() {

		if (choosenDragSource.getSourceClickListener() != null) {
			choosenDragSource.getSourceClickListener().onSourceDragViewClick(
					dragView, choosenDragSource);
		}
	}
}
