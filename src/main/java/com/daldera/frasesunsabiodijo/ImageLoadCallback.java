package com.daldera.frasesunsabiodijo;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into its view, unless the view has been recycled meanwhile: the view's tag
 * names the file that it still waits for.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String filename;

    public ImageLoadCallback(ImageView view, String filename) {
        this.view = view;
        this.filename = filename;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (filename.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
