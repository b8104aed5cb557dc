/*
 * Records in Variables.IN_APP_BILLING whether in-app billing setup succeeded. When the helper also
 * reports setup done, it asks for the inventory of every known product ID, with issues first and
 * subscriptions after. The answer goes to the activity's mGotInventoryListener.
 */
package com.obrovia.ui;

import android.util.Log;

import com.obrovia.api.Issue;
import com.obrovia.api.Subscription;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.IabResult;

import java.util.ArrayList;

	/** 
	 * Listener called when the in-app billing setup has finished.
	 */
	class ActivityMain$BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
		final ActivityMain activity;
		
		ActivityMain$BillingSetupListener(ActivityMain activity){
			this.activity = activity;
		}
	
		@Override
		public void onIabSetupFinished(IabResult result) {
			Log.d("Main", "Setup finished.");
	
			// A NullPointerException anywhere in this block is only logged, so IN_APP_BILLING
			// keeps whatever value it had been given before the exception.
			try {
				// A null result is treated like a failed one, so billing is switched off.
				if (result == null || !result.isSuccess()) {
					Variables.IN_APP_BILLING = false;
					Log.e("Main", "Starting IAB failed. In-app billing disabled." + result);
				} else {
					Variables.IN_APP_BILLING = true;
					Log.d("Main", "Setup successful. Querying inventory.");
	
					// Enable purchases only if setup is done
					Boolean setupDone = false;
					try {
						// An IllegalStateException from checkSetupDone counts as setup not done.
						setupDone = Variables.mHelper
								.checkSetupDone("");
					} catch (IllegalStateException ex) {
						setupDone = false;
					}
					
					if(setupDone) {
						
						// Null entries are skipped, so two issues and one subscription give three
						// IDs, issues first.
						ArrayList<String> skuToQuery = new ArrayList<String>();
						for(Issue i : Variables.getIssues(false)){
							if(i!=null)
								skuToQuery.add(i.product_id);
						}
						
						if(Variables.subscriptions != null) {
							for(Subscription s : Variables.subscriptions) {
								if(s!=null)
									skuToQuery.add(s.product_id);
							}
						}
						
						try {
							Variables.mHelper.queryInventoryAsync(true, skuToQuery,
								activity.mGotInventoryListener);
						} catch (IllegalStateException e) {
							setupDone = false;
						}
					} else {
						Log.e("Main", "Setup NOT done..");
						Variables.IN_APP_BILLING = false;
					}
				}
			}//try
			catch(NullPointerException ex){
				Log.e("Main", "NullPointerException while quering inventory.");
			}
			
		}
	}
