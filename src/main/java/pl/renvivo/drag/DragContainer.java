/*
 * Shared contract for drag sources and targets: the view that is hit-tested, plus empty and full
 * checks.
 */
package pl.renvivo.drag;

import android.view.View;

public interface DragContainer {
	View getView();

	boolean isEmpty();

	boolean isFull();

	void setOccupyListener(OccupyListener occupyListener);

	OccupyListener getOccupyListener();
}
