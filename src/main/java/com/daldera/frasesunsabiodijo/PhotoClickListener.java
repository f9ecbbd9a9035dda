package com.daldera.frasesunsabiodijo;

/** Told which photo of a gallery was tapped. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
