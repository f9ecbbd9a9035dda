/*
 * Robolectric tests of the wallpaper item in Gallery186221's long-press menu, each on a freshly
 * started gallery. They cover asking for the storage permission and the rationale dialog. They
 * also cover copying the photo into a Pictures subfolder and offering it through a set-as chooser.
 * Finally, they cover setting the wallpaper directly when no app can take the chooser.
 */
package com.daldera.frasesunsabiodijo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application app;
    Gallery186221 gallery;
    File folder;

    @Before
    public void startGallery() {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.buildActivity(Gallery186221.class).setup().get();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Frases Un Sabio Dijo");
    }

    MenuItem wallpaperItem(int position) {
        // Reuses GalleryTest's long press; item 0 is expected to be the wallpaper entry and is
        // checked by title before use.
        MenuItem item = GalleryTest.longPress(gallery, position).getItem(0);
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), item.getTitle());
        return item;
    }

    @Test
    public void withoutThePermissionItIsAskedForAndARefusalCopiesNothing() {
        gallery.onContextItemSelected(wallpaperItem(1));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 ties the request to the later onRequestPermissionsResult calls, which the
        // tests feed with the same code.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { PERMISSION }, request.requestedPermissions);
        // The permission request is recorded as a started activity, so it is taken off here and
        // the later null check sees only what the refusal starts.
        shadowOf(gallery).getNextStartedActivity(); // the system's permission prompt

        gallery.onRequestPermissionsResult(2, new String[] { PERMISSION }, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        // A refusal must neither copy the photo nor start any screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void theRationaleDialogsOkAsksForThePermission() {
        // With the rationale flag set, the gallery must show a dialog first instead of requesting
        // at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        gallery.onContextItemSelected(wallpaperItem(1));
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so anything the click posted runs before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedThePhotoIsCopiedAndOfferedToSetAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        byte[] photo = GalleryTest.read(app.getAssets().open(GalleryTest.FOLDER + "photo2.jpg"));

        gallery.onContextItemSelected(wallpaperItem(1));
        File copy = new File(folder, "wallpaper.jpg");
        // With the permission already granted, the copy happens at once and byte for byte; tile 1
        // is photo2.jpg, as in GalleryTest.
        assertArrayEquals(photo, GalleryTest.read(new FileInputStream(copy)));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser wraps ATTACH_DATA on a MediaStore image uri. The first insert recorded by
        // the content resolver stores the copy's absolute path in the DATA column.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals(copy.getAbsolutePath(),
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // The name is taken now: the next copy gets a number.
        gallery.onRequestPermissionsResult(2, new String[] { PERMISSION }, new int[] { PackageManager.PERMISSION_GRANTED });
        // Feeding a grant result repeats the copy; since wallpaper.jpg already exists, the new
        // copy is expected as wallpaper1.jpg.
        assertArrayEquals(photo, GalleryTest.read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
    }

    @Test
    public void whereNoAppTakesTheChooserTheWallpaperIsSetDirectly() {
        shadowOf(app).grantPermissions(PERMISSION);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent. The
        // test expects the gallery to fall back to WallpaperManager then.
        shadowOf(app).checkActivities(true);

        gallery.onContextItemSelected(wallpaperItem(1));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The test sends the wallpaper-changed broadcast itself and drains the looper, then
        // expects the gallery to show the success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
