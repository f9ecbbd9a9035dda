package com.daldera.frasesunsabiodijo;

import android.content.Context;

/** How the app's galleries lay out their photos. */
public final class LayoutSettings {
    public static final int LAYOUT_GRID = 1;

    private LayoutSettings() {
    }

    /** Galleries show a grid unless they choose otherwise. */
    public static int getDefaultLayoutType(Context context) {
        return LAYOUT_GRID;
    }
}
