/*
 * Holds the liquid's area in square pixels and turns a tilt angle beta (radians) into the two
 * screen points where the surface meets the glass outline, keeping that area constant. The liquid
 * forms either a corner triangle or a trapezoid across the full width. Any part that would rise
 * above the glass height is cut off and the stored area shrinks, so tilting spills liquid. Each
 * rebuild also tells the DrinkingListener whether the surface is near the glass top. startForce
 * and changePointsValueForHarmonicValues add a damped wobble, using the side that the last
 * calculateView recorded in wasLeft.
 */
package pl.quanenex.kubus1.drink;

import android.graphics.Point;

public class MathematicCalculations {
    int viewHeight = 0;
    int viewWidth = 0;
    /**
     * Liquid area in px²; it is reduced when the surface would pass the glass height and set to 0
     * once |beta| exceeds π/2, which empties the glass.
     */
    float field = 0.0f;
    int glassHeigh = 0;
    float teta = 0.0f;
    Point leftPoint = null;
    Point rightPoint = null;
    boolean wasLeft = true;
    private final int MAX_HARMONIC_TIMES=20;
    private final float MAX_HARMONIC_AMPLITUDE=20.0f;
    private final float FORCE_DAMPING=0.9f;
    private final float FORCE_DELTA_VALUE=0.2f;
    private final float FORCE_NOICE=0.2f;
    private int timePointer=0;
    public float force=0.0f;
    private DrinkingListener drinkingListener=null;
    private final int DRINKING_NOICE=30;

    public MathematicCalculations(int width, int height, int fwidth, int fheight,
                                  int glassHeight) {
        this.field = calculateRecField(fheight, fwidth );
        this.viewHeight = height;
        this.viewWidth = width;
        this.glassHeigh = glassHeight;
        // Tilt at which a triangle across the full width reaches exactly the glass height; any
        // steeper tilt takes the corner-triangle branch.
        teta = (float) Math.atan((float) glassHeigh / width);
    }

    public void setDrinkingListener(DrinkingListener listener){
        this.drinkingListener=listener;
    }

    private void setDrinkingListenerValue(boolean isDrinking){
        if(drinkingListener!=null){
            if(isDrinking) {
                drinkingListener.onDrinking();
            }else{
                drinkingListener.onNotDrinking();
            }
        }
    }

    private int calculateRecField(int height, int width) {
        return Math.abs(height * width);
    }

    private float caclulateTrianField(int height, int width) {
        return (calculateRecField(height, width) / 2);
    }

    private int caclulateHeightWithBeta(int width, float beta) {
        float b = (float) (Math.tan(beta) * width);
        int height = Math.abs((int) b);
        return height;
    }

    private int caclulateWidthWithBeta(int height, float beta) {

        float b = (float) (height / Math.tan(beta));
        int width = Math.abs((int) b);
        return width;
    }

    public Point[] calculateView(float beta, Point points[]) {
        int xWidth = this.viewWidth;
        int yHeight = this.viewHeight;
        // trianH is the surface's rise across the full width; its triangle area, capped at half
        // the glass rectangle, decides which shape the liquid takes.
        int trianH = caclulateHeightWithBeta(xWidth, beta);
        float trianField = caclulateTrianField(trianH, xWidth);
        float t2 = caclulateTrianField(glassHeigh, xWidth);
        if (trianField > t2) {
            trianField = t2;
        }
        if (Math.abs(beta) > (Math.PI / 2)) {
            this.setField(0);
        }
        // Corner triangle: with slope z = rise / width, area = x·y/2 and y = z·x give x =
        // √(2·field/z). For a field of 10000 and z of 0.5, x = 200 and y = 100.
        if (trianField >= field || teta < Math.abs(beta)) {
            float z = getSimilarity(trianH, xWidth);
            float a = (float) Math.sqrt(2 * field / z);
            int x = Math.round(a);
            int y = Math.round(a * z);
            // Drinking is reported when the surface comes within DRINKING_NOICE px of the glass top.
            if (y > glassHeigh-DRINKING_NOICE) {
                setDrinkingListenerValue(true);
            }else {
                setDrinkingListenerValue(false);
            }
            // The triangle would stand above the glass, so it is rebuilt at the glass height and
            // the excess area is dropped.
            if (y > glassHeigh) {
                points=calculateTrianForGlassHeight(points, beta,xWidth,yHeight);
                return points;
            }
            if (beta > 0) {
                leftPoint = new Point(0, yHeight - y);
                rightPoint = new Point(x, yHeight);
                wasLeft = true;
            } else {
                leftPoint = new Point(xWidth - x, yHeight);
                rightPoint = new Point(xWidth, yHeight - y);
                wasLeft = false;
            }
        } else {
            trianField = caclulateTrianField(trianH, xWidth);
            // Trapezoid: the triangle over the whole width plus a rectangle holding the rest. For
            // width 400, field 100000 and rise 100, the triangle holds 20000 and recH = 80000 /
            // 400 = 200.
            int recH = (int) ((field - trianField) / xWidth);
            if(recH + trianH > glassHeigh - DRINKING_NOICE){
                setDrinkingListenerValue(true);
            }else {
                setDrinkingListenerValue(false);
            }

            // The surface would be above the glass, so the rectangle is cut to fit and the field
            // is reduced to what remains.
            if (recH + trianH > glassHeigh) {
                recH = glassHeigh - trianH;
                int recField = calculateRecField(recH, xWidth);
                this.setField(recField + trianField);

            }
            if (beta > 0) {
                leftPoint = new Point(0, yHeight - recH - trianH);
                rightPoint = new Point(xWidth, yHeight - recH);
                wasLeft = true;
            } else {
                leftPoint = new Point(0, yHeight - recH);
                rightPoint = new Point(xWidth, yHeight - recH - trianH);
                wasLeft = false;
            }
        }
        points[0] = leftPoint;
        points[1] = rightPoint;
        return points;
    }

    private Point[] calculateTrianForGlassHeight(Point points[],float beta,int xWidth,int yHeight){
        // Bottom width that a triangle of full glass height covers at this tilt; its area becomes
        // the new upper limit of the field.
        int widthT=caclulateWidthWithBeta(glassHeigh,beta);
        float trianField=caclulateTrianField(widthT, glassHeigh);
        if(getField()>trianField){
            setField(trianField);
        }
        if(beta>0){
            leftPoint = new Point(0,yHeight-glassHeigh);
            rightPoint = new Point(widthT,yHeight);
            wasLeft=true;
        }else{
            leftPoint = new Point(xWidth-widthT,yHeight);
            rightPoint = new Point(xWidth,yHeight-glassHeigh);
            wasLeft=false;
        }
        points[0] = leftPoint;
        points[1] = rightPoint;
        return points;
    }

    public void startForce(float delta){
        // Maps the reading change to a wobble strength no greater than 1: a delta of 0.1 gives
        // 0.5, and any delta of 0.2 or more gives 1.
        force=delta/FORCE_DELTA_VALUE;
        force=(force>1.0f)?1.0f:force;
    }

    public Point[] changePointsValueForHarmonicValues(Point points[],float beta) {
        if(force!=0&&points.length>=2){
            // Offset = force·20·cos(2π·t/20). t advances one step per call and wraps after 20, so
            // one cycle spans 20 frames while force decays.
            float y = calculateHarmonicValue(MAX_HARMONIC_AMPLITUDE,timePointer/(float)MAX_HARMONIC_TIMES,force);
            changeHarmonicTimeValue();
            // The raised end moves up by the offset but not past the glass top. The other end
            // moves the opposite way; if it sits on the bottom edge and would rise, it stays on
            // the bottom and slides sideways by the width that rise covers at this tilt.
            if(wasLeft){
                points[0].y=(int)(points[0].y-y);
                if(points[0].y<viewHeight-glassHeigh){
                    points[0].y=viewHeight-glassHeigh;
                }
                if(points[1].y>=viewHeight){
                    points[1].y=(int)(points[1].y+y);
                    if(points[1].y<viewHeight){
                        //change width
                        int x=caclulateWidthWithBeta(viewHeight-points[1].y, beta);
                        points[1].y=viewHeight;
                        points[1].x+=x;
                    }
                }else{
                    points[1].y=(int)(points[1].y+y);
                }
            }else {
                if(points[0].y>=viewHeight){
                    points[0].y=(int)(points[0].y-y);
                    if(points[0].y<viewHeight){
                        //change width
                        int x=caclulateWidthWithBeta(viewHeight-points[0].y, beta);
                        points[0].y=viewHeight;
                        points[0].x-=x;
                    }
                }else{
                    points[0].y=(int)(points[0].y-y);
                }
                points[1].y=(int)(points[1].y+y);
                if(points[1].y<viewHeight-glassHeigh){
                    points[1].y=viewHeight-glassHeigh;
                }
            }
        }
        return points;
    }

    private void changeHarmonicTimeValue(){
        timePointer++;
        dampForce();
        if(timePointer>=MAX_HARMONIC_TIMES){
            timePointer=0;
        }
    }

    private float getSimilarity(float a, float b) {
        return a / b;
    }

    public void setField(float field) {
        this.field = field;
    }


    public float getField() {
        return this.field;
    }

    private float calculateHarmonicValue(float maxAmplitude,float time,float force){
        float x=(float)(2*Math.PI*time);
        float y=(float)(force*(maxAmplitude*Math.cos(x)));
        return y;
    }

    private void dampForce(){
        // Starting from force 1, multiplying by 0.9 gives about 0.185 after 16 steps, below the
        // 0.2 cut-off, so the wobble stops.
        force=force*FORCE_DAMPING;
        if(force<=FORCE_NOICE){
            force=0.0f;
        }
    }

}
