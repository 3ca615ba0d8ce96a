// Stand-in (stubs/) for the wristband SDK: the band itself (scan, connect, command frames).
package com.ixreno.ble_fastcode.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.ixreno.ble_fastcode.task.WriteOneDataTask;

import java.util.Calendar;

public class WristBandDevice {

    private static WristBandDevice instance;

    private final Context context;
    private volatile InewAgreementListener listener;
    private volatile BluetoothDevice device;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            listener.onWristBandFindNewAgreement(device);
        }
    };

    private WristBandDevice(Context context) {
        this.context = context;
    }

    public static synchronized WristBandDevice getInstance(Context context, Object unused, InewAgreementListener listener) {
        WristBandDevice band = getInstance(context);
        band.listener = listener;
        return band;
    }

    public static synchronized WristBandDevice getInstance(Context context) {
        // one band per application (a Robolectric test makes a new application each time)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WristBandDevice(context.getApplicationContext());
        }
        return instance;
    }

    public InewAgreementListener getListener() {
        return listener;
    }

    public void startLeScan() {
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopLeScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
    }

    public void connect(BluetoothDevice device) {
        this.device = device;
        context.sendBroadcast(new Intent("com.WRISTBAND_CONNECT"));
    }

    public void disconnect() {
        device = null;
        context.sendBroadcast(new Intent("com.WRISTBAND_DISCONNECT"));
    }

    public boolean isConnected() {
        return device != null;
    }

    public byte[] readWristBandTime() {
        Calendar now = Calendar.getInstance();
        return new byte[] {0x01,
                (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)};
    }

    public byte[] writeWristBandMintunue() {
        return new byte[] {0x02};
    }

    public byte[] readDialyData() {
        return new byte[] {0x03};
    }

    public byte[] setWristBandGestureAndLight(boolean light, boolean hand, boolean enUnit, boolean time24, boolean autoSleep) {
        return new byte[] {0x04, bit(light), bit(hand), bit(enUnit), bit(time24), bit(autoSleep)};
    }

    public byte[] writeWristBandUserNew(int height, int weight, boolean male, int age, int targetSteps) {
        return new byte[] {0x05, (byte) height, (byte) weight, bit(male), (byte) age,
                (byte) (targetSteps >> 16), (byte) (targetSteps >> 8), (byte) targetSteps};
    }

    public void writeDataToPedomater(int a, int startHour, int endHour) {
        byte[] frame = new byte[] {0x06, (byte) a, (byte) startHour, (byte) endHour};
        NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, frame));
    }

    private static byte bit(boolean b) {
        return (byte) (b ? 1 : 0);
    }
}
