/*
 * Checks that the manifest maps the customizing action to PartnerCustomizationReceiver, and that
 * delivering that broadcast leaves the global barcode_enable_switch setting unset.
 */
package com.veldazo.kiosk.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartnerCustomizationReceiverTest {
    @Test
    public void manifestReceiverTakesBroadcastAndChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // setClassName makes the intent explicit, so the query below returns this receiver's
        // manifest entry.
        Intent intent = new Intent("com.veldazo.customizing.action.RUN")
                .setClassName(app, PartnerCustomizationReceiver.class.getName());

        assertEquals(PartnerCustomizationReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);

        // sendBroadcast queues delivery on the main looper, and idling the looper runs onReceive
        // before the assertions. A count of exactly 1 shows the receiver sent no broadcast of its
        // own.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertNull(Settings.Global.getString(app.getContentResolver(), "barcode_enable_switch"));
    }
}
