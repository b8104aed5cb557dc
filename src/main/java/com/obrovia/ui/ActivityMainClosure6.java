package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;

	/* Click listener of ActivityMain.
	 * 
	 * Sets show mode 2 
	 * */
	class ActivityMainClosure6 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure6(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode = 2;
			activity.setShowMode();
		}
	}
