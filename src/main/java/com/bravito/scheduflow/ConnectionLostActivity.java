package com.bravito.scheduflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Displays a dialog noting that connection to the server has been lost.
 */

public class ConnectionLostActivity extends Activity {
	
	/**
	 * Shown as a dialog; the caller reads only its result code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set the content view of the dialog to the xml layout
		setContentView(R.layout.connection_lost);
		
	}

	/**
	 * Handle clicking the retry button by closing out the dialog with the canceled result code
	 * @param v
	 */
	public void onRetryClick(View v){
		
		closeWithCanceledResult();
		
	}

	/**
	 * Handle clicking the hardware back button by closing out the dialog with the canceled result code
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.i("ScheduFlowAndroid", "KeyDown");

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back follows the same path as the retry button.
			closeWithCanceledResult();
			
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Closes the dialog with the canceled result code, which the caller treats as a retry request
	 */
	private void closeWithCanceledResult(){
		
		Intent returnIntent = new Intent();
	    // The caller reloads only on RESULT_CANCELED, so both retry and back lead to a reload.
	    setResult(Activity.RESULT_CANCELED, returnIntent);   
	    finish();
	    // Suppresses the exit animation, matching FLAG_ACTIVITY_NO_ANIMATION used when this is
	    // launched.
	    overridePendingTransition(0,0);        
		
	}
	
}
