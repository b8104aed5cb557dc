package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.presspadapp.mobileacademyforteachers.R;

/**
 * OnClick listener.
 * Shows free reading zones dialog.
 */
public class OnClickListeners$ReadingZoneOnClickListener implements View.OnClickListener
{
    /**
     * This is an Activity, not a plain Context, because the yes-button listener calls
     * runOnUiThread and startActivity on it.
     */
    final Activity context;

    private static final int BEACON_COUNTER_MAX    = 10;
    private static int beaconCounter               = 0;

    /**
     * Constructor.
     * @param   context
     *          a reference of the activity
     */
   public OnClickListeners$ReadingZoneOnClickListener(Activity context)
   {
      this.context = context;
   }

    /**
     * OnClick action to show the reading zones dialog.
     * onClick
     * @param   view
     *          the View instance that has been clicked
     */
   public void onClick(View view)
   {
      // "BLE" becomes the logging tag passed through to the yes-button listener.
      showFreeReadingZonesDialog("BLE");
   }

   /**
     * Show the free reading zones dialog containing a title and a description.
     * showFreeReadingZonesDialog
     * @param   tag
     *          the logging tag
     */
   public void showFreeReadingZonesDialog(String tag)
   {
      // Every call builds a new dialog from the dialog_yes_no layout.
      final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
      WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
      // Set before show so that the opening animation applies.
      wmlp.windowAnimations = R.style.dialogAnimation;
      dialog.setContentView(R.layout.dialog_yes_no);
      RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.subDialog);
      LinearLayout subLayout = (LinearLayout) dialog.findViewById(R.id.dialogSubMain);
      mainLayout.setOnClickListener(new OnClickListeners$ReadingZoneOnClickListener$1(this, dialog));
      TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
      TextView reading_zone_description = (TextView) dialog.findViewById(R.id.dialogText);
      dialog.setOnCancelListener(new OnClickListeners$ReadingZoneOnClickListener$2(this));
      title.setText(R.string.reading_zone_title);
      reading_zone_description.setText(R.string.reading_zone_description);
      dialog.show();
      // Passing null still makes the inner layout clickable. Taps on the dialog body are consumed
      // there and do not reach the outer layout's listener.
      subLayout.setOnClickListener(null);
      Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
      Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
      btnNo.setOnClickListener(new OnClickListeners$ReadingZoneOnClickListener$3(this, dialog));
      // The tag is handed on only for log messages.
      btnYes.setOnClickListener(new OnClickListeners$ReadingZoneOnClickListener$4(this, dialog, tag));
   }
}
