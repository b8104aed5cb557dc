package com.obrovia.ui;

import android.view.View;

	/**
	 * Click listener that does nothing.
	 *
	 */
	class ActivityMainClosure17 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure17(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
		}
	}
