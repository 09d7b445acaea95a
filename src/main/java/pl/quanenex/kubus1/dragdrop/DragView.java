/*
 * Shows a cut-out, scaled copy of a bitmap in its own sub-panel window that follows the finger
 * while something is dragged, optionally with an animated change of scale. A constructor crops and
 * scales the source bitmap and works out the offset between the touch point and the view's
 * top-left corner. show must come first, because it creates the window layout that move later
 * changes; remove takes the window away again. ScaleThread and onDraw share the anim flag and
 * animScale: the thread steps the scale and asks for redraws, and onDraw draws a freshly scaled
 * bitmap for each step.
 */
package pl.quanenex.kubus1.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;

public class DragView extends View {
	
	 /**
	  * Pause in milliseconds between animation steps, passed to Thread.sleep.
	  */
	 private static final int ANIMATIONS_DELAY = 25;
	 private static final float ANIMATION_SCALE_CHANGE = 0.05f;
	
	 /**
	  * Used by the first constructor and by reduceAnimation; changing it after construction only
	  * changes the target of reduceAnimation.
	  */
	 private float dragScale = 1.5f; // ta informacja jest dostępna publicznie w setDragScale() i getDragScale()
	 /**
	  * Written by ScaleThread and read by onDraw; relative to mBitmap, which is already scaled.
	  */
	 private float animScale = 1.0f;
	 private boolean anim = false;
	 private Bitmap animBitmap;
	 private Thread thread = null;
	
	 private WindowManager mWindowManager;
	 private WindowManager.LayoutParams mLayoutParams;
	 
	 private Bitmap mBitmap;
	 
	 private int mRegistrationX;
	 private int mRegistrationY;
	
	public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height) {
		super(context);
		
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		final Matrix scale = new Matrix();
		scale.setScale(dragScale, dragScale);
		mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height, scale, true);
		
		// The offset grows with the scaled size: width 100 with dragScale 1.5 gives (int)(150/8) =
		// 18, plus registrationX, and show subtracts it from the touch X.
		mRegistrationX = (int)((width * dragScale )/8) + registrationX;
		mRegistrationY = (int)((height * dragScale )/8)+ registrationY;
	}
	
	public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height, float dragResize) {
		super(context);		
		
		MediaPlay.PlaySound(getContext(), R.raw.pick_fruit);		
		
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Matrix scale = new Matrix();
		scale.setScale(dragResize, dragResize);
		mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height, scale, true);
		
		// Grows from the original size back to the scaled size: dragResize 2 starts at 0.5 and
		// reaches 1.0 after about ten 0.05 steps, roughly 250 ms.
		growAnimation(1.0f/dragResize, 1.0f);
		mRegistrationX	= (int)((width * dragResize )/8) + registrationX;
		mRegistrationY	= (int)((height * dragResize )/8) + registrationY;
	}
	
	public float getDragScale() { return dragScale;	} 
	public void setDragScale(float drScale) {dragScale = drScale;}
	
	
	private void growAnimation(float start, float stop)
    {
    	// startThread interrupts any running animation before the new thread is created, so only
    	// one animation runs at a time.
    	startThread(start,stop, ScaleThread.TYPE_GROW);
    	thread.start();
    }
    
    public void reduceAnimation()
    {
    	// Shrinks toward 1/dragScale (about 0.667 with the default 1.5), even when the view was
    	// built with a different dragResize.
    	startThread(1.0f,1.0f / dragScale, ScaleThread.TYPE_REDUCE);
    	thread.start();
    }	
	
    /**
     * Each call builds a new bitmap from mBitmap at the given factor and recycles the previous
     * frame only after replacing it. It returns false when mBitmap is null, and then onDraw draws
     * nothing.
     */
    private boolean changeAminationBitmap(float factor) {
    	
        boolean aktualizacja = false;
        if (mBitmap != null)
        {
	        Bitmap old = animBitmap;
	        animBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(mBitmap.getWidth() * factor), (int)(mBitmap.getHeight() * factor), false);
	        if (old != null)
	        	old.recycle();
	        aktualizacja = true;
        }
        return aktualizacja;
    }
    
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	protected void onDraw(final Canvas canvas) {
    	if (anim)
    	{
    		if (changeAminationBitmap(animScale))
    			canvas.drawBitmap(animBitmap, 0, 0, null);
    	}
    	else
    		canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
    }
	
	protected void onDetachedFromWindow() {    	
		// Release the bitmap memory
    	
    	super.onDetachedFromWindow();
    	// After this, mBitmap cannot be drawn, and getBitmap returns the recycled bitmap.
    	mBitmap.recycle();
    }
	
	private void closeThread() {
		
		if (thread != null)
		{
			// The interrupt makes the thread's sleep throw InterruptedException, which ends its
			// loop.
			thread.interrupt();
			thread = null;
		}
	}
	
	private void startThread(final float scaleStartin, final float scaleStopin, final int kind) {
		
		closeThread();
		thread = new ScaleThread(scaleStartin, scaleStopin, kind);
	}
	
    public void show(IBinder windowToken, int touchX, int touchY) {
    	
    	// The window starts at the touch point minus the registration offset.
    	// FLAG_LAYOUT_NO_LIMITS lets it extend past the screen edges, and the sub-panel type needs
    	// the parent's window token.
    	final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, touchX -	mRegistrationX,	touchY - mRegistrationY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
    	lp.gravity = Gravity.TOP | Gravity.LEFT;
    	lp.token = windowToken;
    	lp.setTitle("DragView");
    	mLayoutParams = lp;
    	mWindowManager.addView(this, lp);
    }
    
   
    void move(int touchX, int touchY) {
    	
    	// Uses the params stored by show. If show was not called first, mLayoutParams is null
    	// here.
    	final WindowManager.LayoutParams lp = mLayoutParams;
    	lp.x = touchX - mRegistrationX;
    	lp.y = touchY - mRegistrationY;
    	mWindowManager.updateViewLayout(this, lp);
    }
    
    
    void remove() {
    	
    	MediaPlay.PlaySound(getContext(), R.raw.drop_fruit);
    	mWindowManager.removeView(this);
    } 
    
    public Bitmap getBitmap() { return mBitmap; }
    
    /**
     * Wątek animujący skalę widoku. Skala zmienia się krokowo od wartości startowej
     * do docelowej, a widok jest po każdym kroku odświeżany.
     */
    class ScaleThread extends Thread {
    	
        public static final int TYPE_GROW = 0;    	
        public static final int TYPE_REDUCE = 1;

        private float actualScale = 1.0f;
        private float finishScale = 0.0f;
        public int type = 0;
        private float change = ANIMATION_SCALE_CHANGE; 

        public ScaleThread(float odWartosc, float doWartosc, int kind) 
        {        	
            finishScale = doWartosc;
            actualScale = odWartosc;
            type = kind;
        }
        
        /**
         * Metoda iteruje od obecnej wartości powiększenia, aż do wartości docelowej
         * ze zdefiniowanym opóźnieniem. W każdej iteracji widok jest rysowany ponownie z 
         * nową wartością skali.
         */
        public void run()
        {
        	anim = true;
            boolean work = true;
            while ((actualScale != finishScale) && work)
            {
                try
                {                	
                    if (actualScale < finishScale)
                    {
                        actualScale += change;
                        // Clamping makes the loop end exactly on finishScale, even though the 0.05
                        // steps would otherwise overshoot it.
                        if (actualScale > finishScale)
                            actualScale = finishScale;
                    }
                    else
                    {
                        actualScale -= change;
                        if (actualScale < finishScale)
                        	actualScale = finishScale;
                    }
                    
                    animScale = actualScale;                    
                    // The last step is not drawn here. For a grow, the redraw after anim becomes
                    // false draws mBitmap at full size; for a reduce, there is no such redraw.
                    if (actualScale != finishScale)
                    	postInvalidate();
                    sleep(ANIMATIONS_DELAY);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    work = false;
                }
            }
            anim = false;
            if (type != TYPE_REDUCE)
            	postInvalidate();
        }
    }

}
