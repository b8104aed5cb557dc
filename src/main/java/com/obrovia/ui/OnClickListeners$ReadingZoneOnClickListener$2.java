/*
 * Cancel callback for a reading-zone dialog. It dismisses the dialog interface passed in when that
 * dialog is cancelled, for example by a back press.
 */
package com.obrovia.ui;

import android.content.DialogInterface;

class OnClickListeners$ReadingZoneOnClickListener$2 implements DialogInterface.OnCancelListener {
    final OnClickListeners$ReadingZoneOnClickListener listener;

    OnClickListeners$ReadingZoneOnClickListener$2(OnClickListeners$ReadingZoneOnClickListener readingZoneOnClickListener) {
        listener = readingZoneOnClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
