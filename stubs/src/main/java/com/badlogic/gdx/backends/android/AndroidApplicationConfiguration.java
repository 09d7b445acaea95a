/*
 * Stand-in for libGDX's Android backend configuration (the real backend needs a GL device): it
 * carries the settings the game asks for.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public boolean useGL20 = false;
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
}
