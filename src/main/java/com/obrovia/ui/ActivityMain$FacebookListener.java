/*
 * Each click on the attached view starts the activity for the intent that
 * SocialApi.getFacebookIntent builds from the activity's context.
 */
package com.obrovia.ui;

import android.content.Intent;
import android.view.View;

import com.obrovia.api.SocialApi;

	/**
	 * Click listener of ActivityMain responsible for Facebook click.
	 *
	 */
	class ActivityMain$FacebookListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$FacebookListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent i = SocialApi.getFacebookIntent(activity.context);
			activity.startActivity(i);			
		}		
	}
