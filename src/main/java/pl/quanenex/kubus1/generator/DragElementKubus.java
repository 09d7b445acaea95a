package pl.quanenex.kubus1.generator;

import android.graphics.PorterDuff;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragView;

/**
 * Label sticker carried by a drag: it may take a palette colour, or be a strip that changes the
 * label background instead of being placed.
 */
public class DragElementKubus extends DragElement {

	public boolean changingColor = false;
	private boolean background = false;
	private int backgroundIdentifier = 0;
	/** Colour the sticker was tinted with; 0 when it has none. */
	private int color = 0;

	public DragElementKubus(DragSource dragSource) {
		super(dragSource);
	}

	public void setIsBackground(boolean isBackground) {
		background = isBackground;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackgroundIdentifier(int identifier) {
		backgroundIdentifier = identifier;
	}

	public int getBackgroundIdentifier() {
		return backgroundIdentifier;
	}

	public void setColorFilter(int color) {
		this.color = color;
	}

	@Override
	protected void changeDragView(DragView dragView) {
		// 0 means no tint, so a colour value of exactly 0 is never applied.
		if (color != 0) {
			// SRC_ATOP keeps the sticker's own alpha, so only its opaque pixels take the colour.
			dragView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}
}
