/*
 * Animates a bottle filling with coloured liquid by painting a blank layer band by band from the
 * bottom in the colour from setMaskColor. Each draw stacks that layer, the bottle image, the
 * chosen fruits, an optional label and a gradient. The first onDraw after INITIALIZE loads every
 * image and scales it to the view, and nextFrameOfAddFluid must come after that because it reads
 * the scaled mask. nextFrameOfAddFluid only changes the layer, so a redraw is needed to show each
 * band.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Bottle;
import pl.quanenex.kubus1.dragdrop.Fruits;

public class BottleAnimationView extends AnimationView {
	private static final int READY = 1;
	private static final int INITIALIZE = 0;
	private static final int DRAW_LABEL = 2;
	/**
	 * ACTION, allChanges and nowChange are static, so every instance of this class shares the
	 * state and the fill progress until resetAnimation runs.
	 */
	private static int ACTION = INITIALIZE;

	private int widthOfView;
	private int heightOfView;
	private int colorMask;

	private Bitmap mask;
	private Bitmap maskMy;
	private Paint paint;
	private Bitmap front;
	private Bitmap label;
	private Bitmap gradient;
	private boolean frontCleared = false;

	private int[] res;
	private Bitmap fruit1;
	private Bitmap fruit2;
	private Bitmap fruit3;
	int liczba;
	
	private Context con;
	private static int allChanges = 70;
	private static int nowChange = 0;
	
	public BottleAnimationView(Context context) {
		super(context);
		con = context;
	}
	
	public BottleAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
	}

	public BottleAnimationView(Context context, AttributeSet attrs) {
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
		// The next draw reloads every image into a fresh, empty fill layer, and the counters
		// restart the fill from the bottom band. ACTION leaves DRAW_LABEL, so the label stops
		// being drawn.
		ACTION = INITIALIZE;
		allChanges=70;
		nowChange=0;
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only INITIALIZE triggers loading, so in the DRAW_LABEL state the images are kept as they
		// are.
		if (ACTION == INITIALIZE) {
			initLayoutParams(canvas);
		}

		liczba++;
		canvas.drawBitmap(maskMy, 0, 0, paint);
		canvas.drawBitmap(front, 0, 0, paint);
		// Fruits appear only if res was filled at initialization from KubusApp.choosenFruits.
		if (!frontCleared && res!=null) { 
			canvas.drawBitmap(fruit1, (int) (widthOfView * 0.25), (int) (heightOfView * 0.78),
					null);
			canvas.drawBitmap(fruit2, (int) (widthOfView * 0.43), (int) (heightOfView * 0.78),
					null);
			canvas.drawBitmap(fruit3, (int) (widthOfView * 0.62), (int) (heightOfView * 0.78),
					null);
		}
		if (ACTION == BottleAnimationView.DRAW_LABEL) { // label has been set and is ready to draw
			canvas.drawBitmap(label, (int) (widthOfView * 0.2),
					(int) (heightOfView * 0.5), paint);
		}
		// The gradient has the label's position and size and is drawn last, so it lies over the
		// label whether or not one is set.
		canvas.drawBitmap(gradient, (int) (widthOfView * 0.2),
				(int) (heightOfView * 0.5), null);
	}
	
	/**
	 * Draws label on bottle.
	 * @param labelBitmap - label image
	 */
	public void drawLabelOnBottle(Bitmap labelBitmap) {
		// This must follow the first draw, because the view size comes from initialization and a
		// zero size makes the scaling fail. The box is 58% by 38% of the view, the same as the
		// gradient; a 500x1000 view gives 290x380, and the image is stretched to fit whatever its
		// aspect.
		int bottleWidth = (int) (widthOfView * 0.58);
		int bottleheight = (int) (heightOfView * 0.38);
		float ratio = labelBitmap.getHeight() /(float) labelBitmap.getWidth();		
		
		if(label != null) label.recycle();
		
		label = Bitmap.createScaledBitmap(labelBitmap, bottleWidth,bottleheight, true);
		
		// DRAW_LABEL also stops onDraw from reinitializing until resetAnimation is called.
		ACTION=BottleAnimationView.DRAW_LABEL;
		invalidate();
	}
	
	private void initLayoutParams(Canvas canvas) {
		widthOfView = getWidth();
		heightOfView = getHeight();
		getFruits();
		setFruitsBitmaps();
		mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.butelka_maska);		
		gradient = BitmapFactory.decodeResource(getResources(),
				R.drawable.butelka_gradient);
		// maskMy starts fully transparent at the mask's size and takes the liquid colour one band
		// at a time.
		maskMy = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888); 
		front = BitmapFactory.decodeResource(getResources(),
				R.drawable.butelka);
		
		gradient = Bitmap.createScaledBitmap(gradient, (int) (widthOfView * 0.58),
				(int) (heightOfView * 0.38), true);

		mask = Bitmap.createScaledBitmap(mask, widthOfView, heightOfView, true);
		maskMy = Bitmap.createScaledBitmap(maskMy, widthOfView, heightOfView,true);
		front = Bitmap.createScaledBitmap(front, widthOfView, heightOfView,true);		
		ACTION = READY;
	}
	
	/**
	 * Copies the resource ids of the chosen fruits; when none are chosen, res keeps its earlier
	 * value.
	 */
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
			// This needs at least three chosen fruits, and only the first three are shown, with
			// the middle one drawn slightly larger.
			fruit1 = BitmapFactory.decodeResource(con.getResources(), res[0]);
			fruit2 = BitmapFactory.decodeResource(con.getResources(), res[1]);
			fruit3 = BitmapFactory.decodeResource(con.getResources(), res[2]);			
			fruit1 = Bitmap.createScaledBitmap(fruit1, (int)(widthOfView * 0.1),(int) (heightOfView * 0.058),true);
			fruit2 = Bitmap.createScaledBitmap(fruit2, (int)(widthOfView * 0.12), (int)(heightOfView * 0.07), true);
			fruit3 = Bitmap.createScaledBitmap(fruit3, (int)(widthOfView * 0.1), (int)(heightOfView * 0.058), true);
		}
	}
	/**
	 * Paints one band of rows upward from the bottom; after allChanges steps the listener gets
	 * Bottle.BottleAnimation, and any step beyond that fires it again without painting.
	 */
	public void nextFrameOfAddFluid() {
			nowChange += 1;
			// The band height uses integer division. A 1000-row mask with 70 steps gives 14-row
			// bands: step 1 paints rows 986 to 999, step 70 paints rows 20 to 33, and the top 20
			// rows stay unpainted. A mask under 70 rows gives empty bands.
			int heightOfParts = mask.getHeight()/allChanges;
			int startOfPainting = mask.getHeight() -  nowChange * heightOfParts; 
			int endOfPainting = mask.getHeight() - (nowChange-1) * heightOfParts;
			if(nowChange<=allChanges){
				maskMy = changeMask(mask, maskMy, colorMask, widthOfView, startOfPainting , endOfPainting);
			}	
			// The listener is called without a null check, so it must be set before the last step.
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
		// The band is painted in place on myMask. Pixels where the mask is 0 stay as they are, and
		// the rest get the liquid colour with the mask's alpha, so the mask's shape and soft edges
		// carry over.
		for(int y = (startOfPainting); y < (endOfPainting); y++) {
			for(int x = 0; x < widthOfView; x++) {
		
				checkPixel = orginal.getPixel(x, y);
				int alpha = Color.alpha(checkPixel);
				if(checkPixel != 0) {
					myMask.setPixel(x, y, Color.argb(alpha, toRed, toGreen, toBlue));
				}
			}
		}
		return myMask;
	}
}
