package com.obrovia.ui;

import android.content.Intent;
import android.view.View;

import com.obrovia.api.SocialApi;

	/**
	 * Click listener of ActivityMain responsible for Twitter click.
	 *
	 */
	class ActivityMainClosure10 implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMainClosure10(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent i = SocialApi.getTwitterIntent(activity.context);
			activity.startActivity(i);			
		}		
	}
