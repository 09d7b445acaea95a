/*
 * Callbacks for taps and long presses on a source's dragged view.
 */
package pl.renvivo.drag;

public interface SourceClickListener {

	boolean onSourceDragViewLongClick(DragView dragView, DragSource dragSource);
	boolean onSourceDragViewClick(DragView dragView, DragSource dragSource);
}
