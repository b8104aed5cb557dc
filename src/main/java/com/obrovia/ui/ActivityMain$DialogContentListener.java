/*
 * Keeps an ActivityMain reference, but its onClick body is empty, so clicking the attached view
 * changes nothing.
 */
package com.obrovia.ui;

import android.view.View;

	/**
	 * Click listener that does nothing.
	 *
	 */
	class ActivityMain$DialogContentListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$DialogContentListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
		}
	}
