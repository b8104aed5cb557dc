package com.obrovia.ui;

import android.view.View;

/**
 * Set on the inner promo box so taps inside it don't close the dialog.
 */
class OnClickListeners$PromoOnClickListener$2 implements View.OnClickListener {
    final OnClickListeners$PromoOnClickListener listener;

    OnClickListeners$PromoOnClickListener$2(OnClickListeners$PromoOnClickListener promoOnClickListener) {
        listener = promoOnClickListener;
    }

    // Swallows clicks so they don't reach the dismissing background
    @Override
    public void onClick(View arg0)
    {
    }
}
