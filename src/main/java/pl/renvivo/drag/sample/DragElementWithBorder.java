/*
 * A drag element that draws a white dashed frame around the dragged image and hides it while the
 * drag view animates; the two animation callbacks flip the flag that drawBorder checks.
 */
package pl.renvivo.drag.sample;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragView;

public class DragElementWithBorder extends DragElement {
	
	protected boolean shouldDrawingBorder=true;   // MUST be - dragView will render onAnimationEnd !!!
	
	public DragElementWithBorder(DragSource dragSource) {
		super(dragSource);
	}
	
	@Override
	public void drawOnDragingView(Canvas canvas, int contentWidth,int contentHeight) {
		// The frame spans the whole content with 5-pixel dashes, gaps and stroke; for 100x60
		// content it runs from 0,0 to 100,60.
		drawBorder(0xffffffff, 5, 5, new Rect(0, 0, contentWidth, contentHeight), canvas);
	}
	
	private void drawBorder(int color,int lineSpace,int lineThickness,Rect rect,Canvas canvas){
			
		if (!shouldDrawingBorder) return;
		
		Paint rectPaint = new Paint();
		rectPaint.setColor(color);
		rectPaint.setPathEffect(new DashPathEffect(new float[] {lineSpace, lineSpace}, 0) );
		rectPaint.setStrokeWidth(lineThickness);
		rectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, rectPaint);
		// top edge is drawn once more on its own
		canvas.drawLine(rect.left, rect.top, rect.right, rect.top, rectPaint);
	}
	
	@Override
	public void onDragViewAnimationStarted(DragView dragView) {
		// Invalidate so the drag view redraws without the frame at once; the end callback does not
		// invalidate, so the frame returns on the next redraw.
		shouldDrawingBorder= false;
		dragView.invalidate();
	}
	
	@Override
	public void onDragViewAnimationEnded(DragView dragView) {
		shouldDrawingBorder= true;
	}

}
