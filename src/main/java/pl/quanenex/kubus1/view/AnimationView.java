package pl.quanenex.kubus1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that play a drawn animation and tell a listener when it ends.
 */
public class AnimationView extends View {

	/**
	 * The id names the animation that ended; the bottle views pass Bottle.BottleAnimation.
	 */
	public interface FinishAnimationListener {
		void onAnimationFinish(int id);
	}

	/**
	 * Stays null until a subclass setter runs, and the bottle views call it unchecked.
	 */
	protected FinishAnimationListener finishAnimationListener = null;

	public AnimationView(Context context) {
		super(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
