/*
 * Background tap handler for the delete dialog. Clicking the translucent area around the panel
 * dismisses the dialog without deleting anything.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;

class OnClickListeners$DeleteOnClickListener$1 implements View.OnClickListener {
    final OnClickListeners$DeleteOnClickListener listener;
    final Dialog dialog;

    OnClickListeners$DeleteOnClickListener$1(OnClickListeners$DeleteOnClickListener deleteOnClickListener, Dialog dialog) {
        listener = deleteOnClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
