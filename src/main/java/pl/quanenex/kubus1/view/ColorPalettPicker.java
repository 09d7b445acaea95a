/*
 * Lets the user pick a color by touching a palette image. Each down or move event inside the view
 * samples the pixel under the finger from the displayed bitmap, after scaling view coordinates to
 * bitmap coordinates. It hands that color, with its alpha replaced, to the registered
 * OnColorChangeListener along with the SRC_ATOP blend mode. The drawable must be a BitmapDrawable,
 * and the listener must be set before the first touch.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPalettPicker extends ImageView implements View.OnTouchListener {

	/**
	 * Static, so the switch from START to INITIALIZED happens once for every instance in the
	 * process, not once per view.
	 */
	private static int drawState = 0;
	private final static int START = 0;
	private final static int INITIALIZED = 1;
	private int widthOfView;
	private int lastColor;

	
	public ColorPalettPicker(Context context) {
		super(context);
		setUp();
	}

	public ColorPalettPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	public ColorPalettPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only down and move are consumed (true is returned). Consuming the down is what keeps the
		// following move events coming to this listener; other actions return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A drag can leave the view, so coordinates outside it are dropped before they can
			// index past the bitmap's edges.
			if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
				changeColor(x, y);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX();
			y = (int) event.getY();

			if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
				changeColor(x, y);
			}

			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawState == START) {
			widthOfView = this.getMeasuredWidth();
			drawState = INITIALIZED;	
		}
	}

	private void setUp() {
		setOnTouchListener(this);
	}
	
	public interface OnColorChangeListener {
		public void colorChanged(int color, PorterDuff.Mode porterDuffMode);
	}
	
	private OnColorChangeListener colorChangeListener;

	public void setOnColorChangeListener(OnColorChangeListener colorChangeListener) {
		this.colorChangeListener = colorChangeListener;
	}

	private void changeColor(int x, int y) {
		
		Log.d("On Change color", "color:"+lastColor);
		
		Drawable d1 = getDrawable();
		Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
		// Scales x and y from view to bitmap coordinates, as the palette is stretched over the view.
		float xFactor = (float) bitmap.getWidth() / (float) getWidth();
		float yFactor = (float) bitmap.getHeight() / (float) getHeight();
		int color = bitmap.getPixel((int) (x * xFactor), (int) (y * yFactor));
		// Fully transparent pixels (value 0) are skipped, so touching an empty area of the palette
		// keeps the previous color.
		if (color != 0) {
		// Keeps the RGB but forces alpha to 100 of 255 (about 39%). For example, pixel 0xFF336699
		// becomes argb(100, 0x33, 0x66, 0x99).
		lastColor = Color.argb(100, Color.red(color),Color.green(color),Color.blue(color));
		colorChangeListener.colorChanged(lastColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

}
