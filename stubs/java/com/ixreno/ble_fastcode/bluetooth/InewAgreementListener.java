// Stand-in (stubs/) for the wristband SDK: the callbacks through which the band's answers reach the app.
package com.ixreno.ble_fastcode.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;

public interface InewAgreementListener {

    void onWristBandFindNewAgreement(BluetoothDevice device);

    void onCharacteristicWriteData();

    void onWristBandReadDailyData(DailySport dailySport);

    void onWristBandReading(LocalSport localSport);

    void deviceInfoMessage(FMdeviceInfo deviceInfo);
}
