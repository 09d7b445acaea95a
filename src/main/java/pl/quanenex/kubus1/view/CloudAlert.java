/*
 * Layout container that shows or hides itself with the app's alert animations. fadeIn and fadeOut
 * each take an optional listener for the animation's events, and a null listener leaves the
 * animation without callbacks.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import pl.quanenex.kubus1.R;

public class CloudAlert extends LinearLayout {
	private Context context;

	public CloudAlert(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setCustomTypeFace();
	}

	public CloudAlert(Context context) {
		super(context);
		this.context=context;
		setCustomTypeFace();
	}

	/**
	 * Lays the child views out as a LinearLayout does.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void setCustomTypeFace() {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"segoeprb.ttf");
	}

	public void fadeIn(Animation.AnimationListener listener) {
		// Each call loads a new animation instance from resources, so each fade gets its own
		// listener.
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.show_alert_animation);
		if (listener != null)
			animation.setAnimationListener(listener);

		setAnimation(animation);
		// Visibility is set before the start, so the show animation is seen even on a layout that
		// was hidden.
		setVisibility(VISIBLE);
		animation.start();
	}

	public void fadeOut(Animation.AnimationListener listener) {
		// Hiding first means the layout ends invisible; the parent still draws it while the
		// attached hide animation runs.
		setVisibility(INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.hide_alert_animation);
		if (listener != null)
			animation.setAnimationListener(listener);

		setAnimation(animation);
		animation.start();
	}
}
