/*
 * Button handler that records a decision of false on the parent's latch, releasing any waiting
 * thread, then closes the dialog.
 */
package com.crashlytics.core;

import android.content.DialogInterface;

class NegativeClickListener
implements DialogInterface.OnClickListener {

    final PromptDialogRunnable parent;

	NegativeClickListener(PromptDialogRunnable parent) { this.parent = parent; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        this.parent.decision.setDecision(false);
		dialog.dismiss();
	}
}
