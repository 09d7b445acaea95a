/*
 * On its first draw, records the view's measured size and decodes the pasek_maska drawable into
 * maska; it draws nothing beyond what View.onDraw does. drawState is static and never reset here,
 * so this setup runs only for the first instance drawn in the process.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import pl.quanenex.kubus1.R;

public class DrawLabelView extends View {

	private static int drawState = 0;
	private final static int INITIALIZE = 0;
	private int widthOfView;
	private int heightOfView;
	private Bitmap maska;
	

	public DrawLabelView(Context context, AttributeSet attr, int i) {
		super(context, attr, i);
	}

	public DrawLabelView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public DrawLabelView(Context context) {
		super(context);
	}

	
	/**
	 * The measured size is only valid once layout is done, which is why initialization waits for
	 * onDraw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (drawState == INITIALIZE) {
			initLayoutParams(canvas);
			drawState = 1;
		}
	}

	private void initLayoutParams(Canvas canvas) {

		widthOfView = this.getMeasuredWidth();
		heightOfView = this.getMeasuredHeight();
		maska = BitmapFactory.decodeResource(getResources(),
				R.drawable.pasek_maska);
	

	}

}
