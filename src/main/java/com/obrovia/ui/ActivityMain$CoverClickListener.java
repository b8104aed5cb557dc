/*
 * Keeps ActivityMain for an item-click callback whose body is empty, so clicking an item changes
 * nothing.
 */
package com.obrovia.ui;

import android.view.View;
import android.widget.AdapterView;

	class ActivityMain$CoverClickListener implements AdapterView.OnItemClickListener {
		final ActivityMain activity;
		
		ActivityMain$CoverClickListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}
	}
