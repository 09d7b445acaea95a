/*
 * Dims everything outside a centered circle with half-transparent black and draws a frame bitmap,
 * scaled to the view's height, centered along the top. On a draw while ACTION is INITIALIZE, the
 * view measures itself, builds the circle path, paints and scaled frame, then sets READY; later
 * draws reuse them until resetView sets INITIALIZE again.
 */
package pl.quanenex.kubus1.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import pl.quanenex.kubus1.R;

public class PhotoCroopingView extends View {
	/**
	 * Static, so it is shared by every instance: one instance reaching READY makes the others skip
	 * initialization too, and resetView affects all of them.
	 */
	private static int ACTION = 0;
	private final static int INITIALIZE = 0;
	private final static int READY = 1;

	private int widthOfView;
	private int heightOfView;
	private int sizeOfCircle;

	Bitmap ramka;

	Paint paintCircle;
	Paint paintHalfTransparent;
	Path circlePath;
	Path largePath;

	public PhotoCroopingView(Context context) {
		super(context);
	}

	public PhotoCroopingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoCroopingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paths, paints and frame stay null until initLayoutParams runs, and it needs the
		// measured size, so it runs here on a draw rather than in a constructor.
		if (PhotoCroopingView.ACTION == PhotoCroopingView.INITIALIZE) {
			this.initLayoutParams(canvas);
			PhotoCroopingView.ACTION = READY;
		}

		canvas.save();

		try {
			// DIFFERENCE removes the circle from the clip, so the rectangle below darkens only the
			// area around it; if clipping throws, the rectangle covers the whole view.
			canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
		} catch (Exception e) {
		}

		canvas.drawRect(0, 0, widthOfView, heightOfView, paintHalfTransparent);
		canvas.restore();

		// Centered horizontally: a 1080-wide view and a 600-wide frame give x = 540 - 300 = 240.
		canvas.drawBitmap(ramka, widthOfView / 2 - ramka.getWidth() / 2, 0, null);
	}

	private void initLayoutParams(Canvas c) {

		widthOfView = this.getMeasuredWidth();
		heightOfView = this.getMeasuredHeight();

		// adding transparent layer (with total opacity) to clip it with circle
		largePath = new Path();
		largePath.addRect(0, 0, widthOfView, heightOfView, Path.Direction.CW);

		// calculating size of circle (a little smaller than heightOfView/2)
		sizeOfCircle = (int) (heightOfView / 2 * 0.9);

		// create cliping path to be "cut" from transparent layer
		circlePath = new Path();
		// Integer halving comes first: a 1080x1000 view gives center (540, 500) and radius
		// (int)(500 * 0.9) = 450.
		circlePath.addCircle(widthOfView / 2, heightOfView / 2, sizeOfCircle,	Path.Direction.CW);

		// setting "cutting" layer (half opacity)
		paintHalfTransparent = new Paint();
		paintHalfTransparent.setColor(Color.BLACK);
		paintHalfTransparent.setAlpha(100);

		// creating paint for a plain white circle outline
		paintCircle = new Paint();

		ramka = BitmapFactory.decodeResource(getResources(), R.drawable.ramka_big);
		
		// Makes the frame as tall as the view while keeping its aspect ratio: a 500-high frame in
		// a 1000-high view gets scale 2.0.
		float scala =  ((float)(heightOfView) / (float)(ramka.getHeight()));
		ramka=Bitmap.createScaledBitmap(ramka, (int)(ramka.getWidth() * scala), (int)(ramka.getHeight() * scala), true);

		paintCircle.setColor(Color.WHITE);
		paintCircle.setStrokeWidth(15);
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Style.STROKE);
	}

	public void resetView() {
		PhotoCroopingView.ACTION = INITIALIZE;
	}
	
	   /**
	    * Stretches the whole source onto a targetWidth x targetHeight canvas without keeping its
	    * aspect ratio; postScale(1, 1) leaves the matrix at identity, so the last step keeps that
	    * size.
	    */
	   private Bitmap fitImageNoMargin (Bitmap bitmapOrg, int targetWidth, int targetHeight){

		    Paint paint = new Paint();
		    paint.setFilterBitmap(true);

		    Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight, Config.ARGB_8888);
		    RectF rectf= new RectF(0,0,targetWidth,targetHeight);


		    Canvas c = new Canvas (bmp);
		    Path path = new Path();
		    path.addRect(rectf, Path.Direction.CW);
		    c.clipPath(path);

		    c.drawBitmap(bitmapOrg, new Rect(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight()), new Rect(0, 0, targetWidth, targetHeight), paint );

	        Matrix matrix = new Matrix();
	        matrix.postScale(1, 1);

		    return Bitmap.createBitmap(bmp, 0, 0, targetWidth, targetHeight, matrix, true);
		}
	   
}
