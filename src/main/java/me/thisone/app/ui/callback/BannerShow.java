package me.thisone.app.ui.callback;

/** 
* This interface defines the callbacks for showing and dismissing the tip banner.
*/
public interface BannerShow {

	/**
	 * Show tip banner
	 */
    void showBanner();
    
    /**
     * Dismiss tip banner
     */
    void dismissBanner();
	
	
}
