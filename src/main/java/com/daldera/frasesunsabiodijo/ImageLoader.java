/*
 * Loads images from the app's assets on one background thread and hands them back on the main
 * thread, through a single process-wide instance. loadDrawable checks the LRU cache first. On a
 * miss it queues a decode on the executor, which posts the result to the main handler. There the
 * result is cached and passed to the callback, so cache writes happen on the main thread.
 */
package com.daldera.frasesunsabiodijo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images from the app's assets off the main thread, and keeps the latest in memory. */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String filename, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        // The singleton stores only the application context's resources, never the calling screen.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so two callers cannot create two instances; the context passed after the first
     * call is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the asset's image at once when it is in memory. Else returns null, and the image is
     * decoded in the background and handed to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String filename, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(filename);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(filename);
                // A failed decode posts nothing, so the callback is never called and the view
                // keeps its tag.
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(filename, drawable);
                            callback.onImageLoaded(drawable);
                        }
                    });
                }
            }
        });
        // Two misses for the same file before the first decode finishes each queue a decode; the
        // later put replaces the earlier entry in the cache.
        return null;
    }

    private BitmapDrawable decode(String filename) {
        try (InputStream in = resources.getAssets().open(filename)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot read as an image, and that is passed on
            // as null, like a missing asset.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException exception) {
            Log.w("ImageLoader", "Cannot load " + filename, exception);
            return null;
        }
    }
}
