/*
 * When the dialog it listens to is cancelled, for instance with the back key, ActivityMain is
 * finished.
 */
package com.obrovia.ui;

import android.content.DialogInterface;

	class ActivityMain$EmptyStoreCancelListener implements DialogInterface.OnCancelListener {
		final ActivityMain activity;
		
		ActivityMain$EmptyStoreCancelListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
	}
