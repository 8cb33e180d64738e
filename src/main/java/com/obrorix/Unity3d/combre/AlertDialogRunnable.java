/*
 * Shows one debug message on the UI thread, either as a short Toast or as a non-cancelable Holo
 * Light AlertDialog with a single OK button. CombreUnityPlugin.AlertDialog posts it through
 * runOnUiThread, and it takes its context from CombreUnityPlugin.mContext, which must already be
 * set.
 */
package com.obrorix.Unity3d.combre;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

class AlertDialogRunnable implements Runnable {

	private final String _isToast;
	private final String _message;
	private final String _title;

	AlertDialogRunnable(String isToast, String message, String title) {

		_isToast = isToast;
		_message = message;
		_title = title;
	}

	@Override
	public void run() {

		// Only "true", in any letter case, selects the Toast; any other value, such as "false",
		// gives the dialog with the title.
		if (_isToast.equalsIgnoreCase("true")) {
			Toast.makeText(CombreUnityPlugin.mContext, _message,
					Toast.LENGTH_SHORT).show();
		} else {
			ContextThemeWrapper cordova_holo_light_dialog = new ContextThemeWrapper(
					CombreUnityPlugin.mContext, android.R.style.Theme_Holo_Light);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					cordova_holo_light_dialog);

			alertDialogBuilder.setTitle(_title);
			alertDialogBuilder.setMessage(_message).setCancelable(false)
					.setPositiveButton("OK",
							new AlertDialogRunnableOkListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
