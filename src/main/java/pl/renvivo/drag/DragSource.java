/*
 * Container that items are dragged out of. DragManager asks it for an element on a down event,
 * then reports how the drag ended: success on a target, a drop back onto itself, failure or a
 * forced end. The boolean callbacks return true when they have dealt with the DragView themselves;
 * false makes the manager remove it.
 */
package pl.renvivo.drag;

import android.view.ViewGroup;

public interface DragSource extends DragContainer {

	DragElement dragFromSource(float x, float y);

	void setSourceStageListener(SourceStageListener sourceStageLister);

	SourceStageListener getSourceStageListener();

	void setSourceClickListener(SourceClickListener sourceClickListener);

	SourceClickListener getSourceClickListener();

	void removeDragElement(DragElement dragElement);

	void chooseDragElementToDraging(DragElement dragElement);

	boolean onDragSuccess(int x, int y, DragTarget dragTarget, DragView dragView);

	boolean onDragFailure(int x, int y, DragView dragView);

	boolean onSourceDrop(int xRelative, int yRelative, DragView dragView, int x, int y);

	void onDragForceEnd(DragView dragView);

	ViewGroup getDragingLayout();

	void setDragingLayout(ViewGroup dragingLayout);
}
