/*
 * Hosts the app in a WebView that opens on a fixed base page, shows a progress dialog while URLs
 * load, and acts as the listener for its CustomWebViewClient. When a page finishes after an error
 * or timeout, the view is hidden and ConnectionLostActivity is launched for a result; a canceled
 * result from it, which both its retry button and back key give, clears the guard flag and reloads
 * the page.
 */
package com.bravito.scheduflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.bravito.scheduflow.dialogs.NoBackgroundDialog;

public class ScheduFlowAndroidActivity extends Activity implements ICustomWebViewClientListener {
    
	private NoBackgroundDialog progressBar;
	private final String TAG = "ScheduFlow";
	private final String APPBASEPAGE = "https://www.app-portal.example/";
	private CustomWebViewClient _customWebViewClient;
	private WebView _webView;
	private Context _context;
	/**
	 * Keeps a second connection-lost screen from being launched while one is already open; cleared
	 * in onActivityResult.
	 */
	private boolean _connectionLostShown = false;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        _context = getApplicationContext();
        
        initializeWebClient();
        
        showProgress();
        
        gotoAppBasePage();
       
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	
    	super.onConfigurationChanged(newConfig);
    	
    }
    
    private void initializeWebClient(){
    	
    	_webView = findViewById(R.id.main_webview);
    	
    	// The timer allows 55000 milliseconds, or 55 seconds, from page start to page finish
    	// before reporting a timeout.
    	_customWebViewClient = new CustomWebViewClient(55000, this);
    	_customWebViewClient.setListener(this);
    	_webView.setWebViewClient(_customWebViewClient);
        
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        try {
        	
			String versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			// Appends the app's version name to a desktop browser user agent; if the package
			// lookup fails, the WebView keeps its default one.
			webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36; scheduflowandroid/" + versionName);
		
        } catch (PackageManager.NameNotFoundException e) {
			
        	e.printStackTrace();
			
		}
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        
    }

    @Override
    public void onResume() {

		super.onResume();
		
		
	}

	public void showProgress(){

		// Only makes a new dialog when none is showing, so repeated onURLLoading calls do not
		// stack dialogs.
		if(progressBar == null || !progressBar.isShowing()){
			progressBar = NoBackgroundDialog.show(this, "ScheduFlow", "Loading ScheduFlow Data...");
		}

	}

	public void hideProgress(){

		// Relies on showProgress having run in onCreate, before any page can finish.
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}

	}
	
	public void loadMainPageAsync(){
		
		Thread t = new Thread(){
			
			public void run(){

	       
			}
			
		};
		
		t.run();
		
	}

	// Key pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back walks the WebView's history first; only with no page to go back to does the default
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack()) {

			_webView.goBack();
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onPageStarted(){
		
		
		
	}
	
	@Override
	public void onURLLoading(){
		
		showProgress();
		
	}

	@Override
	public void onPageFinished(boolean lastPageLoadedSuccessfully) {
		
		hideProgress();
		
		// A true flag means neither an error nor a timeout happened since the last reset;
		// otherwise the page stays hidden behind the connection-lost screen.
		if(lastPageLoadedSuccessfully){
			_webView.clearView();
			_webView.setVisibility(View.VISIBLE);
		}
		else{
			_webView.setVisibility(View.INVISIBLE);
			showConnectionLostDialog();
		}

	}	

	@Override
	public void onReceivedError() {
		
		Log.w(TAG, "Received Error Loading Data");
		
		Toast toast = Toast.makeText(this, "Error retrieving data. Make sure you have an internet connection.", Toast.LENGTH_LONG);
		toast.show();			
		
	}

	
	private void gotoAppBasePage(){
		
		Log.i(TAG, "gotoAppBasePage()");
		
		_customWebViewClient.resetLastPageLoadedSuccessfully();
		Log.i(TAG, "Loading:" + APPBASEPAGE);
		_webView.loadUrl(APPBASEPAGE);
		
	}

	
	@Override
	public void onRequestTimedOut() {
		
		// Called from the client's timer thread, so the view and toast work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	_webView.setVisibility(View.INVISIBLE);
		    	_webView.stopLoading();
		    	Toast toast = Toast.makeText(ScheduFlowAndroidActivity.this, "Request to server timed out. Make sure you have an internet connection.", Toast.LENGTH_LONG);
				toast.show();
		    }
		});
		
		
	}
	
	private void showAlertDialog(){
		
		
		
	}
	
	private void showConnectionLostDialog(){
		
		if(!_connectionLostShown){
			
			_connectionLostShown = true;
			Intent intent = new Intent(this, ConnectionLostActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1000);
			
		}
		
	}
	
	private void reloadLastPage(){
		
		// With no current URL there is nothing to reload, so the base page is loaded instead.
		if(_webView.getUrl() == null){
			gotoAppBasePage();
		}
		else{
			
			// Without this reset the failure flag from the last attempt would make the reload
			// report failure even if it succeeds.
			_customWebViewClient.resetLastPageLoadedSuccessfully();
			_webView.reload();
			
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Evaluate which activity result is being handled
		if (resultCode == RESULT_CANCELED) {
			
			_connectionLostShown = false;
			
			Toast toast = Toast.makeText(this, "Attempting to reestablish a connection to the server.", Toast.LENGTH_SHORT);
			toast.show();			
			
			_webView.setVisibility(View.INVISIBLE);
			_webView.stopLoading();
			
			reloadLastPage();
			
		}
		
	}

	@Override
	public void onTelLinkLoaded() {
		
		hideProgress();
		
	}

	@Override
	public void onMailToLinkLoaded() {
		
		hideProgress();
		
	}

	@Override
	public void onMarketLinkLoaded() {
		
		hideProgress();
		
	}

    
}
