package com.obrovia.ui;

import android.view.View;

	/* Click listener of ActivityMain.
	 * 
	 * Handling clicks on view actions buttons 
	 * */
	class ActivityMain$CloseMenuListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$CloseMenuListener(ActivityMain activity){
			this.activity = activity;
		}

		/**
		 * Any click shows the content again; the clicked view is not checked.
		 */
		@Override
		public void onClick(View view) {
			activity.viewActionsContentView.showContent();
		}		
	}
