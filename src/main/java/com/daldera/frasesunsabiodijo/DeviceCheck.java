package com.daldera.frasesunsabiodijo;

import android.os.Build;

/** What the device that runs the app can do. */
public final class DeviceCheck {
    private DeviceCheck() {
    }

    /** Amazon's Kindle Fire tablets keep their own wallpaper, which apps can't set. */
    public static boolean isWallpaperUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
