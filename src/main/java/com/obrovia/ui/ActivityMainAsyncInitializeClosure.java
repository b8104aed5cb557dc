package com.obrovia.ui;

import com.obrovia.gcm.GCM;

	class ActivityMainAsyncInitializeClosure implements Runnable {
		private final ActivityMain$AsyncInitialize initialize;
		
		ActivityMainAsyncInitializeClosure (ActivityMain$AsyncInitialize initialize){
			this.initialize = initialize;
		}
		@Override
		public void run() {
			new GCM.registerInBackground().execute(initialize.main.gcm, initialize.main.context);				
		}
		
	}
