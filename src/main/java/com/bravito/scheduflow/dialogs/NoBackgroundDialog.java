/*
 * Builds and shows a dialog styled with R.style.NoBackgroundDialog whose content is a ProgressBar
 * under the given title. The shorter show overloads fill in defaults and chain down to the full
 * one, so with only a context, title and message the dialog is not cancelable and has no cancel
 * listener.
 */
package com.bravito.scheduflow.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bravito.scheduflow.R;

public class NoBackgroundDialog extends Dialog {
	
	public static NoBackgroundDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}

	public static NoBackgroundDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		
		return show(context, title, message, indeterminate, false, null);
	}

	public static NoBackgroundDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate,
			boolean cancelable) {
		
		return show(context, title, message, indeterminate, cancelable, null);
	
	}

	public static NoBackgroundDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		
		NoBackgroundDialog dialog = new NoBackgroundDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		
		ProgressBar pb = new ProgressBar(context);
		// Added as extra content rather than replacing the dialog's view, sized to wrap the
		// progress bar.
		dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Shown before returning, so callers get a dialog already on screen and only need to keep
		// it to dismiss it later.
		dialog.show();
		
		return dialog;
		
	}

	public NoBackgroundDialog(Context context) {
		
		super(context, R.style.NoBackgroundDialog);
		
	}

}
