package pl.quanenex.kubus1.dragdrop;

import android.graphics.Rect;

/**
 * Widok, na który można upuszczać obiekty przenoszone przez {@link DragController}.
 */
public interface DropTarget {

	/**
	 * DragController passes raw screen coordinates as x and y, and always 0 for both offsets.
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * @return true when the dragged object may be dropped here
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * FruitSource returns null here, giving no location.
	 */
	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle);

	/**
	 * @return true while the target still has room for an object
	 */
	boolean empty();

	/**
	 * Called on the source when the object it gave went nowhere and comes back.
	 */
	void onDropBack(DragSource source, int[] coordinates, DragController dragController);
}
