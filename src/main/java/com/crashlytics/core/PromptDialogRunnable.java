/*
 * Builds and shows the report prompt dialog on the given activity, and the button listeners report
 * the user's choice through the shared DecisionLatch. The message goes in a padded TextView inside
 * a ScrollView, with links detected. The send button is always added. The cancel and always-send
 * buttons are added only when settings.d and settings.f are set.
 */
package com.crashlytics.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

class PromptDialogRunnable
implements Runnable {

    final CrashlyticsController controller;

    final Activity activity;
    final DecisionLatch decision;
    final DialogContent promptInfo;
    final a.a.a.a.a.g.p settings;

    PromptDialogRunnable(final CrashlyticsController controller, final Activity activity, final DecisionLatch decision, final DialogContent promptInfo, final a.a.a.a.a.g.p settings) {
        this.controller = controller;
        this.activity = activity;
        this.decision = decision;
        this.promptInfo = promptInfo;
        this.settings = settings;
    }

    @Override
    public void run() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		NeutralClickListener neutralClickListener = new NeutralClickListener(this);
		// The screen density is passed to dipToPixels for every padding value below.
		float scale = this.activity.getResources().getDisplayMetrics().density;
		int padding = CrashlyticsController.dipToPixels(this.controller, scale, 5);
		TextView textView = new TextView(this.activity);
		// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
		// message clickable.
		textView.setAutoLinkMask(Linkify.ALL);
		textView.setText(this.promptInfo.getMessage());
		textView.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
		textView.setPadding(padding, padding, padding, padding);
		textView.setFocusable(false);
		// The ScrollView keeps long messages scrollable inside the dialog.
		ScrollView scrollView = new ScrollView(this.activity);
		scrollView.setPadding(
             CrashlyticsController.dipToPixels(this.controller, scale, 14),
             CrashlyticsController.dipToPixels(this.controller, scale, 2),
             CrashlyticsController.dipToPixels(this.controller, scale, 10),
             CrashlyticsController.dipToPixels(this.controller, scale, 12));
		scrollView.addView(textView);
        // Because the dialog is not cancelable, a back press cannot close it without a decision,
        // so a waiting thread is released only by a button.
        dialog.setView(scrollView).setTitle(this.promptInfo.getTitle()).setCancelable(false).setNeutralButton(this.promptInfo.getSendButtonTitle(), neutralClickListener);
		// Without this flag the user cannot decline, and only send or always-send remain.
		if(this.settings.d) {
			NegativeClickListener negativeListener = new NegativeClickListener(this);
            dialog.setNegativeButton(this.promptInfo.getCancelButtonTitle(), negativeListener);
		}

		if(this.settings.f) {
			PositiveClickListener positiveListener = new PositiveClickListener(this);
            dialog.setPositiveButton(this.promptInfo.getAlwaysSendButtonTitle(), positiveListener);
		}

        dialog.show();
	}

}
