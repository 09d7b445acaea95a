/*
 * Image view for one shelf slot that is both a drag source and a drop target. A successful drag
 * out sets taken, which fades the slot to 0.3 alpha and blocks further drags. When its fruit comes
 * back from the blender and is accepted, onDrop clears taken and restores full alpha.
 */
package pl.quanenex.kubus1.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Miejsce owocu na półce: owoc przeniesiony do blendera zostawia je wyblakłe, a owoc wyjęty z
 * blendera może do niego wrócić.
 */
public class FruitSource extends ImageView implements DragSource, DropTarget {

	private static final float TAKEN_ALPHA = 0.3f;

	private DragController mDragController;
	/**
	 * Compared with the source identifier of a returning fruit; both identifier setters write this
	 * one field, which is -1 until set.
	 */
	private int identifier = -1;
	/** True while this slot's fruit is in the blender. */
	private boolean taken = false;

	public FruitSource(Context context) {
		super(context);
	}

	public FruitSource(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setTaken(boolean taken) {
		this.taken = taken;
		setAlpha(taken ? TAKEN_ALPHA : 1f);
	}

	@Override
	public boolean allowDrag() {
		return !taken;
	}

	/**
	 * Called by DragController after a drag from this slot; whichever target accepted, the slot
	 * counts as taken.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success) {
			setTaken(true);
		}
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	@Override
	public int getIdentifier() {
		return identifier;
	}

	@Override
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	@Override
	public void setSourceIdentifier(int srcIdentifier) {
		identifier = srcIdentifier;
	}

	@Override
	public int getSourceIdentifier() {
		return identifier;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// The fruit has returned, so the slot is full again and may be dragged.
		setTaken(false);
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	/**
	 * Only this slot's own fruit, coming back from the blender, is taken.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// The slot must be waiting for its fruit, the drag must not come from this slot, and the
		// dragging source must report this slot's identifier; for example, a taken slot with
		// identifier 4 accepts only a source that reports 4.
		return taken && source != this && source.getSourceIdentifier() == identifier;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public boolean empty() {
		return taken;
	}

	@Override
	public void onDropBack(DragSource source, int[] coordinates, DragController dragController) {
	}
}
