/*
 * Background tap handler for the promo-code dialog. A click outside the inner panel dismisses the
 * dialog without redeeming any code.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;

class OnClickListeners$PromoOnClickListener$1 implements View.OnClickListener {
    final OnClickListeners$PromoOnClickListener listener;
    final Dialog dialog;

    OnClickListeners$PromoOnClickListener$1(OnClickListeners$PromoOnClickListener promoOnClickListener, Dialog dialog) {
        listener = promoOnClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0)
    {
        dialog.dismiss();
    }
}
