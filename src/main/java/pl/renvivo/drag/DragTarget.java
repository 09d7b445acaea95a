/*
 * Container that accepts drops at points relative to its own view.
 */
package pl.renvivo.drag;

public interface DragTarget extends DragContainer {

	boolean onDrop(int xRelative, int yRelative, DragView dragView);

	void addDragElement(DragElement dragElement);

}
