package pl.quanenex.kubus1.drink;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

/**
 * Full-screen camera preview shown behind the juice overlay; the camera is opened when the surface
 * is created and released when it is destroyed.
 */
class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	Camera camera;
	Context context;

    /**
     * This is our preferred minimum width.
     */
    private final int MIN_WIDTH=600;

	CameraSurface(Context context) {
		super(context);
		try {
			this.context = context;
			holder = this.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception ex) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// Opening the back-facing camera (if you want to open the front one just pass CAMERA_FACING_FRONT, if any)
			dismissCamera();
			// Any camera already held is released first, because opening it a second time without
			// release would fail.
			camera = Camera.open();
            camera.setPreviewDisplay(holder);
		} catch (Exception ex) {
			// On failure the camera is released and left null, so a later surfaceChanged throws
			// inside its own try and only shows the toast.
			dismissCamera();
		}

	}

	/**
	 * Stops the preview and releases the camera, if it is open.
	 */
	private void dismissCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			camera = null;
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		dismissCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			Camera.Parameters p = camera.getParameters();
			// Height and width are passed swapped, because the preview is rotated to portrait
			// below while the supported sizes are listed in landscape.
			chooseBestSuportSize(p,height,width);
			//change camera orientation to portrait
			camera.setDisplayOrientation(90);
			// A fixed-focus camera refuses auto focus, so it is asked for only where supported.
			List<String> focusModes = p.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(p);
			camera.startPreview();
		} catch (Exception ex) {
			Toast.makeText(context, "Błąd kamery!", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Διένει την καλύτερη επιλογή προεπισκόπησης κάμερας.
     * @param params Υπάρχουσες ρυθμίσεις κάμερας
     * @param specW Προδιαγραφή πλάτος
     * @param specH Προδιαγραφή ύψος
     * @return Αν πέτυχε η ρύθμιση
     */

    private boolean chooseBestSuportSize(Camera.Parameters params,int specW,int specH) {
        int width=0;
        int height=0;
        // Example: a 1080x1920 portrait surface gives 1920/1080, about 1.78, to compare with each
        // size's width/height.
        float ratioSpect=(float)specW/(float)specH;
	    // Starts at 1 so that only sizes whose ratio is within 1 of the target can be picked.
	    float closetsRatio=1;
        boolean success=false;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            // Sizes narrower than MIN_WIDTH are ignored even when their ratio would match best.
            if(size.width>=MIN_WIDTH){
                float ratio=(float)size.width/(float)size.height;
                float dif=Math.abs(ratio-ratioSpect);
                if(dif<closetsRatio){
                    closetsRatio=dif;
                    width=size.width;
                    height=size.height;
                }
            }
        }
        // No size qualified, so the first supported size is used; with an empty list nothing is
        // set and false is returned.
        if(closetsRatio>=1){
            if(sizes.size()>0){
                width=sizes.get(0).width;height=sizes.get(0).height;
                success=true;
            }
        }else{
            success=true;
        }

        if(success){
            params.setPreviewSize(width, height);
        }
        Log.d("Mixare", "Chosen camera element: w:"+width+" h:"+height);

		return success;
	}

}
