package com.obrovia.ui;

import android.view.View;

/**
 * Set on the inner box in onLongClick, above the background whose listener dismisses.
 */
class OnClickListeners$DeleteOnClickListener$2 implements View.OnClickListener {
    final OnClickListeners$DeleteOnClickListener listener;

    OnClickListeners$DeleteOnClickListener$2(OnClickListeners$DeleteOnClickListener deleteOnClickListener) {
        listener = deleteOnClickListener;
    }

    // Swallows clicks so they don't reach the dismissing background
    @Override
    public void onClick(View arg0) {
    }
}
