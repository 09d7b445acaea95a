/*
 * Shows a bottle that fills with coloured liquid in bands from the bottom, with the chosen fruits
 * drawn over it. The first onDraw after INITIALIZE loads the bottle, its mask and the fruit images
 * and stretches each to its target size through fitImageNoMargin. Each call to nextFrameOfAddFluid
 * then paints one band of a blank layer in the colour from setMaskColor, and the change shows on
 * the next draw.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Bottle;
import pl.quanenex.kubus1.dragdrop.Fruits;

public class BottleView extends AnimationView {
	private static final int READY = 1;
	private static final int INITIALIZE = 0;
	/**
	 * Static like the step counters, so every BottleView shares initialization state and fill
	 * progress; these fields are separate from those of BottleAnimationView.
	 */
	private static int ACTION = INITIALIZE;

	private int widthOfView;
	private int heightOfView;
	private int colorMask;

	private Bitmap mask;
	private Bitmap maskMy;
	private Paint paint;
	private Bitmap front;

	private int[] res;
	private Bitmap fruit1;
	private Bitmap fruit2;
	private Bitmap fruit3;
	int liczba;
	
	private Context con;
	private static int allChanges = 70;
	private static int nowChange = 0;
	
	public BottleView(Context context) {
		super(context);
		con = context;
	}
	
	public BottleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
	}

	public BottleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
	}
	
	public void setOnFinishListener(FinishAnimationListener listener) {
		finishAnimationListener = listener;
	}
	
	public void setMaskColor(int color){
		colorMask = color;	
	}
	
	public void resetAnimation(){
		// The next draw reloads the images into a fresh, empty fill layer, and the count starts
		// again from the first band.
		ACTION = INITIALIZE;
		allChanges=70;
		nowChange=0;
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs only in INITIALIZE, and any failure while drawing below switches back to it,
		// so the next draw reloads everything.
		if (ACTION == INITIALIZE) {
			initLayoutParams(canvas);
		}

		liczba++;
		try {
			canvas.drawBitmap(maskMy, 0, 0, paint);
			canvas.drawBitmap(front, 0, 0, paint);
			// Fruits are drawn only when chosen fruits were loaded.
			if (fruit1 != null) {
				canvas.drawBitmap(fruit1, (int) (widthOfView * 0.25), (int) (heightOfView * 0.78), null);
				canvas.drawBitmap(fruit2, (int) (widthOfView * 0.43), (int) (heightOfView * 0.78), null);
				canvas.drawBitmap(fruit3, (int) (widthOfView * 0.62), (int) (heightOfView * 0.78), null);
			}
		} catch (Exception e) {
			ACTION = INITIALIZE;	
		}
	}	
	
	private void initLayoutParams(Canvas canvas) {
		widthOfView = getWidth();
		heightOfView = getHeight();
		// The view size is read first because the fruit sizes are fractions of it.
		getFruits();
		setFruitsBitmaps();
		mask = BitmapFactory.decodeResource(getResources(), R.drawable.butelka_maska);		
		// The fill layer starts transparent at the mask's size and is stretched to the view like
		// the mask, so their rows line up.
		maskMy = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888); 
		front = BitmapFactory.decodeResource(getResources(), R.drawable.butelka);
		mask = fitImageNoMargin(mask, widthOfView, heightOfView); 
		maskMy = fitImageNoMargin(maskMy, widthOfView, heightOfView);
		front =  fitImageNoMargin(front, widthOfView, heightOfView);		
		ACTION = READY;
	}
	
	public void getFruits(){
		Fruits[] tab = KubusApp.choosenFruits;
		if(tab != null){
			res = new int[tab.length];
			for(int i=0; i<res.length; i++){
				res[i]=tab[i].resIdentifer;
			}	
		}
	}	
	
	public void setFruitsBitmaps(){	
		if(res!=null){
			fruit1 = BitmapFactory.decodeResource(con.getResources(), res[0]);
			fruit2 = BitmapFactory.decodeResource(con.getResources(), res[1]);
			fruit3 = BitmapFactory.decodeResource(con.getResources(), res[2]);			
			// For example, a 500x1000 view makes the outer fruits 50x58 and the middle one 60x70.
			fruit1 = fitImageNoMargin(fruit1, (int)(widthOfView * 0.1), (int)(heightOfView * 0.058));
			fruit2 = fitImageNoMargin(fruit2, (int)(widthOfView * 0.12), (int)(heightOfView * 0.07));
			fruit3 = fitImageNoMargin(fruit3, (int)(widthOfView * 0.1), (int)(heightOfView * 0.058));
		}
	}
	/**
	 * Adds one band of fill from the bottom per call; reaching allChanges notifies the listener
	 * with Bottle.BottleAnimation.
	 */
	public void nextFrameOfAddFluid() {
			nowChange += 1;
			// The band height uses integer division. A 700-row mask gives 10-row bands, so step 1
			// paints rows 690 to 699 and step 70 paints rows 0 to 9.
			int heightOfParts = mask.getHeight()/allChanges;
			int startOfPainting = mask.getHeight() -  nowChange * heightOfParts; 
			int endOfPainting = mask.getHeight() - (nowChange-1) * heightOfParts;
			if(nowChange<=allChanges){
				maskMy = changeMask(mask, maskMy, colorMask, widthOfView, startOfPainting , endOfPainting);
			}	
			// The listener is called on every call from the last step onward, so it must be set by
			// then.
			if(nowChange>=allChanges){
				finishAnimationListener.onAnimationFinish(Bottle.BottleAnimation);
			}			
	}

	private Bitmap changeMask(Bitmap orginal, Bitmap myMask,
			int maskColor, int widthOfView, int startOfPainting,
			int endOfPainting) {	
		int toRed = Color.red(maskColor);
		int toGreen = Color.green(maskColor);
		int toBlue = Color.blue(maskColor);

		int checkPixel = 0;
		for(int y = (startOfPainting); y < (endOfPainting); y++) {
			for(int x = 0; x < widthOfView; x++) {		
				checkPixel = orginal.getPixel(x, y);
				int alpha = Color.alpha(checkPixel);
				// The band is painted in place: pixels where the mask is 0 keep their old value,
				// and the rest take the fill colour with the mask's alpha.
				if(checkPixel != 0) {
					myMask.setPixel(x, y, Color.argb(alpha, toRed, toGreen, toBlue));
				}
			}
		}
		return myMask;
	}
	
	/**
	 * Stretches the whole source into a new ARGB_8888 bitmap of exactly the target size without
	 * keeping its aspect. For example, 200x400 into 100x100 halves the width and quarters the
	 * height.
	 */
	private Bitmap fitImageNoMargin(Bitmap bitmapOrg, int targetWidth, int targetHeight) {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		
		RectF rectf = new RectF(0, 0, targetWidth, targetHeight);
		Canvas canvas = new Canvas(bmp); 
		
		Path path = new Path();
		path.addRect(rectf, Path.Direction.CW);
		// The clip covers the whole target, so drawing stays within the new bitmap's bounds.
		canvas.clipPath(path);
		canvas.drawBitmap(bitmapOrg, 
				new Rect(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight()),
				new Rect(0, 0, targetWidth, targetHeight), paint);
		
	    Matrix matrix = new Matrix();
	    // postScale(1, 1) leaves the matrix as identity, so the final copy keeps the drawn pixels
	    // at the target size.
	    matrix.postScale(1, 1);
	    bitmapOrg = Bitmap.createBitmap(bmp, 0, 0, targetWidth, targetHeight,
	            matrix, true);
		return bitmapOrg;
	}
}
