/*
 * Opens the gallery folder list as a new activity when the view is clicked, started from
 * MainActivity with its stored context.
 */
package com.zenmerex.fastcam;

import android.content.Intent;
import android.view.View;

import com.zenmerex.fastcam.gallery.GalleryFoldersActivity;

class GalleryClickListener implements View.OnClickListener {

    final MainActivity activity;

    GalleryClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, GalleryFoldersActivity.class);

        activity.startActivity(intent);
    }
}
