/*
 * An image view that can draw a white dashed rectangle over a vertical band of itself, and can
 * recolour its bitmap. Border enable and disable calls set a flag and request a redraw; onDraw
 * reads the flag and the band fractions, then draws the border before the image. The recolour path
 * replaces the displayed drawable with a tinted copy. The remaining flags and the last colour are
 * only stored and returned.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewWithBorder extends ImageView {

    protected boolean shouldDrawingBorder = false;
    protected boolean colorEnable = true;
    protected int lastColorUsed = 0;

    protected boolean changingColor = true;
    private Canvas drawCanvas;
    private int yStarting =0,yEnding = 0;
    /**
     * Fractions of the view height; zero means unset, so the band edge falls back to the top (0)
     * or bottom (full height).
     */
    private float yEndingProcent = 0,yStartingProcent = 0;

    public ViewWithBorder(Context context) {
        super(context);

    }

    public ViewWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewWithBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean canChangeColor() {
        return changingColor;
    }

    public void setChangingColor(boolean b) {
        changingColor = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCanvas = canvas;

        if (shouldDrawingBorder) {
            yEnding = getHeight();
            yStarting = 0;

            // Height 200 with start 0.25 and end 0 gives a band from 50 to 200.
            if (yEndingProcent == 0 && yStartingProcent ==0) {

                drawOnDragingView();

            } else {
                if (yEndingProcent != 0)
                    yEnding = (int) (getHeight() * yEndingProcent);

                if (yStartingProcent !=0)
                    yStarting = (int) (getHeight() * yStartingProcent);

                drawOnDragingView();
            }
        }
        // The border is drawn before the image, so opaque image pixels cover it.
        super.onDraw(drawCanvas);
    }

    /**
     * Uses the canvas saved by onDraw, so it relies on onDraw having run.
     */
    public void drawOnDragingView() {

        drawBorder(Color.WHITE, 5, 3, new Rect(0, yStarting, getWidth(), yEnding));

    }



    private void drawBorder(int color, int lineSpace, int lineThickness, Rect r) {
        Paint paint = new Paint();
        paint.setColor(color);
        // Dash and gap are both lineSpace pixels long.
        paint.setPathEffect(new DashPathEffect(new float[]{lineSpace, lineSpace}, 0));
        paint.setStrokeWidth(lineThickness);
        paint.setStyle(Paint.Style.STROKE);


        drawCanvas.drawRect(r, paint);

        drawCanvas.drawLine(r.left, r.top, r.right, r.top, paint);


    }

    public void adjustColor(int newColor) {

        // Assumes the drawable is a BitmapDrawable; another drawable type makes the cast throw.
        BitmapDrawable bitDraw = (BitmapDrawable) getDrawable();
        Bitmap bitmap = bitDraw.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bitmap.getPixel(x, y);
                // Only a pixel equal to 0 is skipped; every other pixel keeps its own alpha and
                // takes newColor's RGB, so 0x80FF0000 with blue becomes 0x800000FF.
                if (color != 0) {
                    {

                        int toColor = Color.argb(Color.alpha(color), Color.red(newColor), Color.green(newColor), Color.blue(newColor));
                        bitmap.setPixel(x, y, toColor);
                    }
                }
            }
        }

        setImageBitmap(bitmap);
    }

    /**
     * These setters do not invalidate, so the new band shows on the next redraw.
     */
    public void setStartingBorderProcentOfView(float y){
        yStartingProcent = y;
    }

    public void setEndingBorderProcentOfView(float y){
        yEndingProcent = y;
    }

    public void setBorderDisable() {
        shouldDrawingBorder = false;
        invalidate();
    }

    public void setBorderEnable() {
        shouldDrawingBorder = true;

        invalidate();
    }

    public void setColorEnable() {
        colorEnable = true;
    }

    public void setLastColorUsed(int color) {
        lastColorUsed = color;
    }

    public int getLastColorUsed() {
        return lastColorUsed;
    }
}
