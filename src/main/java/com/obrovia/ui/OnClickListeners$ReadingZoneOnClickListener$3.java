/*
 * Click handler that dismisses the reading-zone dialog given at construction, with no other effect
 * on the owning listener or on app state.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;

class OnClickListeners$ReadingZoneOnClickListener$3 implements View.OnClickListener {
    final OnClickListeners$ReadingZoneOnClickListener listener;
    final Dialog dialog;

    OnClickListeners$ReadingZoneOnClickListener$3(OnClickListeners$ReadingZoneOnClickListener readingZoneOnClickListener, Dialog dialog) {
        listener = readingZoneOnClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
