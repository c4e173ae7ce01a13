/*
 * Shows the device's model name, OS release string and hardware serial number in three text views
 * of the activity_deviceinfo layout, each filled once in onCreate.
 */
package com.veldazo.kiosk.launcher;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

public class DeviceInfoActivity extends Activity {
    private TextView modelName;
    private TextView osVersion;
    private TextView serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or each lookup returns null
        // and the setText call after it throws.
        setContentView(R.layout.activity_deviceinfo);

        modelName = findViewById(R.id.model_name_value_tv);
        modelName.setText(Build.MODEL);

        osVersion = findViewById(R.id.os_version_value_tv);
        osVersion.setText(Build.VERSION.RELEASE);

        serialNumber = findViewById(R.id.serial_number_value_tv);
        serialNumber.setText(Build.getSerial());
    }
}
