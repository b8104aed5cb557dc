package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;

	/* Click listener of ActivityMain.
	 * 
	 * Sets show mode 0 
	 * */
	class ActivityMain$ShowAllListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$ShowAllListener(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode = 0;
			// setShowMode sets the button label, reloads the cover list and closes the side menu.
			activity.setShowMode();
		}
	}
