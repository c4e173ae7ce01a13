/*
 * Sets three Build values through Robolectric's shadow, creates DeviceInfoActivity, and checks
 * that each of its three text views shows the matching value.
 */
package com.veldazo.kiosk.launcher;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    @Test
    public void showsModelReleaseAndSerial() {
        // These must be set before setupActivity, which creates the activity and runs it to
        // resumed; the views are filled during that call.
        ShadowBuild.setModel("KX-100");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setSerial("SN0042");

        DeviceInfoActivity activity = Robolectric.setupActivity(DeviceInfoActivity.class);

        assertEquals("KX-100", ((TextView) activity.findViewById(R.id.model_name_value_tv)).getText().toString());
        assertEquals("15", ((TextView) activity.findViewById(R.id.os_version_value_tv)).getText().toString());
        assertEquals("SN0042", ((TextView) activity.findViewById(R.id.serial_number_value_tv)).getText().toString());
    }
}
