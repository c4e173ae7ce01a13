/*
 * Two fixed boolean switches, constant at compile time, for other code.
 */
package com.veldazo.kiosk.launcher.util;

public class FeatureFlags {

    public static final boolean FEATURE_LOG_ENABLED = true;

    public static final boolean FEATURE_DISABLE_SKIP_SETUP_WIZARD = false;

}
