/*
 * Restores purchases when the restore button is tapped. When online, it builds a receipt from
 * Variables.purchases with JSON.createReceipt, passing true for the Amazon store type. It then
 * runs the ObroViaApi.restorePurchases task and waits for it with get(). An empty receipt shows
 * "No purchases found", and being offline shows the enable-internet message.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class OnClickListeners$RestorePurchases implements View.OnClickListener
{
    private final Context context;
    private final Activity act;

    public OnClickListeners$RestorePurchases(Activity act, Context context)
    {
        this.context = context;
        this.act = act;
    }

    @Override
    public void onClick(View view)
    {
        if (Variables.ONLINE)
        {
            try
            {
                // storeType must be non-null here, because equals is called on it.
                String receipt = JSON.createReceipt(Variables.purchases, Variables.storeType.equals("amazon_appstore"));

                Log.e("BUY", "Receipt length: " + receipt.length());
                // An empty string and an empty JSON array both mean there is nothing to restore.
                if ((receipt.equals("")) || (receipt.equals("[]")))
                {
                    CustomToast.makeText(context, "No purchases found.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // get() makes this click handler wait until the task finishes; interruption
                    // and execution failures are only printed.
                    new ObroViaApi.restorePurchases().execute(receipt, context, act).get();
                }
            }
            catch (JSONException e)
            {
                CustomToast.makeText(context, "Error restoring purchases.\nPlease try again later.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        }
        else
            CustomToast.makeText(this.act.getApplicationContext(), this.act.getString(R.string.enable_internet), Toast.LENGTH_LONG).show();
    }
}
