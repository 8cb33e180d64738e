/*
 * Handles the OK button of AlertDialogRunnable's dialog: a press cancels the dialog, which closes
 * it.
 */
package com.obrorix.Unity3d.combre;

import android.content.DialogInterface;

class AlertDialogRunnableOkListener implements
		DialogInterface.OnClickListener {
	final AlertDialogRunnable dialogRunnable;

	AlertDialogRunnableOkListener(
			AlertDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
