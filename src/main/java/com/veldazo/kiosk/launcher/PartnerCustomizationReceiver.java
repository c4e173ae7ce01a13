/*
 * Declares a broadcast receiver whose onReceive is empty, so any broadcast delivered to it is
 * accepted and has no effect.
 */
package com.veldazo.kiosk.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PartnerCustomizationReceiver extends BroadcastReceiver {
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     * 
     * @param context
     *            The Context in which the receiver is running.
     * @param intent
     *            The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
