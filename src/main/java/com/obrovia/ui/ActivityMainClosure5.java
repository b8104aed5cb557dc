package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;

	/* Click listener of ActivityMain.
	 * 
	 * Sets show mode 1 
	 * */
	class ActivityMainClosure5 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure5(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode = 1;
			activity.setShowMode();
		}
	}
