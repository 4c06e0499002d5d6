package com.bravito.scheduflow;

/**
 * Callbacks from CustomWebViewClient. onRequestTimedOut arrives on the timer thread, so
 * implementations must post UI work to the UI thread.
 */
public interface ICustomWebViewClientListener {
	
	/**
	 * Notification that a custom page has started loading.
	 */
	void onPageStarted();
	
	/**
	 * Notification that a page has finished loading.
	 */
	void onPageFinished(boolean lastPageLoadedSuccessfully);
	
	/**
	 * Notification that a telephone link has been clicked (and loaded into phone dialer).
	 */
	void onTelLinkLoaded();
	
	/**
	 * Notification that an email link has been clicked (and loaded into email app).
	 */
	void onMailToLinkLoaded();
	
	/**
	 * Notification that a market link has been clicked (and loaded via market intent).
	 */
	void onMarketLinkLoaded();
	
	/**
	 * Notification that the request for the last page timed out.
	 */
	void onRequestTimedOut();
	
	/**
	 * Notification that a URL is in the process of loading.
	 */
	void onURLLoading();
	
	/**
	 * Notification that a generic error was encountered loading a page.
	 */
	void onReceivedError();
	
}
