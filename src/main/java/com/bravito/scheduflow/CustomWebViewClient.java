/*
 * Intercepts WebView page loads, sending tel, mailto and market links to outside apps and loading
 * all other URLs in the same view, and reports each stage to one listener, which must be set
 * before the first event since no callback checks it for null. Each page start runs a fresh timer
 * thread; if the page has not finished when it wakes, the load is marked failed and the listener
 * is told it timed out. That failure flag, also set by errors, is passed on in onPageFinished and
 * stays set until resetLastPageLoadedSuccessfully is called.
 */
package com.bravito.scheduflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
	
	private final String TAG = "ScheduFlow";
	private Context _context;
	private ICustomWebViewClientListener _customwebviewlistener;
	private int _timeoutMilliseconds = 60000;
	private Thread _timeoutThread;
	private boolean timeout;
	/**
	 * Only resetLastPageLoadedSuccessfully sets this back to true, so after one failure every
	 * later finished page is reported as failed until the owner resets it.
	 */
	private boolean _lastPageLoadedSuccessfully = true;

	public CustomWebViewClient(int timeoutMilliseconds, Context context) {
		
		_timeoutMilliseconds = timeoutMilliseconds;
		_context = context;
		timeout = true;
		
		createTimeoutThread();
		
	}
	
	public int getTimeoutMilliseconds(){
		return _timeoutMilliseconds;
	}
	
	public void setListener(ICustomWebViewClientListener listener){
		
		_customwebviewlistener = listener;
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		_customwebviewlistener.onURLLoading();

		// Each handled scheme goes to another app through an intent, and returning true keeps the
		// WebView from loading it itself.
		if (url.startsWith("tel:")) {

			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			_context.startActivity(intent);

			_customwebviewlistener.onTelLinkLoaded();
			
			return true;

		} else if (url.startsWith("mailto:")) {

			MailTo mt = MailTo.parse(url);
			Intent i = newEmailIntent(_context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
			_context.startActivity(i);
			
			_customwebviewlistener.onMailToLinkLoaded();
			
			return true;

		}
		else if(url.startsWith("market:")){
			
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    _context.startActivity(i);
		    
		    _customwebviewlistener.onMarketLinkLoaded();
		    
		    return true;
		    
		}

		view.loadUrl(url);

		return true;

	}

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		intent.setType("message/rfc822");
		
		return intent;
		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		// Ends the previous page's timer and waits for it to exit before a new one starts, so old
		// timers do not pile up across page loads.
		stopTimeoutThread();
		
		_customwebviewlistener.onPageStarted();
		
		startTimeoutThread();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
		// The running timer checks this flag when it wakes, so clearing it cancels the timeout
		// report. The lock keeps this from landing between the timer's check and its report.
		synchronized (this) {
			timeout = false;
		}
		
		_customwebviewlistener.onPageFinished(_lastPageLoadedSuccessfully);
	}

	
	private void createTimeoutThread(){
		
		_timeoutThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// An interrupt from stopTimeoutThread cuts the sleep short; the flag check
					// below then decides whether a timeout is reported.
					Thread.sleep(_timeoutMilliseconds);
				} catch (InterruptedException e) {
					Log.i(TAG, "Timeout thread interrupted.");
				}

				synchronized (CustomWebViewClient.this) {
					if(timeout){
						_lastPageLoadedSuccessfully = false;
						// Runs on the timer thread, not the UI thread, while holding the lock on
						// this client.
						_customwebviewlistener.onRequestTimedOut();
					}
				}
				
			}
		});
		
	}
	
	private void startTimeoutThread(){
		
		timeout = true;
		
		// A Thread can only be started once, so after the first page a new one is built each time.
		if(_timeoutThread.getState() == Thread.State.NEW){
			
			_timeoutThread.start();
			
		}
		else{
			
			createTimeoutThread();
			_timeoutThread.start();
			
		}
		
	}
	
	private void stopTimeoutThread(){
		
		if (_timeoutThread.isAlive() && !_timeoutThread.isInterrupted()) {

			try {
				
				timeout = false;
				_timeoutThread.interrupt();
				_timeoutThread.join();
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
				
			}
			
		}
		
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		_lastPageLoadedSuccessfully = false;
		
		_customwebviewlistener.onReceivedError();
		
	}
	
	public void resetLastPageLoadedSuccessfully(){
		
		_lastPageLoadedSuccessfully = true;
		
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend){
		
	     // Always resends the form data without asking the user.
	     resend.sendToTarget();
		
	}
	

}
