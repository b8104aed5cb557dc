/*
 * Keeps ActivityMain and the shared issue list in step with the download service's broadcasts.
 * Progress broadcasts go straight to showDownloadProgress. A completion updates the matching issue
 * in Variables and records a successful download through IssuesStorageHelper. It then either
 * starts a RefreshIssues thread or writes the list back and redraws the UI.
 */
package com.obrovia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.obrovia.database.IssuesStorageHelper;

	/* Receives download progress and completion broadcasts for ActivityMain.
	 * 
	 * */
	class ActivityMain$DownloadReceiver extends BroadcastReceiver {
		final ActivityMain activity;
		
		ActivityMain$DownloadReceiver(ActivityMain activity){
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DownloadService.PROGRESS_INTENT)) {
				// Missing extras fall back to progress 0 and a full, non-sample download.
				activity.showDownloadProgress(intent.getStringExtra(DownloadService.INTENT_ISSUE_ID),
						intent.getIntExtra(DownloadService.INTENT_PROGRESS, 0), intent.getBooleanExtra(DownloadService.INTENT_SAMPLE, false));
			} else if(intent.getAction().equals(DownloadService.COMPLETED_INTENT)) {
				//retrieve and process results
				String issueID = intent.getStringExtra(DownloadService.INTENT_ISSUE_ID);
				String path = intent.getStringExtra(DownloadService.FILEPATH);
				Boolean sample = intent.getBooleanExtra(DownloadService.INTENT_SAMPLE, false);
				// A result of -1, which is also the default when the extra is absent, counts as
				// success in every check below.
				int result = intent.getIntExtra(DownloadService.RESULT, -1);
				
				//reset the downloading state of the finished issue
				Issue[] issues = Variables.getIssues(true);
				// Only the first issue with a matching id is updated. If none matches, the error
				// is logged once, at the last index.
				for(int i = 0; i < issues.length; i++) {
					if(issues[i].id.equals(issueID)) {
						if(result == -1) {
							CustomToast.makeText(context, issues[i].title+" downloaded.", Toast.LENGTH_LONG).show();
						} else {
							CustomToast.makeText(context, "Could not download issue. Please restart the app.", Toast.LENGTH_LONG).show();
						}
						// Sample and full-issue state are kept apart. The path is stored even
						// after a failure, but the downloaded flag and the storage record need -1.
						if(sample) {
							issues[i].sample_is_downloading = false;
							if(result == -1)
								issues[i].sample_is_downloaded = true;
							issues[i].sample_pdf_path = path;
						} else {
							issues[i].is_downloading = false;
							if(result == -1)
								issues[i].is_downloaded = true;
							issues[i].pdf_path = path;
						}
						if(result == -1)
							IssuesStorageHelper.getInstance(context).addDownload(issues[i]);
						break;
					} else {
						if(i == issues.length-1)
							Log.e("Main", "ISSUE NOT FOUND.");
					}
				}
				
				// For example, -1 gives the downloaded toast and then takes the else branch, while
				// 0 gives the failure toast and starts RefreshIssues.
				if(result == 0) {
					new ActivityMain$DownloadReceiver$RefreshIssues(this).start();
				} else {
					Variables.setIssues(Variables.getIssues(true));
					activity.updateUI();
				}
			}
		}
	}
