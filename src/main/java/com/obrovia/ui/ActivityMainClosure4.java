package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;

	/* Click listener of ActivityMain.
	 * 
	 * Sets show mode 0 
	 * */
	class ActivityMainClosure4 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure4(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode = 0;
			activity.setShowMode();
		}
	}
