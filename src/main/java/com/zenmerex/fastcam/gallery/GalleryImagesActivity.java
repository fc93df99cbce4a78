/*
 * Shows the files of one capture folder, named by the "path" extra, as a selectable grid and acts
 * on them. refresh lists the files accepted by the image filter into an adapter sorted by date.
 * The options menu switches between a selection menu and a default menu, and its entries lead to
 * share, delete, playback or GIF creation. Capture and GIF locks on the folder, checked through
 * FastLib and GIFLib, hide menu entries and block deletion while either kind of work runs. Taps
 * open PreviewActivity at a position, or the GIF screen for .gif and .mp4 files.
 */
package com.zenmerex.fastcam.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenmerex.fastcam.FastLib;
import com.zenmerex.fastcam.GIFActivity;
import com.zenmerex.fastcam.GIFLib;
import com.zenmerex.fastcam.R;
import com.zenmerex.fastcam.RemovalProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GalleryImagesActivity extends GalleryActivity {
    String folderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a "path" extra, the activity shows an error and finishes after the base setup.
        folderPath = getIntent().getStringExtra("path");
        if (folderPath == null) {
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Error: Could not open sequence.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A GIF lock on this folder is cleared on entry only when GIFLib reports it is not
            // busy. This keeps a leftover lock from blocking deletion and from showing the GIF
            // progress bar.
            if (!GIFLib.busy && GIFLib.isLockedDir(folderPath)) {
                GIFLib.removeLock(folderPath);
            }
            // The filter, intent filter and receiver are set before super.onCreate, so they are in
            // place whenever the base setup uses them.
            fileFilter = new ImageListFilter(this);

            filter = new IntentFilter();
            filter.addAction("ENDED");
            filter.addAction("SHOT_STORED");
            filter.addAction("GIF_COMPLETE");

            receiver = new GalleryImagesReceiver(this);

            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void refresh() {
        File dir = new File(folderPath);

        ArrayList<GalleryItem> itemPaths = new ArrayList<GalleryItem>();

        if (dir.exists() && dir.isDirectory()) {

            File[] images = dir.listFiles(fileFilter);
            // the sequence folder is not empty
            if (images != null && images.length > 0) {
                for (int i = 0; i < images.length; i++) {
                    // Each accepted file gets a GalleryItem with no thumbnail path and the
                    // folder's total match count. Hidden entries and non-files are skipped, but
                    // they are still part of that count.
                    if (images[i].isFile() && !images[i].isHidden()) {
                        // create a new GalleryItem and add it to the itemPaths arrayList
                        GalleryItem newImage = new GalleryItem(images[i].getAbsolutePath(), null, images.length);
                        // restore the previous selection
                        if (selectedPaths != null && !selectedPaths.isEmpty()) {
                            Object selected = selectedPaths.get(newImage.getKey());
                            // Selection values are cast to Boolean. An absent key or false keeps
                            // the item unselected.
                            if (selected != null && (Boolean) selected) {
                                newImage.setSelected(true);
                            }
                        }
                        itemPaths.add(newImage);
                    }
                }
            }
        }
        // A new adapter replaces the old one on every refresh and is sorted by date before it
        // reaches the grid.
        adapter = new SortableImageAdapter(this, imageWorker, itemPaths);
        if (selectedPaths != null) {
            adapter.setSelected(selectedPaths);
        }
        adapter.sortByDate();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void deleteSelectedSequences() {
        // The capture lock is checked before the GIF lock, so when both are held the saving
        // message wins.
        if (FastLib.isCaptureLock(folderPath)) {
            Toast.makeText(this, "Cannot delete images while saving.", Toast.LENGTH_SHORT).show();

        } else {
            if (GIFLib.isLockedDir(folderPath)) {
                Toast.makeText(this, "Cannot delete images while creating GIF or Video.", Toast.LENGTH_SHORT).show();
            } else {
                ContentResolver contentResolver = getContentResolver();

                HashMap<String, Object> deletionList = adapter.getSelected();

                // show a dialog with a progress bar!
                RemovalProgressDialog dialog = new RemovalProgressDialog(this, 1);
                dialog.show();
                // The dialog's primary maximum equals the selection count, so 7 selected images
                // give a bar that runs to 7.
                dialog.setPrimaryMax(deletionList.size());
                dialog.setPrimaryLabel("Images");
                // Deletion runs on a new thread so that file and content-resolver work stays off
                // the UI thread while the dialog shows progress.
                new Thread(new DeleteFilesTask(this, deletionList, dialog, contentResolver)).start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items (if there are selected items, show the multiselect menu)
        menu.clear();
        // With any selection, the selection menu is inflated and its remove entry is hidden while
        // a capture lock holds the folder.
        if (adapter != null && adapter.hasSelection()) {
            getMenuInflater().inflate(R.menu.images_selected, menu);
            if (FastLib.isCaptureLock(folderPath)) {
                MenuItem item = menu.findItem(R.id.menu_remove);
                if (item != null) {
                    item.setVisible(false);
                }
            } else {
                MenuItem item = menu.findItem(R.id.menu_remove);
                if (item != null) {
                    item.setVisible(true);
                }
            }
        } else {
            // Without a selection, the GIF action is hidden during capture. Otherwise its action
            // view shows the progress bar with a 10sp button label while a GIF lock exists, or
            // hides the bar and uses 16sp.
            getMenuInflater().inflate(R.menu.images, menu);
            if (FastLib.isCaptureLock(folderPath)) {
                MenuItem item = menu.findItem(R.id.menu_gif);
                if (item != null) {
                    item.setVisible(false);
                }
            } else {
                MenuItem item = menu.findItem(R.id.menu_gif);
                if (item == null) {
                    // These early returns end the method before the select-all title update below.
                    return true;
                }
                item.setVisible(true);
                Button button = (Button) item.getActionView().findViewById(R.id.actionbar_gif_button);
                ProgressBar bar = (ProgressBar) item.getActionView().findViewById(R.id.actionbar_gif_progressBar);
                if (bar == null) {
                    return true;
                }
                if (GIFLib.isLockedDir(folderPath)) {
                    bar.setVisibility(View.VISIBLE);
                    button.setTextSize(10);
                } else {
                    bar.setVisibility(View.GONE);
                    button.setTextSize(16);
                }
            }

        }

        MenuItem item = menu.findItem(R.id.menu_selectall);
        if (item != null) {
            if (adapter != null) {
                // The select-all title names what a press would do: "Deselect all" once every item
                // is selected, and "Select all" otherwise.
                if (adapter.allSelected()) {
                    item.setTitle("Deselect all");
                } else {
                    item.setTitle("Select all");
                }
            }

        }
        // Return true so that the menu gets displayed.
        return true;
    }

    public void actionBarClick(View view) {
        if (view.getId() == R.id.actionbar_gif_button) {
            // A null preview path means the GIF screen receives no previewPath extra.
            startGifCreator(null);
        }
    }

    private void startGifCreator(String previewPath) {
        // An empty folder only shows a toast and starts nothing.
        if (adapter.getCount() < 1) {
            Toast.makeText(this, "Not enough images to create GIF or Video.\nMinimum: 1 images.", Toast.LENGTH_SHORT).show();
        } else {
            // showCreate is false only when there is exactly one item: one file gives false, and
            // five give true.
            boolean showCreate = adapter.getCount() != 1;
            Intent i = new Intent(this, GIFActivity.class);
            i.putExtra("path", folderPath);
            if (previewPath != null)
                i.putExtra("previewPath", previewPath);
            i.putExtra("showCreate", showCreate);
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;

        int id = item.getItemId();
        Log.d(TAG, "Clicked: " + id);

        switch (id) {
            case R.id.menu_selectall:
                selectAll();
                break;
            case R.id.menu_share:
                shareSelected();
                break;
            case R.id.menu_remove:
                showDeleteConfirmation();
                break;
            case R.id.menu_gif:
                // The GIF item is reported as handled without any action here, because the button
                // in its action view is routed through actionBarClick.
                break;
            case R.id.menu_playback:
                Intent i = new Intent(this, PreviewActivity.class);
                i.putExtra("path", folderPath);
                i.putExtra("playback", true);
                startActivity(i);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Log.d(TAG, "onItemClick " + position);
        if (adapter != null) {
            // Paths ending in .gif or .mp4 open the GIF screen with that file as the preview. Any
            // other file opens PreviewActivity at the adapter position with playback off.
            if (adapter.getPath(position).endsWith(".gif") || adapter.getPath(position).endsWith(".mp4")) {
                startGifCreator(adapter.getPath(position));
            } else {
                Intent i = new Intent(this, PreviewActivity.class);
                i.putExtra("path", folderPath);
                i.putExtra("playback", false);
                i.putExtra("position", position);
                startActivity(i);

            }
        }
    }

    private void shareSelected() {
        HashMap<String, Object> selected = adapter.getSelected();
        if (selected != null && !selected.isEmpty()) {
            String type = "image/jpeg";

            Intent shareIntent = new Intent();
            // With more than one selection, every key is sent as a file Uri under
            // ACTION_SEND_MULTIPLE, and the type stays image/jpeg.
            if (selected.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                File imageFile;
                Set<Map.Entry<String, Object>> set = selected.entrySet();
                Iterator<Map.Entry<String, Object>> i = set.iterator();

                while (i.hasNext()) {
                    Map.Entry<String, Object> me = i.next();
                    imageFile = new File(me.getKey());
                    imageUris.add(Uri.fromFile(imageFile));
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);

            } else {
                // With one selection the loop body runs once; the break ends it after the first
                // entry.
                Iterator<Map.Entry<String, Object>> iterator = selected.entrySet().iterator();
                while (iterator.hasNext()) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    Map.Entry<String, Object> pairs = iterator.next();
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pairs.getKey())));

                    // manually register video file into the contentResolver
                    // if we do not do this, mail will open without the video attached
                    if (pairs.getKey().endsWith("mp4")) {
                        // An entry ending in "mp4" is inserted into the MediaStore video table.
                        // The file Uri in EXTRA_STREAM is then replaced by the Uri string that
                        // GIFActivity.getVideoUri returns for that path.
                        Uri outputFileUri = Uri.fromFile(new File(pairs.getKey()));
                        type = "video/mp4";
                        ContentValues video = new ContentValues(4);
                        // DATE_ADDED is stored in seconds, so the millisecond clock is divided by
                        // 1000; for example, 123456789 ms becomes 123456.
                        long createdTime = System.currentTimeMillis() / 1000;
                        video.put(MediaStore.Video.Media.DATE_ADDED, createdTime);
                        video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        video.put(MediaStore.Video.VideoColumns.DATA, pairs.getKey());
                        getBaseContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
                        String uriStr = GIFActivity.getVideoUri(this, pairs.getKey());
                        Uri uri = Uri.parse(uriStr);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    // only the single selected entry is shared
                    break;
                }
            }

            // The type is set after both branches because the mp4 case changes it to video/mp4.
            shareIntent.setType(type);
            startActivity(Intent.createChooser(shareIntent, "SHARE!"));
        }
    }
}
