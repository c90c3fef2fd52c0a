/*
 * Starts the beacon detector service when Bluetooth turns on and stops it when Bluetooth turns
 * off. Static helpers let other code start or stop the service too. A static flag records whether
 * the service was started here, so repeated start or stop calls are ignored.
 */
package com.ce.android.base.app.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.util.CommonUtils;

public class BluetoothAdapterStatusReceiver extends BroadcastReceiver {

    private static final String TAG = BluetoothAdapterStatusReceiver.class.getSimpleName();
    /**
     * Process-wide; it is set only when startService is actually called and cleared only in
     * stopBeaconDetectorService.
     */
    private static boolean isServiceStarted = false;

    public static boolean isBluetoothAvailable() {
        return (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    public static void startBeaconDetectorService(Context mContext) {
        // Requires beacons to be enabled for the brand. On Android O and later, the service is
        // started only while the app is in the foreground, because background service starts are
        // restricted there. The flag stays false, so a later call can retry.
        if (!isServiceStarted && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBeaconEnabled()) {
            Log.v(TAG, "Starting Beacon Detector Service.");
            Intent serviceIntent = new Intent(mContext, BeaconDetectorService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!CommonUtils.isAppIsInBackground(mContext)) {
                    mContext.startService(serviceIntent);
                    isServiceStarted = true;
                }
            } else {
			    mContext.startService(serviceIntent);
                isServiceStarted = true;
            }
        }
    }

    public static void stopBeaconDetectorService(Context mContext) {
        if (isServiceStarted) {
            Log.v(TAG, "Stopping Beacon Detector Service.");
            Intent serviceIntent = new Intent(mContext, BeaconDetectorService.class);
            mContext.stopService(serviceIntent);
            isServiceStarted = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Broadcast Received:" + (intent != null ? intent.getAction() : "Null intent"));
        // Only adapter state changes are handled; the transitional states are just logged.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra defaults to ERROR and falls through to the logging default branch.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.v(TAG, "Bluetooth off");
                    stopBeaconDetectorService(context);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.v(TAG, "Turning Bluetooth off...");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.v(TAG, "Bluetooth on");
                    startBeaconDetectorService(context);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.v(TAG, "Turning Bluetooth on...");
                    break;
                default:
                    Log.v(TAG, "Bluetooth Status: " + state);
                    break;
            }
        }
    }

}
