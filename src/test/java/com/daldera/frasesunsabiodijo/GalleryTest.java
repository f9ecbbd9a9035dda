/*
 * Robolectric tests of the gallery flow, each starting Gallery186221 from the launch intent. They
 * cover the launcher screen and its thumbnails, the delayed ad reload, opening a photo and going
 * Up, the long-press menu, and sharing through FileAssetProvider. The helpers find a grid tile,
 * read a stream fully, and take a bitmap's centre pixel, so images are compared by colour rather
 * than by bytes.
 */
package com.daldera.frasesunsabiodijo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    static final String FOLDER = "Gallery186221/gallery_897230_778024_186221/";

    Context context;
    Gallery186221 gallery;

    @Before
    public void startFromLauncher() {
        context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher is the gallery, then builds it through create, start
        // and resume with setup().
        assertEquals(Gallery186221.class.getName(), launch.getComponent().getClassName());
        gallery = Robolectric.buildActivity(Gallery186221.class, launch).setup().get();
    }

    static View tile(Gallery186221 gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a tile that is not laid out, so callers
        // use positions the grid shows on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    static int colourOf(Bitmap bitmap) {
        // A single centre pixel tells photos apart, which the photo test checks before relying on
        // it.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    int photoColour(int position) throws IOException {
        String file = context.getResources().getStringArray(R.array.Gallery186221_photo_files)[position];
        // Decodes the asset directly, bypassing ImageLoader, to get the expected colour of the
        // photo at that position.
        return colourOf(BitmapFactory.decodeStream(context.getAssets().open(FOLDER + file)));
    }

    @Test
    public void galleryShowsEveryThumbnailUnderItsTitle() throws Exception {
        assertEquals(context.getString(R.string.Gallery186221_activity_title), gallery.getTitle());
        int photos = context.getResources().getStringArray(R.array.Gallery186221_photo_index_files).length;
        // waitForThumbnails counts only laid-out tiles that have an image, so this holds only when
        // every photo's tile fits on screen.
        assertEquals(photos, Start.waitForThumbnails(gallery));
        ImageView second = tile(gallery, 1).findViewById(R.id.thumbnail);
        assertEquals(photoColour(1), colourOf(((BitmapDrawable)second.getDrawable()).getBitmap()));
        // The gallery is the first screen: no Up.
        ActionBar bar = gallery.getSupportActionBar();
        // Masks the display options down to the Up bit; zero means the gallery's toolbar shows no
        // Up arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void delayedAdLoadLoadsTheContentAdAgain() {
        ViewGroup adLayout = gallery.findViewById(R.id.contentAdLayout);
        View first = adLayout.getChildAt(0);
        // Advances the main looper clock by the ad delay so the runnable posted in
        // AndromoActivity.onCreate fires. The layout is then expected to hold one child, but a
        // different one, showing the ad was loaded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.AD_LOAD_DELAY_MILLIS));
        assertEquals(1, adLayout.getChildCount());
        assertNotSame(first, adLayout.getChildAt(0));
    }

    @Test
    public void tapOpensThePhotoAndUpReturnsToTheGallery() throws Exception {
        tile(gallery, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery186221_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));

        ActivityController<Gallery186221_Content> controller = Robolectric.buildActivity(Gallery186221_Content.class, open).setup();
        Gallery186221_Content content = controller.get();
        ImageView photo = content.findViewById(R.id.photo);
        // ImageLoader decodes on a real background thread, so the test sleeps and drains the main
        // looper until the posted result lands. It gives up after 100 tries, about 5 s.
        for (int tries = 0; photo.getDrawable() == null && tries < 100; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(photoColour(1), colourOf(((BitmapDrawable)photo.getDrawable()).getBitmap()));
        // Guards the colour check: if photos 0 and 1 shared a centre colour, showing the wrong
        // index would pass unnoticed.
        assertTrue(photoColour(1) != photoColour(0));

        ActionBar bar = content.getSupportActionBar();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery186221.class.getName(), up.getComponent().getClassName());
        // Up must start the gallery with CLEAR_TOP and finish the photo screen, as
        // AndromoActivity.onOptionsItemSelected does.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(content.isFinishing());
    }

    static ContextMenuBuilder longPress(Gallery186221 gallery, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // createContextMenu runs the tile's context-menu setup into a fresh builder, as a long
        // press would, without any touch events.
        tile(gallery, position).createContextMenu(menu);
        return menu;
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        ContextMenuBuilder menu = longPress(gallery, 2);
        assertEquals(context.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals(context.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(context.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void shareHandsOutAUriThatTheAppServes() throws Exception {
        MenuItem share = longPress(gallery, 1).getItem(1);
        // Selecting the share item of tile 1 must report it as handled and start a chooser
        // wrapping ACTION_SEND.
        assertTrue(gallery.onContextItemSelected(share));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Tile 1 is expected to be photo2.jpg, and the uri is the provider's authority followed by
        // the asset path.
        assertEquals("content://com.daldera.frasesunsabiodijo.provider.FileAssetProvider/" + FOLDER + "photo2.jpg", stream.toString());

        assertArrayEquals(read(context.getAssets().open(FOLDER + "photo2.jpg")),
                read(context.getContentResolver().openInputStream(stream)));
        assertEquals("image/jpeg", context.getContentResolver().getType(stream));
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriNamingNoAssetIsNotFound() throws Exception {
        // FileAssetProvider turns the missing asset's IOException into the FileNotFoundException
        // this test expects.
        context.getContentResolver().openInputStream(
                Uri.parse("content://com.daldera.frasesunsabiodijo.provider.FileAssetProvider/" + FOLDER + "missing.jpg"));
    }
}
