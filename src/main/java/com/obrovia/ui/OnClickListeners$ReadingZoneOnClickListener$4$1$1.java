/*
 * Runnable that the beacon scan callback posts to the UI thread. It shows a short toast saying the
 * reading-zone beacon was found, using the activity's base context.
 */
package com.obrovia.ui;

import android.widget.Toast;

import com.presspadapp.mobileacademyforteachers.R;

class OnClickListeners$ReadingZoneOnClickListener$4$1$1 implements Runnable {
    final OnClickListeners$ReadingZoneOnClickListener$4$1 scanCallback;

    OnClickListeners$ReadingZoneOnClickListener$4$1$1(OnClickListeners$ReadingZoneOnClickListener$4$1 callback) {
        scanCallback = callback;
    }

    @Override
    public void run() {
        CustomToast.makeText(scanCallback.clickListener.listener.context.getBaseContext(), R.string.beacon_found, Toast.LENGTH_SHORT).show();
    }
}
