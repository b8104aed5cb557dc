/*
 * Holds a Uri fixed at construction. Every click of the attached view starts an ACTION_VIEW intent
 * for it through ActivityMain.
 */
package com.obrovia.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

	class ActivityMain$OpenUriListener implements View.OnClickListener {
		final ActivityMain activity;
		final Uri uri;
		
		ActivityMain$OpenUriListener(ActivityMain activity, Uri uri){
			this.activity = activity;
			this.uri = uri;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(i);
			
		}
	}
