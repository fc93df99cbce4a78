/*
 * Builds the gallery's top-level grid from the HighSpeedCamera folder on external storage, with
 * one item for each visible subfolder that holds files accepted by the folder filter. Each refresh
 * clears capture and GIF locks that no running work can own, restores earlier selections, and
 * deletes subfolders with no matches. It then installs a fresh adapter sorted by date. Tapping an
 * item opens GalleryImagesActivity for that folder's path.
 */
package com.zenmerex.fastcam.gallery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenmerex.fastcam.FastLib;
import com.zenmerex.fastcam.GIFLib;

import java.io.File;
import java.util.ArrayList;

public class GalleryFoldersActivity extends GalleryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The file filter, intent filter and receiver are assigned before super.onCreate runs, so
        // anything the base setup does with them sees these objects rather than null.
        fileFilter = new FolderImageFilter(this);
        filter = new IntentFilter();
        filter.addAction("ENDED");
        filter.addAction("SHOT_STORED");
        filter.addAction("GIF_COMPLETE");

        receiver = new FolderEventReceiver(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void refresh() {
        Log.d(TAG, "loadFiles() - Start");

        File dir = new File(Environment.getExternalStorageDirectory() + "/HighSpeedCamera");
        ArrayList<GalleryItem> itemPaths = new ArrayList<GalleryItem>();

        if (dir.exists() && dir.isDirectory()) {

            File[] children = dir.listFiles();
            // /HighSpeedCamera folder is not empty!!
            if (children != null && children.length > 0) {
                // For each visible subfolder, the first matched file as returned by listFiles
                // becomes the thumbnail and the match count is stored. listFiles gives no
                // guaranteed order, so the thumbnail can be any of the matches. A folder with no
                // matches is deleted, and File.delete removes only empty directories.
                for (int i = 0; i < children.length; i++) {
                    // only visible folders are sequences
                    if (children[i].isDirectory() && !children[i].isHidden()) {
                        // A GIF lock is removed only while GIFLib reports it is not busy, and a
                        // capture lock only while the capture service is not running, so locks
                        // held by work still in progress survive the refresh.
                        if (!GIFLib.busy) {
                            GIFLib.removeLock(children[i].getAbsolutePath());
                        }
                        if(!FastLib.SERVICE_RUNNING){
                            FastLib.removeCaptureLock(children[i].getAbsolutePath());
                        }
                        // now go inside each folder and find out of it has JPEGs
                        File[] images = children[i].listFiles(fileFilter);
                        // the sequence has JPEGs!!
                        if (images.length > 0) {
                            // create a new GalleryItem and add it to the itemPaths arrayList
                            GalleryItem newSequence = new GalleryItem(children[i].getAbsolutePath(), images[0].getAbsolutePath(), images.length);
                            // restore the previous selection
                            if(selectedPaths != null){
                                Object selected = selectedPaths.get(newSequence.getKey());
                                // Selection values are cast to Boolean. A missing key or a false
                                // value leaves the item unselected.
                                if(selected != null && (Boolean) selected){
                                    newSequence.setSelected(true);
                                }
                            }
                            if(GIFLib.isLockedFile(children[i])){
                                newSequence.setFlagged(true);
                            }
                            itemPaths.add(newSequence);
                        } else {
                            // this sequence is empty!! it is useless to us...
                            children[i].delete();
                        }
                    }
                }
            }
        }

        // Every refresh replaces the old adapter with a new one, and the selection map is also
        // handed to that adapter.
        adapter = new ProgressImageAdapter(this, imageWorker, itemPaths);

        if (selectedPaths != null) {
            adapter.setSelected(selectedPaths);

        }

        adapter.sortByDate();
        gridView.setAdapter(adapter);

        Log.d(TAG, "loadFiles() - Done");
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Log.d(TAG, "onItemClick " + position);
        Intent i = new Intent(this, GalleryImagesActivity.class);
        // The absolute folder path goes out as the "path" extra, which GalleryImagesActivity reads
        // in onCreate; without it that screen shows an error and finishes.
        i.putExtra("path", adapter.getPath(position));
        startActivity(i);
    }

}
