/*
 * Builds the vertical slide animations that show and hide the banner view. The show animations
 * start one parent height above (Top) or below (Bot) the view and end at the view's own position
 * over 1000 ms. The hide animations run the reverse path in 500 ms.
 */
package pl.tallatix.ads_library;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AdsLibraryAnimations {
	
	public static Animation showAnimationTop(){
		// Y moves from -1.0 of the parent height to 0 of the view's own offset, so the view slides
		// down into place while X stays still.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(1000);
		return animation;
	}
	
	public static Animation showAnimationBot(){
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(1000);
		return animation;
	}
	
	public static Animation hideAnimationTop(){
		// Reverse of showAnimationTop: the view starts in place and ends one parent height above,
		// in half the time.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_PARENT, -1.0f);
		animation.setDuration(500);
		return animation;
	}
	
	public static Animation hideAnimationBot(){
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 1.0f);
		animation.setDuration(500);
		return animation;
	}
}
