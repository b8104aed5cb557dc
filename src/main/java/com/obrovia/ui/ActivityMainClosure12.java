package com.obrovia.ui;

import android.content.DialogInterface;

	class ActivityMainClosure12 implements DialogInterface.OnCancelListener {
		final ActivityMain activity;
		
		ActivityMainClosure12(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
	}
