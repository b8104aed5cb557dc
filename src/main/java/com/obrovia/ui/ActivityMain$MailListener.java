/*
 * Each click starts the mail intent from SocialApi. If no installed app can handle it, a toast
 * gives a contact address and a web page is opened with ACTION_VIEW instead.
 */
package com.obrovia.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.obrovia.api.SocialApi;

	/**
	 * Click listener of ActivityMain responsible for Email click.
	 *
	 */
	class ActivityMain$MailListener implements View.OnClickListener {
		final ActivityMain activity;
		
		ActivityMain$MailListener(ActivityMain activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent i = SocialApi.getMailIntent(activity.context);
			
			// Only ActivityNotFoundException leads to the fallback.
			try {
				activity.startActivity(i);
			} catch (ActivityNotFoundException ex) {
				CustomToast.makeText(activity.context, "No email app found.\nContact support@vendor.example",
						Toast.LENGTH_LONG).show();
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
				activity.startActivity(i);
			}
			
		}		
	}
