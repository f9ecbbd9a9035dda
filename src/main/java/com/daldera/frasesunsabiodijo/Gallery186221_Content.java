/*
 * Shows one photo of Gallery186221 at full size. The intent's index_position picks a file name
 * from the gallery's photo list. ImageLoader then fills the view at once from its memory cache, or
 * later through ImageLoadCallback. Up leads to the first loadable class named in
 * activity_000_classes.
 */
package com.daldera.frasesunsabiodijo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The photo that was tapped in Gallery186221, whose position comes as the extra index_position. */
public class Gallery186221_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery186221_activity_title);

        // A missing extra gives 0, the first photo. A position outside the list leaves the view
        // empty rather than throwing.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] files = getResources().getStringArray(R.array.Gallery186221_photo_files);
        ImageView photo = findViewById(R.id.photo);
        if (position >= 0 && position < files.length) {
            String filename = "Gallery186221/gallery_897230_778024_186221/" + files[position];
            // The tag is set before loading so the callback, which compares it with the file name,
            // accepts the late image. A cache hit installs the drawable here and clears the tag,
            // since no callback is queued in that case.
            photo.setTag(filename);
            BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(filename, new ImageLoadCallback(photo, filename));
            if (drawable != null) {
                photo.setImageDrawable(drawable);
                photo.setTag(null);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery186221_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /** The gallery, the app's first screen. */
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
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" key does not change the result: Up shows whenever ParentChecker can load
        // a parent class.
        return new ParentChecker().isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
