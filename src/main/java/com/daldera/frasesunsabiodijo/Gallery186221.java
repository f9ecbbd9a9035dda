/*
 * Shows the photos listed in string-array resources as a scrolling grid of square thumbnails
 * loaded from app assets. A tap opens a detail screen at that index, and a long press offers a
 * menu to set the photo as wallpaper or to share it. onCreate sizes the thumbnails from the
 * display and attaches PhotoAdapter, whose holders report taps and build menus that carry the
 * adapter position as the menu item ID. The wallpaper action may first ask for storage permission,
 * so the chosen position waits in selectedPosition until onRequestPermissionsResult resumes it.
 * setWallpaper either streams the asset straight to WallpaperManager or copies it into public
 * pictures storage and offers an attach-data chooser. The wallpaperPending flag links setWallpaper
 * to the receiver registered in onCreate, so a success toast appears only after a change this
 * screen asked for.
 */
package com.daldera.frasesunsabiodijo;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery186221 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static, so every holder reads the same value; together with canSetWallpaper it decides
     * whether a long press gets a context menu at all and which items that menu has.
     */
    private static boolean canShare = true;
    /**
     * Worked out once, when the class loads; when it is false the wallpaper menu item is never
     * added and setWallpaper does nothing.
     */
    private static boolean canSetWallpaper = !DeviceCheck.isWallpaperUnsupported();
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
   
    /**
     * Created in onCreate, and only when the layout contains the recycler view.
     */
    PhotoAdapter adapter;
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet set; onCreate fills it from LayoutSettings only on that first pass, while
     * the layout manager is actually chosen from layoutType.
     */
    int defaultLayoutType = -1;
    private int currentIndex = -1;
    
    /**
     * Binds one grid cell per entry of the index file array, fetching each thumbnail from assets
     * through the shared ImageLoader.
     */
    public static final class PhotoAdapter
        extends RecyclerView.Adapter {
        
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        
        Resources resources;
        /**
         * Read once in the constructor, and getItemCount is its length. getImagePath looks up the
         * same position in R.array.Gallery186221_photo_files, so the wallpaper and share actions
         * pick their file from that second array by the index shown here.
         */
        String[] files;
        int filesArrayId = R.array.Gallery186221_photo_index_files;
        
        /**
         * Side length in pixels of each square thumbnail, as worked out in onCreate.
         */
        private int thumbSize;
        private PhotoClickListener clickListener;
        
        /**
         * Turns a tap into onPhotoClick with the holder's adapter position, and a long press into
         * the wallpaper or share context menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            
            private PhotoClickListener listener;
            
            /**
             * The context menu listener is attached only when at least one action is enabled, so
             * with both off a long press shows no menu. The thumbnail is forced to a thumbSize by
             * thumbSize square.
             */
            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }
            
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(getAdapterPosition());
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item ID carries the adapter position and the group ID carries the
                // action (1 for wallpaper, 3 for share); onContextItemSelected decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
        
        
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(filesArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }
        
        @Override
        public final int getItemCount() {
            return files.length;
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                default: {
                    // There is only one view type, so every row uses the grid entry layout
                    // whatever the view type.
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
                    return new PhotoViewHolder(view, this.thumbSize, clickListener);
                }
            }
        }
        
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder != null) {
                switch (viewHolder.getItemViewType()) {
                    default: {
                        PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
                        if (holder != null) {
                            if (holder.thumbnail != null) {
                                String filename = "Gallery186221/gallery_897230_778024_186221/" + files[position];
                                
                                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, filename);
                                holder.thumbnail.setTag(filename);
                                BitmapDrawable drawable = imageLoader.loadDrawable(filename, callback);
                                
                                if (drawable != null) {
                                    holder.thumbnail.setImageDrawable(drawable);
                                    holder.thumbnail.setTag(null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);
    }
    
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> detailActivityClass = Class.forName("com.daldera.frasesunsabiodijo.Gallery186221_Content");
            Intent intent = new Intent(this, detailActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException exception) { }
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery186221_activity_title);
    }
    
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        
        // A holder that is not bound reports NO_POSITION, and those menu items are passed to the
        // superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
            case 1: { // wallpaper
                if (canSetWallpaper) {
                    // Both fields are stored before the permission check, because a permission
                    // result arrives later in onRequestPermissionsResult, which matches code 2 and
                    // reads selectedPosition. The dialog listener also reads requestCode when OK
                    // is pressed.
                    requestCode = 2;
                    selectedPosition = position;
                    
                    if (ContextCompat.checkSelfPermission(this,
                                   Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            
                            String fileSavePermRequest = getString(R.string.file_save_permission_request);
                            // The positive button requests the permission with the stored request
                            // code; the negative button only closes the dialog.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Gallery186221.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                requestCode);
                                    }
                                    
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        break;
                                    }
                                    
                                    default: {
                                        // nothing
                                    }
                                    }
                                }
                            };
                            // Shows the rationale; the permission request happens only if the user
                            // taps OK.
                            new AlertDialog.Builder(this).setMessage(fileSavePermRequest).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        }
                        else {
                    
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else {
                        // Permission is already granted, so the wallpaper is set right away.
                        setWallpaper(selectedPosition);
                    }
                }
                
                break;
            }
            // Group 2 is never added by the holder's menu; it is consumed without action.
            case 2: {
                break;
            }
            case 3: { // share
                if (canShare) {
                    Intent intent = null;
                    
                    if (canShare) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        
                        String filename = getImagePath(position);
                        if (filename != "") {
                            String uriString = "content://com.daldera.frasesunsabiodijo.provider.FileAssetProvider/" + filename;
                            Uri uri = Uri.parse(uriString);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else {
                            // With no image path nothing is started, and the method still returns
                            // true after the switch.
                            intent = null;
                        }
                    }
                    
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
            }
            
            return true;
        }
        
        return super.onContextItemSelected(item);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        
        if (defaultLayoutType == -1) { // uninitialized
            defaultLayoutType = LayoutSettings.getDefaultLayoutType(this);
        }
        
        setToolbarTitle(R.string.Gallery186221_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;
            if (spanCount < (double)display.getWidth() / thumbSize)
                spanCount ++;
            
            thumbSize = display.getWidth() / spanCount;
            
            // Item size does not depend on adapter contents, because every cell is thumbSize
            // square.
            recyclerView.setHasFixedSize(true);
            
            // layoutType starts at LAYOUT_GRID, which gives a grid with spanCount columns. Any other
            // value falls back to a vertical list.
            switch(layoutType) {
            case 0: {
                layoutManager = new LinearLayoutManager(this);
                break;
            }
            case LayoutSettings.LAYOUT_GRID: {
                layoutManager = new GridLayoutManager(this, spanCount);
                break;
            }
            default: {
                layoutManager = new LinearLayoutManager(this);
            }
            }
            
            recyclerView.setLayoutManager(layoutManager);
            
            // The adapter gets the final, width-dividing thumbSize, and this activity as its click
            // listener.
            adapter = new PhotoAdapter(this, thumbSize, this);
            
            if (layoutType == LayoutSettings.LAYOUT_GRID) {
                // Spacing of 4.0 is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            
            recyclerView.setAdapter(adapter);
        }
        
        
        // Loads the content ad after the list is set up; onDelayedAdLoad repeats this call.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(selectedPosition);
            }
            return;
        }
        
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
		super.onStart();
    }
    
    @Override
    protected void onStop() {
		super.onStop();
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    
    
    /**
     * Set to true just before a stream is handed to WallpaperManager, and cleared on failure or by
     * the receiver once the wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * thumbSize and spanCount are computed in onCreate; layoutType stays at LAYOUT_GRID unless
     * changed elsewhere.
     */
    private int thumbSize = 0;
    private int spanCount = 0;
    private int layoutType = LayoutSettings.LAYOUT_GRID;
    /**
     * Holds the position chosen from the menu across the asynchronous permission request.
     */
    private int selectedPosition;
    int requestCode;
    
    private Uri prepareWallpaperUri(int position, boolean forWallpaper) {
        String assetPath = getImagePath(position);
        Uri srcUri = null;
        Uri destUri = null;
        File destFile = null;
        
        if (assetPath != "") {
            srcUri = Uri.parse(assetPath);
            if (srcUri != null) {
                String path = srcUri.getLastPathSegment();
                
                // The extension includes the dot, taken from the last dot onward, so "q.jpg" gives
                // ".jpg".
                String extension = path.substring(path.lastIndexOf("."));
                String filename = null;
                // For a wallpaper the base name is always "wallpaper", so repeated copies become
                // wallpaper.jpg, wallpaper1.jpg and so on; otherwise the asset's own file name is
                // used.
                if (forWallpaper) {
                    filename = "wallpaper";
                    if (path != null && !"".equals(path)) {
                        extension = path.substring(path.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    filename = path;
                    if (path == null || "".equals(path)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                
                File targetDir = null;
                // From FROYO on, the platform's public pictures directory is used; older versions
                // build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Un Sabio Dijo");
                }
                else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Un Sabio Dijo");
                }
                
                // Creates the folder and any missing parents before a unique name is looked for in
                // it.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                
                String targetPath = targetDir.getAbsolutePath();
                
                if (targetPath != null) {
                    targetPath = uniqueFileName(targetPath, filename, extension);
                }
                
                if (targetPath != null) {
                    destUri = Uri.parse(targetPath);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                
                if (destFile != null) {
                    try {
                        // Reads the asset through its file descriptor, then broadcasts a media
                        // scan so the new file shows up in galleries.
                        copyAsset(this.getResources().getAssets().openFd(assetPath), destFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        
        return destUri;
    }
    
    private static String uniqueFileName(String path, String fileName, String fileExtension) {
        File dir = new File(path);
        File file = new File(dir, fileName + fileExtension);
        int counter = 0;
        
        while (file.exists()) {
            file = new File(dir, fileName + (++counter) + fileExtension);
        }
        
        return "file://" + path + File.separator + file.getName();
    }
    
    /**
     * Copies the asset in 8192-byte chunks through buffered streams. Any IOException is printed
     * and rethrown, so prepareWallpaperUri can delete the destination, and both streams are closed
     * in the finally block.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File outputFile)
        throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }
    
    /** Closes an asset stream once the wallpaper has been read from it; a failed close is printed. */
    private static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Reads the photo_files array on every call and prefixes the gallery asset folder; callers
     * treat the empty string as no image. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getImagePath(int position) {
        String filename = "";
        String[] files = this.getResources().getStringArray(R.array.Gallery186221_photo_files);
        if (files[position] != "") {
            filename = "Gallery186221/gallery_897230_778024_186221/" + files[position];
        }
        
        return filename;
    }
    
    /**
     * Takes one of two paths: before Gingerbread, unless the helper prefers a chooser, the asset
     * is streamed straight to WallpaperManager. Otherwise it is copied out to storage and handed
     * to a "set as" chooser.
     */
    private void setWallpaper(int position) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
                // APIs before Gingerbread (2.3)
                String filename = getImagePath(position);
                if (filename != "") {
                    InputStream ims = null;
                    
                    try {
                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // that follows produces the success toast.
                        wallpaperPending = true;
                        ims = this.getResources().getAssets().open(filename);
                        WallpaperManager.getInstance(this).setStream(ims);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    finally {
                        closeQuietly(ims);
                    }
                }
            }
            else {
                if (canSetWallpaper) {
                    String assetPath = getImagePath(position);
                    if (assetPath != "") {
                        // canSetWallpaper is true here, so the copy is always named "wallpaper"
                        // plus the asset's extension.
                        Uri uri = prepareWallpaperUri(position, canSetWallpaper);
                        File destFile = new File(uri.getPath());
                        String destPath = destFile.getAbsolutePath();
                        Uri uriForAttaching = null;
                        // Looks up the copied file in the media store by its absolute path. An
                        // existing row gives a content URI built from its ID; otherwise a row is
                        // inserted for the path, provided the file exists, without waiting for the
                        // scanner.
                        Cursor cursorForQuery = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { destPath }, null);
                        
                        if (cursorForQuery != null && cursorForQuery.moveToFirst()) {
                            // The image is already known to the media store
                            int id = cursorForQuery.getInt(cursorForQuery.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            uriForAttaching = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else {
                            // File not found in media store DB, insert into it and do not force scanning for this file
                            if (destFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.ImageColumns.DATA, destPath);
                                uriForAttaching = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursorForQuery != null) {
                            cursorForQuery.close();
                        }
                        
                        if (uriForAttaching != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(uriForAttaching, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // The attach-data intent passes the media store URI with read and
                            // write grants, and the chooser is started in a new task.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e) {
                                // No activity handles the chooser: fall back to another way of setting the wallpaper
                                if (WallpaperHelper.isAvailable()) {
                                    WallpaperHelper.launch(this);
                                }
                                else {
                                    try {
                                        if (assetPath != "") {
                                            InputStream ims = null;
                                            
                                            try {
                                                wallpaperPending = true;
                                                ims = this.getResources().getAssets().open(assetPath);
                                                WallpaperManager.getInstance(this).setStream(ims);
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException exception) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                            finally {
                                                closeQuietly(ims);
                                            }
                                        }
                                    }
                                    catch (NullPointerException exception) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Runs for each wallpaper-changed broadcast while this activity is alive, but shows the toast
     * only when this screen raised wallpaperPending, then clears the flag so each request gives at
     * most one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
