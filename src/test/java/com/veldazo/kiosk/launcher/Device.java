/*
 * The device's part that the float service tests and AppRunner both play in Robolectric: cameras,
 * installed packages, the overlay windows and touches on them.
 */
package com.veldazo.kiosk.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Holds only static helpers, and the private constructor blocks instances. Each helper looks up
 * the current RuntimeEnvironment application, so it acts on the device state of the test that is
 * running.
 */
final class Device {
    private Device() {
    }

    static CameraManager cameras() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The characteristics carry only lens facing and flash availability. Tests register several
     * ids with different values to control which camera the service picks.
     */
    static void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras()).addCamera(id, c);
    }

    /**
     * A PackageInfo with just the package name is enough for the package manager to report that
     * package as installed.
     */
    static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Returns the views added through the window manager and not yet removed, as its Robolectric
     * shadow records them.
     */
    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Down time and event time are both now, with meta state 0. dispatchTouchEvent runs the view's
     * handlers synchronously, so the event can be recycled straight after.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
