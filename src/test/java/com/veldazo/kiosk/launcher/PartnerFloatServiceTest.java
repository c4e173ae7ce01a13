/*
 * Drives PartnerFloatService under Robolectric using the shared Device helpers. Tests set up
 * cameras, packages, DeviceInfo properties or the setup-complete flag, start the service with an
 * extra_float_menu value, and most then touch the overlay window it adds. The assertions pin down
 * the window's size and place, which camera's torch a flash tap toggles, and when the service
 * stops itself. They also cover what a barcode tap writes, broadcasts or starts, and that destroy
 * turns the torch off, removes the window and drops its torch callback. A last test covers
 * exRunTime's output handling.
 */
package com.veldazo.kiosk.launcher;

import static com.veldazo.kiosk.launcher.Device.addCamera;
import static com.veldazo.kiosk.launcher.Device.cameras;
import static com.veldazo.kiosk.launcher.Device.installPackage;
import static com.veldazo.kiosk.launcher.Device.overlays;
import static com.veldazo.kiosk.launcher.Device.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnerFloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched from the test's application. Its shadow reports the torch mode set for each camera
     * id.
     */
    private final CameraManager cameras = cameras();

    /**
     * user_setup_complete starts unset in every test, and tests that skip this helper exercise the
     * not-yet-set-up path.
     */
    private void setupComplete() {
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
    }

    /**
     * A null menu leaves the extra out entirely. startCommand(0, 1) delivers the intent with flags
     * 0 and start id 1, after create has run.
     */
    private ServiceController<PartnerFloatService> start(String menu) {
        Intent intent = new Intent(app, PartnerFloatService.class);
        if (menu != null) {
            intent.putExtra("extra_float_menu", menu);
        }
        return Robolectric.buildService(PartnerFloatService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Down and up at the same point with no move in between, so the service sees a tap rather than
     * a drag.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 300, 400);
        touch(view, MotionEvent.ACTION_UP, 300, 400);
    }

    /**
     * The shadow keeps every broadcast sent since the test began, in send order, so the tests
     * index into it by position.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void flashTapsToggleTorchOfFirstBackFlashCamera() {
        // Only camera "2" both faces back and has a flash: "0" faces front and "1" has no flash.
        // The taps are therefore expected to toggle the torch of "2".
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK, false);
        addCamera("2", CameraCharacteristics.LENS_FACING_BACK, true);
        setupComplete();
        ServiceController<PartnerFloatService> controller = start("flash");

        View view = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // The window is expected to be 120 by 120 at (100,10), with multi_icon as its background.
        assertEquals(120, params.width);
        assertEquals(120, params.height);
        assertEquals(100, params.x);
        assertEquals(10, params.y);
        assertEquals(R.drawable.multi_icon, shadowOf(view.getBackground()).getCreatedFromResId());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        tap(view);
        assertTrue(shadowOf(cameras).getTorchMode("2"));
        tap(view);
        assertFalse(shadowOf(cameras).getTorchMode("2"));
    }

    @Test
    public void dragMovesWindowAndFiresNothing() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        start("flash");
        View view = overlays().get(0);

        // Starting from (300,400), a move to (319,419) still leaves x at 100, so that move has not
        // yet begun a drag. The later move to (310,425) does begin one, and the window is expected
        // at (210,325).
        touch(view, MotionEvent.ACTION_DOWN, 300, 400);
        touch(view, MotionEvent.ACTION_MOVE, 319, 419);
        assertEquals(100, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        touch(view, MotionEvent.ACTION_MOVE, 310, 425);
        touch(view, MotionEvent.ACTION_UP, 310, 425);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(210, params.x);
        assertEquals(325, params.y);
        // The torch reads on after this tap only if the drag toggled nothing; a toggle from the
        // drag plus this tap would leave it off.
        tap(view);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void destroyTurnsTorchOffAndRemovesView() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        ServiceController<PartnerFloatService> controller = start("flash");
        tap(overlays().get(0));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // Before destroy the tap has turned the torch on. Destroy must switch it off and remove
        // the overlay, leaving no views at all.
        controller.destroy();

        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void torchCallbacksDoNotPileUpOrOutliveService() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        ServiceController<PartnerFloatService> controller = start("flash");
        View view = overlays().get(0);
        tap(view);
        tap(view);
        tap(view);

        // After three taps the log is cleared, so only what the next torch change logs is counted.
        // Exactly one entry under the tag means one callback is registered, not one per tap.
        ShadowLog.clear();
        cameras.setTorchMode("0", false);
        assertEquals(1, ShadowLog.getLogsForTag("Camera~~").size());

        controller.destroy();
        // After destroy, a torch change logs nothing under the tag, which shows the callback was
        // unregistered.
        ShadowLog.clear();
        cameras.setTorchMode("0", true);
        assertTrue(ShadowLog.getLogsForTag("Camera~~").isEmpty());
    }

    @Test
    public void missingModuleStopsOnlyAfterSetup() {
        // A back camera without a flash and no DeviceInfo properties leave both menus without
        // their module. Before setup both services keep running; after setup both stop themselves.
        // Each start builds a new service instance.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, false);
        assertFalse(shadowOf(start("flash").get()).isStoppedBySelf());
        assertFalse(shadowOf(start("barcode").get()).isStoppedBySelf());

        setupComplete();
        assertTrue(shadowOf(start("flash").get()).isStoppedBySelf());
        assertTrue(shadowOf(start("barcode").get()).isStoppedBySelf());
    }

    @Test
    public void noOrUnknownExtraStops() {
        // No extra, or an unrecognised value such as "torch", stops the service even though setup
        // was never marked complete.
        assertTrue(shadowOf(start(null).get()).isStoppedBySelf());
        assertTrue(shadowOf(start("torch").get()).isStoppedBySelf());
    }

    @Test
    public void barcodeHardwareEnablesSwitchOnceAndPressesScanKey() {
        // Makes DeviceInfo report barcode hardware.
        SystemProperties.set("stub.deviceinfo.barcode", "true");
        setupComplete();
        ServiceController<PartnerFloatService> controller = start("barcode");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        View view = overlays().get(0);
        tap(view);
        // The first tap writes barcode_enable_switch=1 and sends two broadcasts: a
        // peripheral-setting change first, then a scan-key press.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "barcode_enable_switch", 0));
        assertEquals("kr.co.bluebird.android.action.PERIPHERAL_SETTING_CHANGED", broadcasts().get(0).getAction());
        assertEquals("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS", broadcasts().get(1).getAction());

        tap(view);
        // The second tap adds only one scan-key press, three broadcasts in all, so the switch is
        // written and announced once.
        assertEquals(3, broadcasts().size());
        assertEquals("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS", broadcasts().get(2).getAction());
    }

    @Test
    public void barcodeWithCameraAndReaderStartsReader() {
        // A back camera without a flash, with the reader package installed and setup complete.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, false);
        installPackage("com.veldazo.reader");
        setupComplete();
        ServiceController<PartnerFloatService> controller = start("barcode");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        tap(overlays().get(0));

        // The tap is expected to start the reader's MainActivity in a new task and to leave the
        // barcode switch unwritten.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.veldazo.reader.MainActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(Settings.Global.getString(app.getContentResolver(), "barcode_enable_switch"));
    }

    @Test
    public void barcodeWithoutReaderRunsCustomizing() {
        // DeviceInfo reports a camera module, but no camera is added, no reader is installed and
        // setup is not marked complete. The tap is expected to send the customizing action with a
        // data URI and start no activity.
        SystemProperties.set("stub.deviceinfo.camera", "true");
        start("barcode");

        tap(overlays().get(0));

        Intent sent = broadcasts().get(0);
        assertEquals("com.veldazo.customizing.action.RUN", sent.getAction());
        assertEquals("bospro://customizing/skipSetupWizard", sent.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exRunTimeReturnsTrimmedOutputOrNull() {
        // Surrounding whitespace is trimmed from the output, and a command that cannot be run
        // yields null rather than an exception.
        assertEquals("kiosk", PartnerFloatService.exRunTime("echo   kiosk  "));
        assertNull(PartnerFloatService.exRunTime("/nonexistent/command"));
    }
}
