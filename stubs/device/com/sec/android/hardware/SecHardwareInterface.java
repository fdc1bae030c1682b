// Stand-in for the device's hardware hook that tells the power manager which feature draws the
// battery; with no such hardware here, it does nothing.
package com.sec.android.hardware;

public class SecHardwareInterface {
    private SecHardwareInterface() {
    }

    public static void setBatteryUse(int type, boolean on) {
    }
}
