/*
 * Keyboard action handler for the promo field. Pressing Done submits the code through postPromo,
 * then hides the soft keyboard and dismisses the dialog.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class OnClickListeners$PromoOnClickListener$3 implements TextView.OnEditorActionListener {
    final OnClickListeners$PromoOnClickListener listener;
    final Dialog dialog;

    OnClickListeners$PromoOnClickListener$3(OnClickListeners$PromoOnClickListener promoOnClickListener, Dialog dialog) {
        listener = promoOnClickListener;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            listener.postPromo(v);
            if (dialog != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.dismiss();
            }
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after submission.
        return false;
    }
}
