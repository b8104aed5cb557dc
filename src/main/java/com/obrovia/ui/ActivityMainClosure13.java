package com.obrovia.ui;

import android.view.View;
import android.widget.AdapterView;

	class ActivityMainClosure13 implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;
		
		ActivityMainClosure13(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {	
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
