/*
 * Animates a machine picture filling with colour by stacking back, mask and front images, with the
 * visible part of the recoloured mask reaching a little higher on each draw and a darker oval
 * marking the fill edge. The first draw after INITIALIZE scales the three images to the view and
 * recolours the mask's black pixels with the colour from setColor, so setColor must come before
 * that draw. Each onDraw then lowers procentage, and paintMaskOnCanvas turns it into the mask's
 * top edge and the oval's position.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import pl.quanenex.kubus1.R;

public class BlendAnimationView extends AnimationView {
	private static final int INITIALIZE = 0; 
	/**
	 * Static, so every BlendAnimationView shares this state; INITIALIZE makes the next onDraw
	 * rebuild the bitmaps and paints.
	 */
	private static int ACTION = 0;		
	private Rect RectForMask; 	
	private Rect RectForMaskDesc;
	private Rect mainRectOfAllView;	
	private Rect mainRectOfAllViewDesc;

	private int widthOfView;	
	private int heightOfView;
	private int colorMask;

	private Paint paint; 
	private Paint paint2;	
	
	private Bitmap front; 
	private Bitmap back;  
	private Bitmap mask;	
	/**
	 * Fraction of the view height where the mask's top edge sits. Each frame lowers it by 0.1% of
	 * its own value, and initialization does not reset it.
	 */
	private double procentageInitial = 0.8; 
	private double procentage = procentageInitial;
	private int heightOfMask;	
	/**
	 * First and last matching column found by checkRow, or -1 when there is no match; checkRow
	 * sets both back to -1 before returning.
	 */
	private int poczatek = -1;	
	private int koniec = -1;
	
	public BlendAnimationView(Context context) {
		super(context);
	}
	
	public BlendAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ACTION = INITIALIZE;
		poczatek = -1;
		koniec = -1;		
	}

	public BlendAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	
	}
	
	public void setColor(int color){
		colorMask = color;
	}
	
	public void setOnFinishListener(FinishAnimationListener listener){
		finishAnimationListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// This runs once per initialization and must come before any drawing, since the bitmaps
		// and paints are null until initLayoutParams creates them.
		if (ACTION == INITIALIZE) {
			initLayoutParams(canvas);
			ACTION=1;
			paintMask(colorMask, widthOfView, heightOfView);
		}
		try {
			canvas.drawBitmap(back, mainRectOfAllView,mainRectOfAllViewDesc, paint);
			paintMaskOnCanvas(canvas);
			canvas.drawBitmap(front, mainRectOfAllView,mainRectOfAllViewDesc, paint);
		} catch (Exception e) {
			// Any failure while drawing sends the view back to INITIALIZE, so the next onDraw
			// reloads everything.
			ACTION = INITIALIZE;	
		}

	}
	public void paintMaskOnCanvas(Canvas canvas) {	
		// Order matters here: the top edge moves first, then that row is scanned for the oval's
		// ends, and only then are the mask and the oval drawn between back and front.
		drawMaskInPercent(procentage);
		int[] row = checkRow(colorMask,heightOfMask,widthOfView);
		canvas.drawBitmap(mask, RectForMask, RectForMaskDesc, paint);
		canvas.drawOval(CreateOvalOnMask(row), paint2);
	}

	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
	
	public Bitmap scaleBitmapFalse(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}
	
	public void initLayoutParams(Canvas canvas){	
		widthOfView = getMeasuredWidth();
		heightOfView = getMeasuredHeight();
		back = scaleBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.maszyna_back), widthOfView,
				heightOfView);
		mask = scaleBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.maszyna_maska), widthOfView, heightOfView);
		front = scaleBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.maszyna_front),
				widthOfView, heightOfView);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint2 = new Paint();
		// The oval takes the mask colour at 80% brightness, using colorMask as it was at
		// initialization.
		paint2.setColor(getDarkerColor(colorMask,0.8f));
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setDither(true);
		mainRectOfAllView = new Rect(0, 0, widthOfView, heightOfView);
		mainRectOfAllViewDesc = new Rect(mainRectOfAllView);
		RectForMask = new Rect(0, 0, widthOfView, heightOfView);
		RectForMaskDesc = new Rect(RectForMask);
	}

	/**
	 * Methods used to pick correct colors to circle and mask on the machine.
	 * @param baseColor base color used to select colors from parms. 
	 * @param factor multiplier applied to the HSV value (brightness) of baseColor.
	 * @return the darker color
	 */
	public static int getDarkerColor(int baseColor, float factor) {		
		float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		// For example, factor 0.8 turns a brightness of 1.0 into 0.8 and leaves hue and saturation
		// unchanged.
		hsv[2] *= factor;
		return Color.HSVToColor(hsv);
	}
	
	public static int getLithenColor(int baseColor, float factor) {		
		float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		// Unlike getDarkerColor, the factor is subtracted rather than multiplied, so 0.3 turns a
		// brightness of 0.9 into 0.6.
		hsv[2] -= factor;
		return Color.HSVToColor(hsv);
	}
	
	public RectF CreateOvalOnMask(int[] pozycja) {
		int constant = 15;
		// The oval spans from two pixels right of the first matching column to the last matching
		// column, and 15 pixels above and below the mask's top row.
		RectF oval = new RectF(pozycja[0]+2, heightOfMask - constant,pozycja[1],
		                heightOfMask + constant);
		return  oval;		
	}	
	
	public void paintMask(int color, int width, int height) {	
			for (int i = 0; i < height; i++) { 
				PaintRowBitmap(i, width,  color);		
			}
	}

	public void drawMaskInPercent(double percent) {	
		// The caller passes procentage itself, so this multiplies it by 0.999. For example, 0.8
		// becomes 0.7992, and in a 1000-pixel view the top edge moves from row 800 to row 799.
		procentage -= 0.001 * percent; 
		heightOfMask = (int) (heightOfView * procentage);
		RectForMask = new Rect(0, heightOfMask, widthOfView, heightOfView);
		RectForMaskDesc = new Rect(RectForMask); 
	}

	// Recolors the black pixels of the given mask row with col, keeping their alpha
	public void PaintRowBitmap( int y, int sz, int col) { 
		for (int i = 0; i < sz; i++) {
			int kolor = mask.getPixel(i, y);
			int red = Color.red(kolor);
			int blue = Color.blue(kolor);
			int green = Color.green(kolor);
			int alpha = Color.alpha(kolor);
			// A colour value of 0 is fully transparent and is skipped, so only visible black
			// pixels are replaced.
			if (kolor != 0 && red == 0 && blue == 0 && green == 0) {
				int c = android.graphics.Color.argb(alpha,
						android.graphics.Color.red(col),
						android.graphics.Color.green(col),
						android.graphics.Color.blue(col));
				mask.setPixel(i, y, c);
			}
		}
		
	}
	

	public int[] checkRow(int skan, int y, int sz) { 
		for (int i = 0; i < sz; i++) {
			int kolor = mask.getPixel(i, y);
			int red = Color.red(kolor);
			int blue = Color.blue(kolor);
			int green = Color.green(kolor);
			// A pixel matches when its RGB equals skan's, whatever its alpha; after paintMask
			// these are the recoloured mask pixels. If the row has only one match, koniec stays
			// -1.
			if (kolor != 0 && red == Color.red(skan)
					&& blue == Color.blue(skan) && green == Color.green(skan)) {
				if (poczatek == -1) {
					poczatek = i;
				} else {
					koniec = i;			
				}
			}
		}
		int[] res = { poczatek, koniec };
		poczatek = -1;
		koniec = -1;
		return res;
	}
}
