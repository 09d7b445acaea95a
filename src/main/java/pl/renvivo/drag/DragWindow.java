/*
 * AbsoluteLayout that hosts drag views and passes every touch event to its DragManager. On the
 * first touch it reports its window position, size and itself to the manager, which is how the
 * manager learns the default layout for drag views. A manager must be set before any touch
 * arrives, and these values are captured only once.
 */
package pl.renvivo.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

public class DragWindow extends AbsoluteLayout {
	private DragManager dragManager = null;
	boolean initialized = false;

	public DragWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragWindow(Context context) {
		super(context);
	}

	public DragManager getDragManager() {
		return dragManager;
	}

	public void setDragManager(DragManager dragManager) {
		this.dragManager = dragManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!initialized) {
			this.initialize();
			initialized = true;
		}
		return dragManager.onTouchEvent(ev);
	}

	private void initialize() {
		int location[] = new int[2];
		this.getLocationInWindow(location);
		float dx = location[0];
		float dy = location[1];
		dragManager.setWindowParameters(dx, dy, this.getHeight(), this.getWidth(), this);
	}
}
