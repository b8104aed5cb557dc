package com.obrovia.ui;

import com.obrovia.api.Variables;

	/* Started by the download receiver after a failed download.
	 * 
	 * Brings the issue list and the UI up to date, as a finished download does.
	 * */
	class ActivityMainClosure1x1 extends Thread {
		final ActivityMainClosure receiver;
		
		ActivityMainClosure1x1(ActivityMainClosure receiver){
			this.receiver = receiver;
		}

		@Override
		public void run() {
			Variables.setIssues(Variables.getIssues(true));
			receiver.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiver.activity.updateUI();
				}
			});
		}
	}
