/*
 * Refreshes the issue list in the background, then updates the cover lists and the subscription
 * button on the UI thread. doInBackground writes Variables.getIssues(true) to the database only
 * when online and when the horizontal adapter exists. onPostExecute closes the actions panel if it
 * is open and notifies both adapters so they re-read Variables.
 */
package com.obrovia.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;

class ActivityMain$updateIssues extends AsyncTask<String,Void,String> {



    final ActivityMain main;

    ActivityMain$updateIssues(ActivityMain activitymain) {
        main = activitymain;
    }

    @Override
    protected String doInBackground(String... params) {
        if(main.coverMainAdapter != null) {
            if(!Variables.ONLINE) {
                return null;
            }
            Issue issues[] = Variables.getIssues(true);
            if(issues != null && issues.length > 0) {
                Variables.db.addReplaceIssue(issues);
            }
        }
        return null;
    }

    protected void onPostExecute(String s) {
        if(main.viewActionsContentView != null && main.viewActionsContentView.isActionsShown()) {
            main.viewActionsContentView.showContent();
        }
        if(main.coverMainAdapter != null) {
            main.coverMainAdapter.notifyDataSetChanged();
        }
        if(Variables.IS_TABLET && main.coverLargeAdapter != null) {
            main.coverLargeAdapter.notifyDataSetChanged();
        }
        Log.i("Main", "Has subscription: " + Variables.hasSubscription);
        Log.i("Main", "Sub available: " + Variables.sub_available);
        // The button is hidden when the user already holds a subscription or when none is offered;
        // otherwise it is shown.
        if(main.btnSubscription != null && (Variables.hasSubscription || !Variables.sub_available)) {
            main.btnSubscription.setVisibility(View.GONE);
        } else {
            if(main.btnSubscription != null) {
                main.btnSubscription.setVisibility(View.VISIBLE);
            }
        }
        super.onPostExecute(s);
    }
}
