/*
 * Each click on the attached view starts the activity for the intent that
 * SocialApi.getTwitterIntent builds from the activity's context.
 */
package com.obrovia.ui;

import android.content.Intent;
import android.view.View;

import com.obrovia.api.SocialApi;

	/**
	 * Click listener of ActivityMain responsible for Twitter click.
	 *
	 */
	class ActivityMain$TwitterListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$TwitterListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent i = SocialApi.getTwitterIntent(activity.context);
			activity.startActivity(i);			
		}		
	}
