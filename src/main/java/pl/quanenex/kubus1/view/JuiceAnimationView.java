/*
 * Animates a falling strip of juice. On its first draw it loads the mask and shadow bitmaps,
 * scales their width to 5.5% of the view's width, tints the mask with colorMask and the shadow
 * with a darkened gray, and places the strip mostly above the top edge. Each onDraw paints both
 * bitmaps at yPosition_sok, and NextFrame moves that offset down by juiceMove pixels. Once the
 * offset reaches the view's height, NextFrame reports Bottle.LiquidAnimation to
 * finishAnimationListener. drawState, sok_mask and yPosition_sok are static, so all instances
 * share them.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Bottle;

/**
 * Klasa odpowiedzialna za ukazywanie animacji ruchu soku.
 */

public class JuiceAnimationView extends AnimationView {

	private int heightOfView;
	private static int drawState = 0;
	private final static int INITIALIZE = 0;
	private static Bitmap sok_mask;
	private static int yPosition_sok = 0;

	private int sokwidth;

	private int colorMask;
	private Paint paint;

	private int midlepointX;

	private Bitmap sok_cien;
	private int juiceMove = 20;

	public JuiceAnimationView(Context context) {
		super(context);
	}

	public JuiceAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JuiceAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFinishListener(FinishAnimationListener finish) {

		finishAnimationListener = finish;

	}

	/**
	 * Tinting happens only during initialization, so a new color shows only after the first draw
	 * or after resetAnimation.
	 */
	public void setColorMask(int colorMask) {
		this.colorMask = colorMask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawState == INITIALIZE) {
			initLayoutParams(canvas);
			drawState = 1;
		}

		// Any exception while drawing, such as bitmaps that are not yet built, sets drawState back
		// to INITIALIZE, so the next onDraw rebuilds everything.
		try {
			// The juice strip is drawn a little left of centre (0.970 of the midpoint) and moves
			// down the y axis; yPosition_sok holds that vertical offset.
			canvas.drawBitmap(sok_mask, (int) (midlepointX * 0.970) - sokwidth
					/ 2, yPosition_sok, paint);
			canvas.drawBitmap(sok_cien,
					(int) (midlepointX * 0.970) - sokwidth / 2, yPosition_sok,
					paint);

		} catch (Exception r) {

			drawState = 0;
		}

	}

	private void initLayoutParams(Canvas canvas) {

		int widthOfView = this.getMeasuredWidth();
		heightOfView = this.getMeasuredHeight();
		midlepointX = widthOfView / 2;

		// For example, a view 1000 px wide gives a strip 55 px wide.
		int newWidth = (int) (widthOfView * 0.055);

		sok_mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.sok_maska);

		sok_cien = BitmapFactory.decodeResource(getResources(),
				R.drawable.sok_cien);

		// Only the width is scaled; the decoded height is kept.
		sok_mask = Bitmap.createScaledBitmap(sok_mask, newWidth,
				sok_mask.getHeight(), true);

		sok_cien = Bitmap.createScaledBitmap(sok_cien, newWidth,
				sok_mask.getHeight(), true);

		sok_mask = paintMask(sok_mask, colorMask, sok_mask.getWidth(),
				sok_mask.getHeight(), false);

		// The shadow takes its shape from the tinted mask, its alpha from the shadow pixels, and
		// its color from a darkened gray.
		sok_cien = paintMask(sok_mask, sok_cien,
				BlendAnimationView.getDarkerColor(Color.DKGRAY, 1.5f),
				sok_mask.getWidth(), sok_mask.getHeight(), false);

		sokwidth = sok_mask.getWidth();
		// For example, a strip 400 px tall starts at y = -350, so only its bottom 50 px are
		// visible.
		yPosition_sok = -sok_mask.getHeight() + 50;

	}
	
	
	/**
	 * Builds a new bitmap in which each non-zero source pixel is painted with color, taking its
	 * alpha from the same pixel of cien. Zero pixels stay transparent, and cien must be at least w
	 * by h.
	 */
	public Bitmap paintMask(Bitmap source,Bitmap cien,int color, int w, int h,
			boolean print) {

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int pix = source.getPixel(x, y);
				int pixcien = cien.getPixel(x, y);
				int r = Color.red(pix);
				int b = Color.blue(pix);
				int g = Color.green(pix);
				int a = Color.alpha(pixcien);
				if (print)
					Log.d("Sprawdzam pixel y:" + y + " x:" + x, "pix:" + pix
							+ " +r:" + r + " +b:" + b + " g:" + g + " a:" + a);
				if (pix != 0) {

					int newcolor = Color.argb(a, Color.red(color),
							Color.green(color), Color.blue(color));

					bmp.setPixel(x, y, newcolor);

				}
			}
		}
		return bmp;

	}
	

	/**
	 * Same as the overload above, but the alpha comes from the source pixel itself, so the shape's
	 * soft edges are kept while the color changes.
	 */
	public static Bitmap paintMask(Bitmap source, int color, int w, int h,
			boolean print) {

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int pix = source.getPixel(x, y);
				int r = Color.red(pix);
				int b = Color.blue(pix);
				int g = Color.green(pix);
				int a = Color.alpha(pix);
				if (print)
					Log.d("Sprawdzam pixel y:" + y + " x:" + x, "pix:" + pix
							+ " +r:" + r + " +b:" + b + " g:" + g + " a:" + a);
				if (pix != 0) {

					int newcolor = Color.argb(a, Color.red(color),
							Color.green(color), Color.blue(color));

					bmp.setPixel(x, y, newcolor);

				}
			}
		}
		return bmp;

	}

	/**
	 * The next onDraw then reloads and re-tints the bitmaps and moves the strip back to its
	 * starting offset.
	 */
	public void resetAnimation() {

		drawState = 0;

	}

	/**
	 * Ustawia predkosc ruchu soku.
	 * 
	 * @param speedInPixelPerFrame
	 *            jest to skok w pixelach podczas kazdej kolejnej animacji
	 */

	public void adujstMovingSpeed(int speedInPixelPerFrame) {
		juiceMove = speedInPixelPerFrame;
	}

	/**
	 * Only the offset changes here; nothing calls invalidate. Once yPosition_sok reaches
	 * heightOfView, every further call reports the finish again.
	 */
	public void NextFrame() {

		if (yPosition_sok < heightOfView)
			yPosition_sok += juiceMove;
		else {
			finishAnimationListener.onAnimationFinish(Bottle.LiquidAnimation);
		}

	}
}
