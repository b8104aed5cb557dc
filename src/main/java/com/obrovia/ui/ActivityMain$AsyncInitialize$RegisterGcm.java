/*
 * Runnable that, when run, starts a new GCM.registerInBackground task with the gcm and context of
 * the main activity reached through the stored initialize object, read at run time.
 */
package com.obrovia.ui;

import com.obrovia.gcm.GCM;

	class ActivityMain$AsyncInitialize$RegisterGcm implements Runnable {
		private final ActivityMain$AsyncInitialize initialize;
		
		ActivityMain$AsyncInitialize$RegisterGcm (ActivityMain$AsyncInitialize initialize){
			this.initialize = initialize;
		}
		@Override
		public void run() {
			new GCM.registerInBackground().execute(initialize.main.gcm, initialize.main.context);				
		}
		
	}
