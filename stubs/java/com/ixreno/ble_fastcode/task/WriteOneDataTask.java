// Stand-in (stubs/) for the wristband SDK: writes one command frame to the connected band (here: logs it).
package com.ixreno.ble_fastcode.task;

import android.content.Context;
import android.util.Log;

import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;

public class WriteOneDataTask implements Runnable {

    private final Context context;
    private final byte[] data;

    public WriteOneDataTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        WristBandDevice band = WristBandDevice.getInstance(context);
        if (band.isConnected()) {
            Log.i("WristBand", "write " + hex);
            band.getListener().onCharacteristicWriteData();
        } else {
            Log.i("WristBand", "not connected, dropped " + hex);
        }
    }
}
