/*
 * Listens for selection changes in an adapter view for ActivityMain; the item-selected and
 * nothing-selected callbacks are both empty, so neither changes any state.
 */
package com.obrovia.ui;

import android.view.View;
import android.widget.AdapterView;

	class ActivityMain$CoverSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;
		
		ActivityMain$CoverSelectedListener(ActivityMain activity){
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
