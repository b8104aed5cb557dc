/*
 * Button handler that records a decision of true on the parent's latch without touching the
 * send-without-prompt preference, then closes the dialog.
 */
package com.crashlytics.core;

import android.content.DialogInterface;

class NeutralClickListener
implements DialogInterface.OnClickListener {

    final PromptDialogRunnable parent;

	NeutralClickListener(final PromptDialogRunnable parent) { this.parent = parent; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        this.parent.decision.setDecision(true);
		dialog.dismiss();
	}
}
