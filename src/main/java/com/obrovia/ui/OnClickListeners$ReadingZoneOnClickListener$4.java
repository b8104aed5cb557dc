package com.obrovia.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obrovia.api.Variables;
import com.obrovia.data.BLE;
import com.presspadapp.a.BuildConfig;
import com.presspadapp.mobileacademyforteachers.R;

import java.lang.reflect.Field;

class OnClickListeners$ReadingZoneOnClickListener$4 implements View.OnClickListener
{
   final Dialog dialog;
   final OnClickListeners$ReadingZoneOnClickListener this$0;
   final String tag;

   OnClickListeners$ReadingZoneOnClickListener$4(OnClickListeners$ReadingZoneOnClickListener listener, Dialog dialog, String tag)
   {
      this.this$0 = listener;
      this.dialog = dialog;
      this.tag = tag;
   }

   public void onClick(View view)
   {
      final BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (Build.VERSION.SDK_INT >= 18)
         Variables.HAS_BLE = this$0.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
      else
         Variables.HAS_BLE = false;
      if (!Variables.HAS_BLE)
      {
         CustomToast.makeText(this$0.context, R.string.ble_not_supported, 0).show();
         this.dialog.cancel();
      }
      else if (!localBluetoothAdapter.isEnabled())
      {
         CustomToast.makeText(this$0.context, R.string.ble_enable, 0).show();
         this$0.context.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
      }
      else
      {
         if (Build.VERSION.SDK_INT >= 18)
            try
            {
               Field localField1 = BuildConfig.class.getField("BEACONS_UUID");
               Field localField2 = BuildConfig.class.getField("BEACONS_MAJOR");
               if ((localField1 != null) && (localField2 != null))
               {
                  BLE localBLE = new BLE((String)localField1.get(null), localField2.getInt(null));
                  CustomToast.makeText(this$0.context, R.string.beacon_search, 0).show();
                  final OnClickListeners$ReadingZoneOnClickListener$4$1 scanCallback = new OnClickListeners$ReadingZoneOnClickListener$4$1(this, localBLE, localBluetoothAdapter);
                  // Stop scanning after 10 seconds if no beacon has been found
                  new Handler().postDelayed(new Runnable()
                  {

                     public void run()
                     {
                        if (!BLE.beaconFound)
                        {
                           localBluetoothAdapter.stopLeScan(scanCallback);
                           this$0.context.runOnUiThread(new Runnable()
                           {
                              public void run()
                              {
                                 CustomToast.makeText(this$0.context.getBaseContext(), R.string.ble_beacons_not_found, 1).show();
                              }
                           });
                        }
                        BLE.beaconFound = false;
                     }
                  }
                  , 10000L);
                  localBluetoothAdapter.startLeScan(scanCallback);
               }
               else
               {
                  Log.e(tag, "Beacon parameters are not set. Please update .properties file.");
               }
            }
            catch (NoSuchFieldException localNoSuchFieldException)
            {
               Log.e(tag, "Class does not have required field.");
               this.this$0.context.runOnUiThread(new Runnable()
               {
                  public void run()
                  {
                     CustomToast.makeText(this$0.context.getBaseContext(), "Application is not configured for free reading zones.", 1).show();
                  }
               });
            }
            catch (IllegalAccessException localIllegalAccessException)
            {
               Log.e(tag, "Illegal access to class.");
               localIllegalAccessException.printStackTrace();
            }
         this.dialog.dismiss();
      }
   }
}
