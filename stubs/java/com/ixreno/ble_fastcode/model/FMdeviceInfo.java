// Stand-in (stubs/) for the wristband SDK: device info message (the app reads nothing from it).
package com.ixreno.ble_fastcode.model;

public class FMdeviceInfo {
}
