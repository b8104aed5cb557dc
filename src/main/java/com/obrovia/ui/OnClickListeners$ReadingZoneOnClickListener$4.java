/*
 * Runs when the user confirms the reading-zone dialog and starts a Bluetooth LE beacon scan if the
 * device can do one. If BLE is not supported it shows a message and cancels the dialog. If
 * Bluetooth is off it asks the system to enable it and leaves the dialog open. Otherwise it reads
 * the beacon UUID and major value from BuildConfig by reflection and starts an LE scan with a
 * callback object. A timer stops the scan after 10 seconds unless the static BLE.beaconFound flag
 * is set, and then resets that flag.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrovia.api.Variables;
import com.obrovia.data.BLE;
import com.presspadapp.a.BuildConfig;
import com.presspadapp.mobileacademyforteachers.R;

import java.lang.reflect.Field;

class OnClickListeners$ReadingZoneOnClickListener$4 implements View.OnClickListener
{
   final Dialog dialog;
   final OnClickListeners$ReadingZoneOnClickListener listener;
   final String tag;

   OnClickListeners$ReadingZoneOnClickListener$4(OnClickListeners$ReadingZoneOnClickListener listener, Dialog dialog, String tag)
   {
      this.listener = listener;
      this.dialog = dialog;
      this.tag = tag;
   }

   public void onClick(View view)
   {
      final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // The BLE system feature and the LE scan calls exist only from API 18 (JELLY_BEAN_MR2), so
      // older versions are treated as having no BLE.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
         Variables.HAS_BLE = listener.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
      else
         Variables.HAS_BLE = false;
      // The adapter is dereferenced only after HAS_BLE is true, so this check must stay first.
      if (!Variables.HAS_BLE)
      {
         CustomToast.makeText(listener.context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
         // cancel() fires the OnCancelListener that the parent listener registers on the dialog;
         // the dismiss() below does not.
         this.dialog.cancel();
      }
      else if (!bluetoothAdapter.isEnabled())
      {
         CustomToast.makeText(listener.context, R.string.ble_enable, Toast.LENGTH_SHORT).show();
         // The dialog stays open here, so the user can tap again once Bluetooth is on.
         listener.context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
      }
      else
      {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            try
            {
               // getField throws NoSuchFieldException when BuildConfig lacks the field, which
               // sends control to the handler that shows the "not configured" message.
               Field uuidField = BuildConfig.class.getField("BEACONS_UUID");
               Field majorField = BuildConfig.class.getField("BEACONS_MAJOR");
               if ((uuidField != null) && (majorField != null))
               {
                  // Both fields are static, so they are read with a null instance.
                  BLE beacon = new BLE((String)uuidField.get(null), majorField.getInt(null));
                  CustomToast.makeText(listener.context, R.string.beacon_search, Toast.LENGTH_SHORT).show();
                  final OnClickListeners$ReadingZoneOnClickListener$4$1 scanCallback = new OnClickListeners$ReadingZoneOnClickListener$4$1(this, beacon, bluetoothAdapter);
                  // Stop scanning after 10 seconds if no beacon has been found
                  new Handler().postDelayed(new Runnable()
                  {

                     public void run()
                     {
                        // The scan is stopped only when nothing was found; either way the flag is
                        // reset for the next attempt.
                        if (!BLE.beaconFound)
                        {
                           bluetoothAdapter.stopLeScan(scanCallback);
                           listener.context.runOnUiThread(new Runnable()
                           {
                              public void run()
                              {
                                 CustomToast.makeText(listener.context.getBaseContext(), R.string.ble_beacons_not_found, Toast.LENGTH_LONG).show();
                              }
                           });
                        }
                        BLE.beaconFound = false;
                     }
                  }
                  , 10000L);
                  // The stop timer is posted before the scan starts, so every scan is bounded by
                  // the 10000 ms delay.
                  bluetoothAdapter.startLeScan(scanCallback);
               }
               else
               {
                  Log.e(tag, "Beacon parameters are not set. Please update .properties file.");
               }
            }
            catch (NoSuchFieldException e)
            {
               Log.e(tag, "Class does not have required field.");
               this.listener.context.runOnUiThread(new Runnable()
               {
                  public void run()
                  {
                     CustomToast.makeText(listener.context.getBaseContext(), "Application is not configured for free reading zones.", Toast.LENGTH_LONG).show();
                  }
               });
            }
            catch (IllegalAccessException e)
            {
               Log.e(tag, "Illegal access to class.");
               e.printStackTrace();
            }
         // Runs after the scan has started or failed, but only in the Bluetooth-enabled branch.
         this.dialog.dismiss();
      }
   }
}
