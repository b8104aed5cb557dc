/*
 * When the dialog it listens to is cancelled, for instance with the back key, ActivityMain is
 * finished.
 */
package com.obrovia.ui;

import android.content.DialogInterface;

	class ActivityMain$WaitDialogCancelListener implements DialogInterface.OnCancelListener {
		final ActivityMain activity;
		
		ActivityMain$WaitDialogCancelListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
	}
