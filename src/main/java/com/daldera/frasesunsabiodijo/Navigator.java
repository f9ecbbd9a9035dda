/*
 * Starts one screen from another; AndromoActivity's Up goes through here.
 */
package com.daldera.frasesunsabiodijo;

import android.app.Activity;
import android.content.Intent;

/** Moves between the app's screens. */
public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
