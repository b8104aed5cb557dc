package com.obrovia.ui;

import android.view.View;
import android.widget.AdapterView;

	class ActivityMainClosure14 implements AdapterView.OnItemClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure14(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}
	}
