/*
 * Bluetooth LE scan callback that looks for one target beacon. The scan record of each named
 * device is parsed into a BLE object and compared with the target. On a match it sets the global
 * BLE.beaconFound flag, stops scanning, and posts a toast and a promo redemption to the UI thread.
 */
package com.obrovia.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.obrovia.data.BLE;

class OnClickListeners$ReadingZoneOnClickListener$4$1 implements BluetoothAdapter.LeScanCallback {
    final OnClickListeners$ReadingZoneOnClickListener$4 clickListener;
    final BLE beaconToFind;
    final BluetoothAdapter bluetoothAdapter;

    OnClickListeners$ReadingZoneOnClickListener$4$1(OnClickListeners$ReadingZoneOnClickListener$4 listener, BLE ble, BluetoothAdapter adapter) {
        clickListener = listener;
        beaconToFind = ble;
        bluetoothAdapter = adapter;
    }

    @Override
    public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Unnamed devices are skipped before parsing, so a target beacon that advertises no name
        // is never matched.
        if (device.getName() != null) {
            Log.e(clickListener.tag, "Device: " + rssi + " - " + device.getAddress() + " " + device.getName());
            BLE ble = new BLE(scanRecord);
            if (beaconToFind.equals(ble)) {
                Log.e(clickListener.tag, "DEVICE FOUND");
                BLE.beaconFound = true;
                clickListener.listener.context.runOnUiThread(new OnClickListeners$ReadingZoneOnClickListener$4$1$1(this));
                bluetoothAdapter.stopLeScan(this);
                // Redeem the reading-zone code once the beacon has been seen
                clickListener.listener.context.runOnUiThread(new OnClickListeners$ReadingZoneOnClickListener$4$1$2(this));
            }
        }
    }
}
