/*
 * Each click moves the shared Variables.showMode on through 0, 1 and 2. ActivityMain then applies
 * the new mode, and the show button's label is set to match it.
 */
package com.obrovia.ui;

import android.view.View;

import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;

	/* Click listener of ActivityMain.
	 * 
	 * Cycles through the show modes 
	 * */
	class ActivityMain$ShowModeListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$ShowModeListener(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			//change values
			Variables.showMode++;
			// For example, 2 becomes 3, wraps to 0, and the label becomes btn_show_all.
			if(Variables.showMode > 2)
				Variables.showMode = 0;
			activity.setShowMode();
			
			switch(Variables.showMode) {
			case 0: activity.btnShow.setText(R.string.btn_show_all); break;
			case 1: activity.btnShow.setText(R.string.btn_show_purchased); break;
			case 2: activity.btnShow.setText(R.string.btn_show_tobuy); break;
			}
		}
	}
