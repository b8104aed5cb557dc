package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;

	/* Click listener of ActivityMain.
	 * 
	 * Sets show mode 2 
	 * */
	class ActivityMain$ShowToBuyListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$ShowToBuyListener(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode = 2;
			// setShowMode then relabels btnShow, refreshes the covers and closes the side menu.
			activity.setShowMode();
		}
	}
