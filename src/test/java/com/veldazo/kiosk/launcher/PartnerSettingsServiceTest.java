/*
 * Exercises PartnerSettingsService's AIDL interface. bind calls onBind directly with an intent,
 * and remote wraps the returned binder with Stub.asInterface. The tests cover settings kept per
 * namespace, the action check on bind, wallpaper copying into a folder, and system properties. The
 * last test repeats the calls through the generated Proxy and the Stub's onTransact, so parcel
 * marshalling is checked as well. The TemporaryFolder rule gives each test its own directory and
 * deletes it afterwards.
 */
package com.veldazo.kiosk.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartnerSettingsServiceTest {
    private static final String ACTION = "com.veldazo.kiosk.action.SettingsRemoteService";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * onBind is called directly, not through bindService, so the action check alone decides
     * whether a binder comes back.
     */
    private static IBinder bind(String action) {
        Intent intent = new Intent(action);
        PartnerSettingsService service = Robolectric.buildService(PartnerSettingsService.class, intent).create().get();
        return service.onBind(intent);
    }

    private static IPartnerKioskRemoteService remote() {
        // For an in-process binder, asInterface returns the Stub implementation itself, so these
        // calls never pass through parcels.
        return IPartnerKioskRemoteService.Stub.asInterface(bind(ACTION));
    }

    @Test
    public void putAndGetSettingsByNamespace() throws Exception {
        IPartnerKioskRemoteService service = remote();
        // Namespaces 0 and 1 hold separate values for the same key. A key written only in 2 is not
        // visible from 0 or 1, and an absent key reads null.
        service.putSettingsValueString(0, "kiosk_mode", "on");
        service.putSettingsValueString(1, "kiosk_mode", "secure");
        service.putSettingsValueString(2, "other_key", "x");

        assertEquals("on", service.getSettingsValueString(0, "kiosk_mode"));
        assertEquals("secure", service.getSettingsValueString(1, "kiosk_mode"));
        assertNull(service.getSettingsValueString(2, "kiosk_mode"));
        assertNull(service.getSettingsValueString(0, "other_key"));
        assertNull(service.getSettingsValueString(1, "other_key"));
    }

    @Test
    public void bindWithAnotherActionGetsNoBinder() {
        assertNull(bind("com.veldazo.kiosk.action.Other"));
    }

    @Test
    public void copyWallpaperKeepsSameBaseNameAndRemovesOthers() throws Exception {
        // The source is beach_small.jpg, and the folder already holds beach.jpg and forest.jpg.
        // After the copy, beach_small.jpg has the source's bytes, beach.jpg survives and
        // forest.jpg is deleted.
        File src = tmp.newFile("beach_small.jpg");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        File dir = tmp.newFolder("wallpaper");
        File twin = new File(dir, "beach.jpg");
        File other = new File(dir, "forest.jpg");
        twin.createNewFile();
        other.createNewFile();

        assertTrue(remote().copyWallpaperfile(src.getPath(), dir.getPath()));

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "beach_small.jpg").toPath()));
        assertTrue(twin.exists());
        assertFalse(other.exists());
    }

    @Test
    public void copyWallpaperCreatesMissingFolderKeepsItOnSelfCopyAndFailsOnMissingSource() throws Exception {
        File src = tmp.newFile("city.png");
        Files.write(src.toPath(), new byte[] {4, 5});
        // new/dir does not exist yet, so the first copy must create both levels.
        File dir = new File(tmp.getRoot(), "new/dir");
        File copy = new File(dir, "city.png");

        assertTrue(remote().copyWallpaperfile(src.getPath(), dir.getPath()));
        // Copying the folder's own copy onto itself returns true and keeps its two bytes rather
        // than emptying the file.
        assertTrue(remote().copyWallpaperfile(copy.getPath(), dir.getPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(copy.toPath()));
        // A missing source returns false and adds nothing, so the folder still lists only
        // city.png.
        assertFalse(remote().copyWallpaperfile(new File(tmp.getRoot(), "gone.png").getPath(), dir.getPath()));
        assertArrayEquals(new String[] {"city.png"}, dir.list());
    }

    @Test
    public void systemPropertySetAndDefault() throws Exception {
        IPartnerKioskRemoteService service = remote();
        service.setSystemProp("persist.kiosk.mode", "locked");
        // An empty value reads back as the default, the same as a property that was never set.
        service.setSystemProp("persist.kiosk.empty", "");

        assertEquals("locked", service.getSystemProp("persist.kiosk.mode", "def"));
        assertEquals("def", service.getSystemProp("persist.kiosk.unset", "def"));
        assertEquals("def", service.getSystemProp("persist.kiosk.empty", "def"));
    }

    /** A caller in another process gets the Proxy, whose calls go through the Stub's onTransact. */
    @Test
    public void callsFromAnotherProcessTravelThroughParcels() throws Exception {
        IBinder local = bind(ACTION);
        // An IBinder whose queryLocalInterface returns null, so asInterface builds the generated
        // Proxy instead of handing back the Stub.
        IBinder remoteBinder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("queryLocalInterface")) {
                        return null;
                    }
                    // In-process, the Proxy's writes leave the data parcel's position at its end,
                    // so it is rewound before the Stub reads it. The Stub's writes do the same to
                    // the reply, so that parcel is rewound before the Proxy reads it.
                    if (method.getName().equals("transact")) {
                        ((Parcel) args[1]).setDataPosition(0);
                        boolean handled = local.transact((int) args[0], (Parcel) args[1], (Parcel) args[2], (int) args[3]);
                        ((Parcel) args[2]).setDataPosition(0);
                        return handled;
                    }
                    // Every other IBinder method is forwarded to the real binder by reflection.
                    return method.invoke(local, args);
                });
        IPartnerKioskRemoteService service = IPartnerKioskRemoteService.Stub.asInterface(remoteBinder);

        service.putSettingsValueString(1, "lock_key", "value");
        assertEquals("value", service.getSettingsValueString(1, "lock_key"));
        service.setSystemProp("persist.kiosk.remote", "yes");
        assertEquals("yes", service.getSystemProp("persist.kiosk.remote", "no"));
        File out = tmp.newFolder("out");
        // Over the parcel path, a missing source still returns false, and a new empty file copies
        // successfully.
        assertFalse(service.copyWallpaperfile(new File(tmp.getRoot(), "none.png").getPath(), out.getPath()));
        assertTrue(service.copyWallpaperfile(tmp.newFile("sky.png").getPath(), out.getPath()));
    }
}
