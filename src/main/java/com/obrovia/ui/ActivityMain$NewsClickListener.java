/*
 * Opens the url of the clicked news item in a viewing app, using the list position as the index
 * into Variables.getNews().
 */
package com.obrovia.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.obrovia.api.Variables;

	class ActivityMain$NewsClickListener implements AdapterView.OnItemClickListener {
		final ActivityMain activity;
		
		ActivityMain$NewsClickListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Variables.getNews()[position].url));
			// The intent is built first, but the activity starts only when that url is not empty.
			if(!Variables.getNews()[position].url.equals("")) {
				activity.startActivity(intent);
			}
			
		}
	}
