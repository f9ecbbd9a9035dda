/*
 * Read-only provider that opens the app's assets for other apps by uri path and guesses each
 * file's MIME type from its name. query, insert, delete and update change nothing and return null
 * or 0.
 */
package com.daldera.frasesunsabiodijo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the app's assets to other apps: the uri's path names the asset, as in
 * content://com.daldera.frasesunsabiodijo.provider.FileAssetProvider/Gallery186221/photo.jpg.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up, since each asset is opened per request.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = assetPath(uri);
        try {
            // openFd works only for assets stored uncompressed in the package. Any IOException,
            // including a missing asset, becomes the FileNotFoundException that ContentResolver
            // callers expect.
            return getContext().getAssets().openFd(path);
        } catch (IOException exception) {
            throw new FileNotFoundException("No asset " + path);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Goes by the extension: photo2.jpg gives image/jpeg, and an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(assetPath(uri));
    }

    private static String assetPath(Uri uri) {
        String path = uri.getPath();
        // The uri path starts with a slash, which asset names do not: /Gallery186221/photo.jpg
        // becomes Gallery186221/photo.jpg.
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
