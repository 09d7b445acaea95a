/*
 * Text view that draws its text in a font loaded from the app's assets and can show or hide itself
 * with the app's alert animations. Each constructor applies the font, and fadeIn and fadeOut each
 * take an optional listener for the animation's events.
 */
package pl.quanenex.kubus1.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import pl.quanenex.kubus1.R;

/**
 * Alert text view that uses the application's custom typeface
 * instead of a style chosen in xml files.
 */
public class AlertView extends TextView {
private Context context;
	
	public AlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		setCustomTypeFace();
	}

	public AlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setCustomTypeFace();
	}

	public AlertView(Context context) {
		super(context);
		this.context=context;
		setCustomTypeFace();
	}
	
	private void setCustomTypeFace() {
		// The font is read from assets once for each constructed view, and createFromAsset throws
		// if the file cannot be found.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "segoeprb.ttf");
		setTypeface(tf);
	}
	
	public void fadeIn(Animation.AnimationListener listener) {
		Animation animation =AnimationUtils.loadAnimation(context, R.anim.show_alert_animation); 
		if(listener!=null)animation.setAnimationListener(listener);
		
		setAnimation(animation);
		setVisibility(VISIBLE);
		animation.start();
	}
	
	public void fadeOut(Animation.AnimationListener listener) {
		// Hiding first means the view ends invisible; the parent still draws a child that carries
		// an animation while that animation runs.
		setVisibility(INVISIBLE);
		Animation animation =AnimationUtils.loadAnimation(context, R.anim.hide_alert_animation); 
		if(listener!=null)animation.setAnimationListener(listener);
		
		setAnimation(animation);
		animation.start();
	}

}
