/*
 * Each click on the attached view dismisses the one dialog given at construction; the listener
 * also keeps a reference to ActivityMain.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;

	/**
	 * 
	 * Click listener that dismisses the given dialog.
	 */
	class ActivityMain$DialogCancelButtonListener implements View.OnClickListener {
		final ActivityMain activity;
		private final Dialog dialog;
		
		ActivityMain$DialogCancelButtonListener(ActivityMain activity, Dialog dialog){
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();

		}
	}
