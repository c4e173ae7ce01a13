/*
 * Stand-in for the device vendor's platform class, which lives on the device and can't be had here.
 * It only answers whether the device has barcode hardware and a camera module; the answers come
 * from the system properties stub.deviceinfo.barcode and stub.deviceinfo.camera, false when unset,
 * so that a run or a test can set them.
 */
package com.veldazo.system.hardware;

import android.os.SystemProperties;

public class DeviceInfo {
    public static boolean isSupportBarcode() {
        return SystemProperties.getBoolean("stub.deviceinfo.barcode", false);
    }

    public static boolean isSupportCamera() {
        return SystemProperties.getBoolean("stub.deviceinfo.camera", false);
    }
}
