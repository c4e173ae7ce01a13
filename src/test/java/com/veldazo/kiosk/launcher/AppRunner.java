/*
 * Start of the app here: Robolectric plays Android and the device, and this runner does the host's
 * part for one component, chosen with -Drun=deviceinfo|settings|float|receiver, printing what the
 * app's own code shows or did. It is no test; run it with `mvn -q test -Dtest=AppRunner -Drun=...`
 * (the README lists the inputs of each component).
 */
package com.veldazo.kiosk.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Runs as one JUnit test under Robolectric, so the app's manifest, resources and shadows are
 * loaded before any driver starts. The -Drun property picks one of the four drivers below, and
 * each driver reads only its own system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * Robolectric gives each test a fresh Application. The drivers use it for the content resolver
     * and the package manager, and its shadow records the broadcasts sent and the activities
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // With no -Drun this defaults to deviceinfo. An unknown value only prints a line and
        // throws nothing, so the run still passes.
        String run = System.getProperty("run", "deviceinfo");
        if ("deviceinfo".equals(run)) {
            deviceInfo();
        } else if ("settings".equals(run)) {
            settings();
        } else if ("float".equals(run)) {
            floatIcon();
        } else if ("receiver".equals(run)) {
            receiver();
        } else {
            System.out.println("unknown -Drun=" + run + " (deviceinfo, settings, float or receiver)");
        }
    }

    /** -Dmodel, -Drelease, -Dserial: the device's Build values. */
    private void deviceInfo() {
        // These are set before setupActivity because the activity is created inside that call and
        // must see them when it fills its views. The defaults match DeviceInfoActivityTest.
        ShadowBuild.setModel(System.getProperty("model", "KX-100"));
        ShadowBuild.setVersionRelease(System.getProperty("release", "15"));
        ShadowBuild.setSerial(System.getProperty("serial", "SN0042"));
        // setupActivity takes the activity through create, start and resume, so the text views are
        // already filled when they are read below.
        DeviceInfoActivity activity = Robolectric.setupActivity(DeviceInfoActivity.class);
        System.out.println("model: " + text(activity.findViewById(R.id.model_name_value_tv)));
        System.out.println("os version: " + text(activity.findViewById(R.id.os_version_value_tv)));
        System.out.println("serial: " + text(activity.findViewById(R.id.serial_number_value_tv)));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if
     * findViewById found nothing for the id.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * -Daction (default com.veldazo.kiosk.action.SettingsRemoteService) and -Dcalls, ';'-separated:
     * put:NS:KEY:VALUE, get:NS:KEY, copy:SOURCE:FOLDER, setprop:KEY:VALUE, getprop:KEY:DEFAULT.
     */
    private void settings() throws Exception {
        // The intent's action decides whether onBind hands back a binder. For any other action the
        // result is null, which the check below reports.
        Intent intent = new Intent(System.getProperty("action", "com.veldazo.kiosk.action.SettingsRemoteService"));
        // onBind is called directly rather than through bindService. That makes the IBinder the
        // service's own, so asInterface returns the local implementation and calls never pass
        // through parcels.
        PartnerSettingsService service = Robolectric.buildService(PartnerSettingsService.class, intent).create().get();
        IPartnerKioskRemoteService remote = IPartnerKioskRemoteService.Stub.asInterface(service.onBind(intent));
        if (remote == null) {
            System.out.println("bind " + intent.getAction() + ": no binder");
            return;
        }
        // With the empty default, split yields one empty string. That string matches no branch,
        // and the last check skips it, so nothing is printed.
        for (String call : System.getProperty("calls", "").split(";")) {
            // The limit of 4 keeps any further colons inside put's VALUE: "put:1:k:a:b" gives
            // ["put", "1", "k", "a:b"]. A missing field throws ArrayIndexOutOfBoundsException, and
            // a non-numeric NS throws NumberFormatException; either ends the run.
            String[] a = call.trim().split(":", 4);
            if ("put".equals(a[0])) {
                remote.putSettingsValueString(Integer.parseInt(a[1]), a[2], a[3]);
                System.out.println(call + " -> done");
            } else if ("get".equals(a[0])) {
                System.out.println(call + " -> " + remote.getSettingsValueString(Integer.parseInt(a[1]), a[2]));
            } else if ("copy".equals(a[0])) {
                boolean copied = remote.copyWallpaperfile(a[1], a[2]);
                String[] files = new File(a[2]).list();
                // The listing is sorted so that the printed folder contents do not depend on the
                // order the file system returns them in.
                Arrays.sort(files);
                System.out.println(call + " -> " + copied + ", folder holds " + Arrays.toString(files));
            } else if ("setprop".equals(a[0])) {
                remote.setSystemProp(a[1], a[2]);
                System.out.println(call + " -> done");
            } else if ("getprop".equals(a[0])) {
                System.out.println(call + " -> " + remote.getSystemProp(a[1], a[2]));
            } else if (!call.trim().isEmpty()) {
                System.out.println(call + " -> unknown call");
            }
        }
    }

    /**
     * -Dmenu (extra_float_menu), -Dcamera=flash|noflash|none (a back camera "0"), -Dbarcode and
     * -DcameraModule (the DeviceInfo stand-in's answers), -Dreader (com.veldazo.reader installed),
     * -Dsetup (user_setup_complete), -Dtouches, ';'-separated: tap, tap:X,Y or drag:X1,Y1:X2,Y2.
     */
    private void floatIcon() {
        // The CameraManager is fetched once and reused for every torch check. Camera "0" is added
        // only when -Dcamera is not none; with noflash it exists but reports no flash.
        CameraManager cameras = Device.cameras();
        String camera = System.getProperty("camera", "none");
        if (!"none".equals(camera)) {
            Device.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, "flash".equals(camera));
        }
        // Both properties are always written, as "false" when not asked for, so DeviceInfo reads
        // an explicit answer rather than an unset property.
        SystemProperties.set("stub.deviceinfo.barcode", System.getProperty("barcode", "false"));
        SystemProperties.set("stub.deviceinfo.camera", System.getProperty("cameraModule", "false"));
        // Boolean.getBoolean is true only when -Dreader equals "true", ignoring case; any other
        // value or no value installs nothing.
        if (Boolean.getBoolean("reader")) {
            Device.installPackage("com.veldazo.reader");
        }
        // Integer.getInteger falls back to 1, so setup counts as complete unless -Dsetup=0. The
        // float tests show the service stops itself for a missing module only once this is 1.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", Integer.getInteger("setup", 1));

        String menu = System.getProperty("menu");
        Intent intent = new Intent(app, PartnerFloatService.class);
        // With no -Dmenu the extra is left out entirely, which the float tests show makes the
        // service stop itself.
        if (menu != null) {
            intent.putExtra("extra_float_menu", menu);
        }
        ServiceController<PartnerFloatService> controller =
                Robolectric.buildService(PartnerFloatService.class, intent).create().startCommand(0, 1);
        // The service must have added its overlay by this point, even when it stopped itself;
        // otherwise get(0) throws IndexOutOfBoundsException.
        View view = Device.overlays().get(0);
        System.out.println("started with extra_float_menu=" + menu + ": " + state(cameras, view)
                + ", stopped itself " + shadowOf(controller.get()).isStoppedBySelf());

        // Counts the broadcasts already printed. The shadow's list keeps every broadcast since
        // start, so after each touch only the new ones are printed.
        int sent = 0;
        for (String touch : System.getProperty("touches", "").split(";")) {
            String[] p = touch.trim().split(":");
            // Skips empty entries, which come from the empty default or from a trailing ';'.
            if (p[0].isEmpty()) {
                continue;
            }
            // A bare "tap" presses and releases at (300,400), and "tap:X,Y" uses X,Y for both. For
            // "drag:300,400:310,425", the down goes to (300,400) and the move and up go to
            // (310,425).
            float[] from = point(p.length > 1 ? p[1] : "300,400");
            float[] to = point(p.length > 2 ? p[2] : p.length > 1 ? p[1] : "300,400");
            Device.touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
            if ("drag".equals(p[0])) {
                Device.touch(view, MotionEvent.ACTION_MOVE, to[0], to[1]);
            }
            Device.touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
            System.out.println(touch + " -> " + state(cameras, view));
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (; sent < broadcasts.size(); sent++) {
                Intent b = broadcasts.get(sent);
                System.out.println("  broadcast " + b.getAction() + (b.getData() != null ? " " + b.getData() : ""));
            }
            // getNextStartedActivity removes each intent from the shadow's queue, so the loop
            // prints each start once and stops when the queue is empty.
            for (Intent a; (a = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  activity started " + a.getComponent().flattenToShortString()
                        + ((a.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? " NEW_TASK" : ""));
            }
        }
        // Read after all touches; prints null if nothing ever wrote the setting.
        System.out.println("barcode_enable_switch: "
                + Settings.Global.getString(app.getContentResolver(), "barcode_enable_switch"));
        // destroy runs the service's teardown. The line after it checks that the torch reads off
        // and that the overlay has left the window manager.
        controller.destroy();
        System.out.println("destroyed: torch " + torch(cameras) + ", view removed " + !Device.overlays().contains(view));
    }

    /**
     * Expects "x,y" as two floats. A value without a comma throws ArrayIndexOutOfBoundsException.
     */
    private static float[] point(String xy) {
        String[] v = xy.split(",");
        return new float[] {Float.parseFloat(v[0]), Float.parseFloat(v[1])};
    }

    /**
     * Reads the window's current LayoutParams, so after a drag it prints the moved position.
     */
    private static String state(CameraManager cameras, View view) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        return "torch " + torch(cameras) + ", window at (" + params.x + "," + params.y + ") "
                + params.width + "x" + params.height;
    }

    /** Robolectric throws for a camera that isn't there or whose torch was never set: both read as off. */
    private static String torch(CameraManager cameras) {
        try {
            return shadowOf(cameras).getTorchMode("0") ? "on" : "off";
        } catch (NullPointerException | IllegalArgumentException e) {
            return "off";
        }
    }

    /** -Daction: the broadcast's action; Android resolves the receiver from the manifest and calls onReceive. */
    private void receiver() throws Exception {
        // setClassName makes the intent explicit for this app's receiver class. If the package
        // manager resolves nothing, the loop below prints nothing.
        Intent intent = new Intent(System.getProperty("action", "com.veldazo.customizing.action.RUN"))
                .setClassName(app, PartnerCustomizationReceiver.class.getName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // The receiver is built through its no-argument constructor and onReceive is called
            // directly on this thread, so its work finishes before the line below prints.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
            // exported is read from the resolved manifest entry.
            System.out.println(intent.getAction() + " delivered to " + info.activityInfo.name
                    + ", exported " + info.activityInfo.exported);
        }
    }
}
