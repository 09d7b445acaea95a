package pl.renvivo.drag;

/**
 * Told by the drag manager when a drag view has been made for an element taken out of a source.
 */
public interface SourceStageListener {
	void onDragViewCreated(DragView dragView, DragSource dragSource);
}
