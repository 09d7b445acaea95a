/*
 * Callback receiving the parsed AdsServerData once a banner request finishes.
 */
package pl.tallatix.ads_library;

public interface BannerRequestStateListener {
	
	public void serviceDidFinishedWithObject(AdsServerData data);
	
}
