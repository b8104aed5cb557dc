package com.obrovia.ui;

import com.obrovia.api.Variables;

	/* Started by the download receiver after a failed download.
	 * 
	 * Brings the issue list and the UI up to date, as a finished download does.
	 * */
	class ActivityMain$DownloadReceiver$RefreshIssues extends Thread {
		final ActivityMain$DownloadReceiver receiver;
		
		ActivityMain$DownloadReceiver$RefreshIssues(ActivityMain$DownloadReceiver receiver){
			this.receiver = receiver;
		}

		@Override
		public void run() {
			// The issue reload runs on this worker thread; only updateUI is posted back, because
			// views may only change on the UI thread.
			Variables.setIssues(Variables.getIssues(true));
			receiver.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiver.activity.updateUI();
				}
			});
		}
	}
