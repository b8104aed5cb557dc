/*
 * Submit button handler for the promo dialog. It passes the clicked button to postPromo, which
 * finds the code field among the button's siblings, and then dismisses the dialog.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;

class OnClickListeners$PromoOnClickListener$4 implements View.OnClickListener {
    final OnClickListeners$PromoOnClickListener listener;
    final Dialog dialog;

    OnClickListeners$PromoOnClickListener$4(OnClickListeners$PromoOnClickListener promoOnClickListener, Dialog dialog) {
        listener = promoOnClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        listener.postPromo(v);
        if(dialog != null)
            dialog.dismiss();
    }
}
