package com.obrovia.ui;

import android.content.DialogInterface;

	class ActivityMainClosure21 implements DialogInterface.OnCancelListener {
		final ActivityMain activity;
		
		ActivityMainClosure21(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
	}
