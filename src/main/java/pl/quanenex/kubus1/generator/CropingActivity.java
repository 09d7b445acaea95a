package pl.quanenex.kubus1.generator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pl.quanenex.kubus1.R;

/**
 * Shows GeneratorActivity.finalBitmap under the round crop frame; OK leaves the part inside the
 * frame in finalBitmap and returns RESULT_OK, back returns RESULT_CANCELED.
 */
public class CropingActivity extends Activity {

	/** The frame's circle is 0.9 of the view height across (PhotoCroopingView). */
	private static final float CIRCLE_OF_HEIGHT = 0.9f;

	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.croping);
		((PhotoCroopingView) findViewById(R.id.croping_frame)).resetView();
		image = (ImageView) findViewById(R.id.croping_image);
		image.setImageBitmap(GeneratorActivity.finalBitmap);
		findViewById(R.id.croping_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneratorActivity.finalBitmap = crop(GeneratorActivity.finalBitmap);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * The picture is shown centre-cropped, so the square around the circle maps to a square about
	 * the picture's centre.
	 */
	private Bitmap crop(Bitmap picture) {
		// For example, a 600×400 view over a 1200×1200 picture gives scale 0.5 and side min(720,
		// 1200) = 720, cut from (240, 240).
		float scale = Math.max(image.getWidth() / (float) picture.getWidth(),
				image.getHeight() / (float) picture.getHeight());
		int side = Math.min(Math.round(image.getHeight() * CIRCLE_OF_HEIGHT / scale),
				Math.min(picture.getWidth(), picture.getHeight()));
		// side is 0 while the view has no height yet, and then the picture is returned uncropped.
		if (side <= 0) {
			return picture;
		}
		return Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
	}
}
