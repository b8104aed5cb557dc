package com.obrovia.ui;

import android.view.View;

	/* Click listener of ActivityMain.
	 * 
	 * Handling clicks on view actions buttons 
	 * */
	class ActivityMainClosure2 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure2(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.viewActionsContentView.showContent();
		}		
	}
