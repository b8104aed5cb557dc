package com.obrovia;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's text toast below target SDK 30: Robolectric's toast has no view, the platform's
 * has one holding the text in android.R.id.message (CustomToast colours it).
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Keeps Robolectric's record of the shown toast and adds only the view.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        // Code that reads getView().findViewById(android.R.id.message) finds the text.
        toast.setView(message);
        return toast;
    }
}
