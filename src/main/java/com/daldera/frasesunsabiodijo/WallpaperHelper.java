package com.daldera.frasesunsabiodijo;

import android.app.Activity;
import android.content.Intent;

/**
 * How the app sets wallpapers. The "set as" chooser is used wherever the platform has it, and the
 * app bundles no wallpaper helper of its own, so where no app takes the chooser the photo is
 * written through WallpaperManager.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    public static boolean isChooserPreferred() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void launch(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
