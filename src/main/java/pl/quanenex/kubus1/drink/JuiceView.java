/*
 * Draws tilting liquid in a glass over the camera preview. sensorChanged only records the tilt and
 * schedules a redraw. onDraw then has MathematicCalculations turn the tilt into two surface
 * points, fills the polygon between them and the bottom of the view with the chosen colour, and
 * lays the glass bitmap over it. Geometry is built on the first draw, because only then is the
 * canvas size known. When the remaining liquid area reaches zero, the host activity is sent back.
 */
package pl.quanenex.kubus1.drink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import pl.quanenex.kubus1.R;

public class JuiceView extends View {
    private int height = 0;
    private int width = 0;
    private boolean init = false;
    private final float TOP_PADDDING = 0.1f;
    private final float GLASS_PADING = 0.0f;
    private float beta = 0.0f;
    private int glassHeight = 0;
    private MathematicCalculations calculations = null;
    /**
     * Set by sensorChanged and cleared by onDraw, so a rebuild happens at most once per frame,
     * however many readings arrived.
     */
    private boolean rebuildPoints=false;
    /**
     * Ends of the liquid surface in view pixels, left end first; overwritten by calculateView.
     */
    private Point points[] = new Point[]{
            new Point(0, 0),new Point(0, 0)};
    private Bitmap glassBitmap=null;
    private boolean useHarmonicMoves=false;
    private DrinkingListener listener=null;
    private float delta = 0.0f;
    private int color=0;

    public JuiceView(Context context) {
        super(context);
    }

    public JuiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JuiceView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setColor(int color){
        this.color=color;
    }

    public void setDrinkingListener(DrinkingListener listener){
        this.listener=listener;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!init) {
            this.height = canvas.getHeight();
            this.width = canvas.getWidth();
            init = true;
            glassHeight = (int) (height - (height * GLASS_PADING));
            // With GLASS_PADING at 0 the glass spans the whole height, while the liquid starts as
            // a rectangle 10% below the top: on a 1000 px tall, 500 px wide view the initial area
            // is 900 × 500 = 450000 px².
            calculations = new MathematicCalculations(
                    width,
                    height, width, (int) (height - TOP_PADDDING * height), glassHeight);
            calculations.setDrinkingListener(this.listener);

            if(glassBitmap!=null){
                glassBitmap.recycle();
            }

            BitmapDrawable glassBitmapDrawable=(BitmapDrawable)getContext().getResources().getDrawable(R.drawable.glass1);
            glassBitmap=glassBitmapDrawable.getBitmap();
            glassBitmap=resizeBitmap(glassBitmap,width,glassHeight);

        }
        if(rebuildPoints){
            calculations.calculateView(beta, this.points);
            calculations.startForce(delta);
            rebuildPoints=false;
        }
        if(checkIfEmpty()){
            // The context must be a DrinkActivity; leaving the screen is how an empty glass ends
            // the drink.
            DrinkActivity activity=(DrinkActivity)getContext();
            activity.onBackPressed();
        }else {
            // Wobble offsets go onto copies, so the stored points stay the resting surface for the
            // next frame.
            Point visible_points[]=new Point[this.points.length];
            visible_points[0]=new Point(this.points[0].x,this.points[0].y);
            visible_points[1]=new Point(this.points[1].x,this.points[1].y);


            if(useHarmonicMoves){
                calculations.changePointsValueForHarmonicValues(visible_points, beta);
            }

            Path path = createpathForPoints(visible_points, width, height);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawPath(path, paint);

            drawGlassDrawable(canvas,paint);
        }


    }

    private void drawGlassDrawable(Canvas canvas,Paint paint){
        if(glassBitmap!=null){
            canvas.drawBitmap(glassBitmap, 0, ((height-glassHeight)), paint);
        }
    }

    private Bitmap resizeBitmap(Bitmap bm, int newWidth,int newHeight) {
        return Bitmap.createScaledBitmap(bm,newWidth,newHeight,false);
    }



    private Path createpathForPoints(Point[] points, int width, int height) {
        Path path = new Path();
        if (points != null&&points.length>1) {
            path.moveTo(points[0].x, points[0].y);
            path.lineTo(points[1].x, points[1].y);
            // Screen y grows downward, so y == height is the bottom edge. An end lying there means
            // the liquid is a corner triangle, closed through only one bottom corner; otherwise it
            // spans the width and is closed through both corners.
            if (points[1].y == height) {
                path.lineTo(0, height);
                path.lineTo(points[0].x, points[0].y);
            } else if (points[0].y == height){
                path.lineTo(width,  height);
                path.lineTo(points[0].x, points[0].y);
            }else{
                path.lineTo(width,  height);
                path.lineTo(0, height);
                path.lineTo(points[0].x, points[0].y);
            }
        }
        return path;
    }

    private boolean checkIfEmpty(){
        return calculations.getField()<=0;
    }

    /**
     * rebuild is true only when the acceleration change passed the noise threshold; beta and delta
     * are kept only in that case, and the next draw rebuilds the points from them.
     */
    public void sensorChanged(float beta,boolean rebuild,float delta) {
        // The OR keeps a pending rebuild from being cancelled by a later small reading that
        // arrives before the next draw.
        rebuildPoints=rebuildPoints||rebuild;
        if(rebuild){
            this.beta = beta;
            this.delta=delta;
            invalidate();
        }else if(useHarmonicMoves){
            invalidate();
        }
    }

}
