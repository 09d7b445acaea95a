/*
 * Runs one drag at a time for the fruit game. DragLayer passes touches here, and
 * onInterceptTouchEvent records where the finger went down. A source then calls startDrag or
 * startDragOut, which builds a DragView from a bitmap. From then on onTouchEvent moves that view
 * and tells the targets under the finger about entering, hovering and leaving. On lift, drop asks
 * the target under the finger to accept, tells the source the result, hands a refused object back
 * through onDropBack and tells the listener about freed and full blenders.
 */
package pl.quanenex.kubus1.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Prowadzi przeciąganie owoców: podnosi owoc w {@link DragView}, który idzie za palcem, i upuszcza
 * go na {@link DropTarget}, który go przyjmie; inaczej owoc wraca na swoje miejsce.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	/** Skala owocu podniesionego z półki. */
	private static final float DRAG_RESIZE = 1.2f;

	/**
	 * Słuchacz zapełnienia blendera.
	 */
	public interface OccupationListener {
		void onAllOccupied();

		void onSlotEmpty();
	}

	private final Context mContext;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private DragLayer mDragLayer;
	private OccupationListener mOccupyListener;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN; startDrag shows the drag view there and
	 * derives its registration point from them, so a drag must begin after a down event has passed
	 * through onInterceptTouchEvent.
	 */
	private float mMotionDownX;
	private float mMotionDownY;
	private boolean mDragging = false;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	/**
	 * Target the finger was over at the previous move; comparing it with the new one decides
	 * between exit/enter and over, and it is reset to null at each start.
	 */
	private DropTarget mLastDropTarget;

	public DragController(Context context) {
		mContext = context;
	}

	/**
	 * @param layer warstwa, w której oknie pokazywany jest przeciągany owoc
	 */
	public void setDragListener(DragLayer layer) {
		mDragLayer = layer;
	}

	public void setOccupyListener(OccupationListener listener) {
		mOccupyListener = listener;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	/**
	 * Podnosi cały widok v, jeśli źródło na to pozwala.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// A view that is not yet laid out has no size, and Bitmap.createBitmap rejects a zero
		// dimension, so no drag is started then.
		if (!source.allowDrag() || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// The registration point is the finger's offset inside the view: a view at screen x 100
		// touched at x 130 gives 30, so the picture keeps its place under the finger.
		startDrag(bitmap, (int) mMotionDownX - loc[0], (int) mMotionDownY - loc[1], source, dragInfo);
		bitmap.recycle();
	}

	/**
	 * Wyjmuje z blendera owoc leżący w punkcie (x, y) widoku blendera.
	 */
	public void startDragOut(FruitMultiTarget target, int x, int y, int dragAction) {
		Bitmap bitmap = target.getBitmapByCoords(x, y);
		if (bitmap == null) {
			return;
		}
		target.invalidate();
		// A fruit taken out of the blender is held by its centre and carries no drag info.
		startDrag(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, target, null);
		bitmap.recycle();
	}

	private void startDrag(Bitmap bitmap, int registrationX, int registrationY,
			DragSource source, Object dragInfo) {
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragView = new DragView(mContext, bitmap, registrationX, registrationY, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), DRAG_RESIZE);
		// Shown at the down position in the drag layer's window, so setDragListener must have been
		// called before any drag.
		mDragView.show(mDragLayer.getWindowToken(), (int) mMotionDownX, (int) mMotionDownY);
		mLastDropTarget = null;
		mDragging = true;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMotionDownX = ev.getRawX();
			mMotionDownY = ev.getRawY();
		}
		// Once a drag runs, every later event of the gesture is intercepted and goes to
		// onTouchEvent.
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		final int x = (int) ev.getRawX();
		final int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.move(x, y);
			DropTarget target = findDropTarget(x, y);
			// On a change of target the old one gets onDragExit before the new one gets
			// onDragEnter; staying over the same target sends onDragOver.
			if (target != mLastDropTarget) {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
				}
				if (target != null) {
					target.onDragEnter(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
				}
				mLastDropTarget = target;
			} else if (target != null) {
				target.onDragOver(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
			}
			break;
		case MotionEvent.ACTION_UP:
			drop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops at a point far off screen, where no shown target lies, so
			// the object is refused and goes back to its source.
			drop(Integer.MIN_VALUE, Integer.MIN_VALUE);
			break;
		}
		return true;
	}

	private void drop(int x, int y) {
		DropTarget target = findDropTarget(x, y);
		boolean accepted = target != null
				&& target.acceptDrop(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
		if (accepted) {
			target.onDrop(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
		}
		// Drop targets are views, so an accepted target is handed over as a View.
		mDragSource.onDropCompleted(accepted ? (View) target : null, accepted);
		if (!accepted && mDragSource instanceof DropTarget) {
			((DropTarget) mDragSource).onDropBack(mDragSource, new int[] { x, y }, this);
		}
		mDragView.remove();
		mDragging = false;
		// A fruit accepted elsewhere after leaving a blender frees a place in that blender.
		if (accepted && mDragSource instanceof FruitMultiTarget && mOccupyListener != null) {
			mOccupyListener.onSlotEmpty();
		}
		tellIfAllOccupied();
		mDragView = null;
		mDragSource = null;
		mDragInfo = null;
	}

	private void tellIfAllOccupied() {
		for (DropTarget target : mDropTargets) {
			// Per DropTarget.empty, a blender that is not empty has no room left; each such
			// blender causes one onAllOccupied call, and this runs after every drop.
			if (target instanceof FruitMultiTarget && !target.empty() && mOccupyListener != null) {
				mOccupyListener.onAllOccupied();
			}
		}
	}

	private DropTarget findDropTarget(int x, int y) {
		int[] loc = new int[2];
		// Searched from the last added target back, so where views overlap the later one wins;
		// hidden views are skipped, and the right and bottom edges are outside the bounds.
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			View view = (View) mDropTargets.get(i);
			if (view.isShown()) {
				view.getLocationOnScreen(loc);
				if (x >= loc[0] && x < loc[0] + view.getWidth() && y >= loc[1]
						&& y < loc[1] + view.getHeight()) {
					return mDropTargets.get(i);
				}
			}
		}
		return null;
	}
}
