/*
 * Builds and starts a two-step horizontal flip on a ViewAnimator.
 */
package pl.quanenex.kubus1.memory_game.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card flip: the shown child narrows to an edge, then the next child widens from it.
 */
public class AnimationFactory {

	private static final long HALF_FLIP_DURATION = 150;

	public enum FlipDirection {
		LEFT_RIGHT
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		// Both halves scale only X, about the view's centre; the in-half waits 150 ms, so the
		// halves never overlap and the whole flip takes 300 ms.
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_DURATION);
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_DURATION);
		in.setStartOffset(HALF_FLIP_DURATION);
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}
}
