/*
 * Each click on the attached view starts the activity for the intent that
 * SocialApi.getObroViaIntent builds from the activity's context.
 */
package com.obrovia.ui;

import android.content.Intent;
import android.view.View;

import com.obrovia.api.SocialApi;

	/**
	 * Click listener of ActivityMain responsible for open ObroVia click.
	 *
	 */
	class ActivityMain$ObroViaListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$ObroViaListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent i = SocialApi.getObroViaIntent(activity.context);
			activity.startActivity(i);
		}		
	}
