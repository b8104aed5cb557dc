/*
 * Handles the answer to the inventory query. A failure switches in-app billing off. A success
 * stores the inventory in Variables and has the activity check which items are owned. On first
 * use, it also passes a receipt of the purchases to an ObroViaApi.restorePurchases task.
 */
package com.obrovia.ui;

import android.util.Log;

import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.IabResult;
import com.obrovia.billing.Inventory;

import org.json.JSONException;

	/**
	 * Callback for the inventory query.
	 *
	 */
	class ActivityMain$InventoryListener implements IabHelper.QueryInventoryFinishedListener {
		final ActivityMain activity;
		
		ActivityMain$InventoryListener(ActivityMain activity){
			this.activity = activity;
		}
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("Main", "Query inventory finished.");
	
			// Is it a failure?
			if (result.isFailure()) {
				Variables.IN_APP_BILLING = false;
				Log.e("Main", "Failed to query inventory. In-app billing disabled." + result);
				// A result that is neither failure nor success falls through both branches and
				// changes nothing.
				return;
			} 
	
			else if (result.isSuccess()) {
				Log.d("Main", "Query inventory was successful.");
				Variables.inventory = inventory;
				// This runs after the inventory is stored and before the receipt is built from
				// Variables.purchases.
				activity.checkPurchases();  //check which items we own
			
				//Should we restore purchases?
				if(activity.firstUse)
				{
					try {
						// The flag is true only when storeType equals the one store-type string
						// checked here. A null, empty or "[]" receipt means nothing to restore, so
						// no task starts.
						String receipt = JSON.createReceipt(Variables.purchases,
								Variables.storeType.equals("amazon_appstore"));
						if (receipt == null || receipt.isEmpty() || receipt.equals("[]")) {
							Log.i("Main", "No purchases to restore.");
						} else {
							ObroViaApi.restorePurchases worker = new ObroViaApi.restorePurchases();
							worker.execute(receipt, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
	}
