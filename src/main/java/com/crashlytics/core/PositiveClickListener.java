/*
 * Button handler that turns on send-without-prompt, records a decision of true on the parent's
 * latch, then closes the dialog.
 */
package com.crashlytics.core;

import android.content.DialogInterface;

class PositiveClickListener
implements DialogInterface.OnClickListener {

    final PromptDialogRunnable parent;

	PositiveClickListener(PromptDialogRunnable parent) { this.parent = parent; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        this.parent.controller.setSendWithoutPrompt(true);
        this.parent.decision.setDecision(true);
		dialog.dismiss();
	}
}
