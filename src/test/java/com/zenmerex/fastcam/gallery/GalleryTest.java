/*
 * Exercises the gallery over JPEG folders written into temporary external storage under root(). It
 * covers the sequences grid, GalleryFoldersActivity, opened from MainActivity's gallery button,
 * and a sequence's images grid, GalleryImagesActivity, opened from it. Tests check ordering,
 * counts, thumbnail sampling, lock overlays, selection, refused deletes and sharing. They also
 * check how the "SHOT_STORED", "ENDED" and "GIF_COMPLETE" broadcasts, each with a "path" extra,
 * update the grids. Thumbnail loads and deletes run on other threads, so await alternates
 * main-looper idling with real sleeps until a condition holds.
 */
package com.zenmerex.fastcam.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import com.zenmerex.fastcam.FastLib;
import com.zenmerex.fastcam.GIFActivity;
import com.zenmerex.fastcam.GIFLib;
import com.zenmerex.fastcam.MainActivity;
import com.zenmerex.fastcam.R;
import com.zenmerex.fastcam.RemovalProgressDialog;
import com.zenmerex.fastcam.bitmaps.RefCountedBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The sequences grid and a sequence's images grid, opened from MainActivity's gallery button.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** The sequences folder; external storage is a new temporary folder in each test. */
    static File root() {
        return new File(Environment.getExternalStorageDirectory(), "HighSpeedCamera");
    }

    @After
    public void tearDown() {
        // Tests set these static flags to mark capture or conversion as running. They outlive the
        // activity, so they are put back to false here.
        GIFLib.busy = false;
        FastLib.SERVICE_RUNNING = false;
    }

    /**
     * Creates the folder if needed and writes a blank bitmap of the given size as a JPEG at
     * quality 80. The stream is closed before returning, so the file is complete when the app
     * reads it.
     */
    static File jpg(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }

    /** Runs the UI thread until done holds; loads and deletes run on their own threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each of 10 ms of looper time plus 5 ms of real sleep. The
        // assertion after the loop fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static void send(Activity activity, String action, String path) {
        // The app's receivers read the "path" extra, and delivery happens when the main looper is
        // idled.
        activity.sendBroadcast(new Intent(action).putExtra("path", path));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GalleryFoldersActivity openFolders() {
        // A camera and mounted storage let MainActivity start, and the intent from its gallery
        // button builds the sequences grid.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_gallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryFoldersActivity.class, intent).setup().get();
    }

    /** The images grid of the first (newest) sequence, tapped in the sequences grid. */
    static GalleryImagesActivity openImages() {
        GalleryFoldersActivity folders = openFolders();
        // Position 0 is the newest sequence, because the grid sorts by folder modification time,
        // newest first.
        folders.gridView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(folders).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryImagesActivity.class, intent).setup().get();
    }

    static ThumbnailViewHolder cell(GalleryActivity activity, int position) {
        // Passing null as the view to reuse makes the adapter build a new cell, whose
        // ThumbnailViewHolder is its tag. Each call therefore starts from a fresh cell.
        return (ThumbnailViewHolder) activity.adapter.getView(position, null, activity.gridView).getTag();
    }

    static String label(GalleryActivity activity, int position) {
        return cell(activity, position).title.getText().toString();
    }

    /** The options menu as the activity builds it now. */
    static Menu menu(GalleryActivity activity) {
        // The menu is rebuilt on each call, so it shows the items and titles for the current
        // selection.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Delete, then Yes in the confirmation. */
    static void confirmDelete(GalleryActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_remove);
        // The positive button is the Yes of the confirmation. Idling lets the work behind the
        // click start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Deletes and waits until the progress dialog has closed. */
    static void delete(GalleryActivity activity) throws InterruptedException {
        confirmDelete(activity);
        // The latest dialog must be the removal progress dialog. Deletion runs off the UI thread,
        // so the test waits for that dialog to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof RemovalProgressDialog);
        await(() -> !progress.isShowing());
    }

    @Test
    public void sequencesGridShowsNewestFirstWithCountsAndThumbnails() throws Exception {
        File old = new File(root(), "100");
        File recent = new File(root(), "200");
        File empty = new File(root(), "300");
        jpg(old, "00001.jpg", 800, 600);
        jpg(old, "00002.jpg", 800, 600);
        // A GIF in the folder is not counted as an image.
        new File(old, "a.gif").createNewFile();
        jpg(recent, "00001.jpg", 800, 600);
        empty.mkdirs();
        // A lock tag is written on old while GIFLib.busy is false, so no conversion is running and
        // the grid clears the tag on open.
        GIFLib.writeLockTag(old.getPath(), 7);
        // The modification times are set so that recent sorts first.
        old.setLastModified(1000000000000L);
        recent.setLastModified(2000000000000L);

        GalleryFoldersActivity a = openFolders();
        // The empty folder is not listed, and it is deleted from disk on open.
        assertEquals(2, a.adapter.getCount());
        assertEquals(recent.getAbsolutePath(), a.adapter.getPath(0));
        assertEquals("1 Images 2 Images", label(a, 0) + " " + label(a, 1));
        assertFalse(empty.exists());
        assertFalse("stale lock cleared", GIFLib.isLockedDir(old.getPath()));
        // 800x600 sampled by 4, the largest power of two keeping both sides at 100 or more
        ImageView thumb = cell(a, 0).image;
        await(() -> thumb.getDrawable() instanceof RefCountedBitmapDrawable);
        assertEquals(200, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // SHOT_STORED raises old's count to 3 without a reload. ENDED for that path brings it back
        // to 2, which matches the two JPEGs on disk.
        send(a, "SHOT_STORED", old + "/00003.jpg");
        idle();
        assertEquals("1 Images 3 Images", label(a, 0) + " " + label(a, 1));
        send(a, "ENDED", old + "/00003.jpg");
        idle();
        assertEquals("2 Images", label(a, 1));
    }

    @Test
    public void sequencesBeingSavedOrConvertedAreMarkedAndKeptOnDelete() throws Exception {
        File saving = new File(root(), "100");
        File converting = new File(root(), "200");
        File plain = new File(root(), "300");
        jpg(saving, "00001.jpg", 80, 60);
        jpg(converting, "00001.jpg", 80, 60);
        jpg(plain, "00001.jpg", 80, 60);
        // saving is held by a capture lock with the capture service flagged as running, and
        // converting by a lock tag with GIFLib.busy set.
        FastLib.setCaptureLock(saving);
        GIFLib.writeLockTag(converting.getPath(), 7);
        FastLib.SERVICE_RUNNING = true;
        GIFLib.busy = true;
        GalleryFoldersActivity a = openFolders();
        int index = a.adapter.indexOfPath(converting.getAbsolutePath());
        // Only the converting cell gets an overlay child; the plain cell has none.
        assertEquals(1, cell(a, index).overlayFrame.getChildCount());
        assertEquals(0, cell(a, a.adapter.indexOfPath(plain.getAbsolutePath())).overlayFrame.getChildCount());

        // A long press selects one sequence and adds the remove item to the menu.
        a.onItemLongClick(a.gridView, null, a.adapter.indexOfPath(saving.getAbsolutePath()), 0);
        assertNotNull(menu(a).findItem(R.id.menu_remove));
        delete(a);
        // Deleting a sequence under capture is refused with a toast, and so is deleting one under
        // conversion.
        assertEquals("Cannot delete sequence while saving.", ShadowToast.getTextOfLatestToast());
        a.onItemLongClick(a.gridView, null, a.adapter.indexOfPath(converting.getAbsolutePath()), 0);
        delete(a);
        assertEquals("Cannot delete sequence while creating GIF or Video.", ShadowToast.getTextOfLatestToast());

        // Select all, then select all again to deselect: the title flips each time, and the remove
        // item disappears along with the selection.
        shadowOf(a).clickMenuItem(R.id.menu_selectall);
        assertEquals("Deselect all", menu(a).findItem(R.id.menu_selectall).getTitle());
        shadowOf(a).clickMenuItem(R.id.menu_selectall);
        assertNull(menu(a).findItem(R.id.menu_remove));
        assertEquals("Select all", menu(a).findItem(R.id.menu_selectall).getTitle());
        shadowOf(a).clickMenuItem(R.id.menu_selectall);
        // Deleting everything removes only plain. The two locked sequences stay on disk and in the
        // list, and the selection is cleared.
        delete(a);
        assertFalse(plain.exists());
        assertTrue(saving.exists() && converting.exists());
        assertEquals(2, a.adapter.getCount());
        assertFalse(a.adapter.hasSelection());

        // GIF_COMPLETE for the folder clears its overlay.
        send(a, "GIF_COMPLETE", converting.getAbsolutePath());
        idle();
        assertEquals(0, cell(a, a.adapter.indexOfPath(converting.getAbsolutePath())).overlayFrame.getChildCount());
    }

    @Test
    public void imagesGridOrdersImagesVideoGifAndOpensThem() throws Exception {
        File seq = new File(root(), "100");
        jpg(seq, "00002.jpg", 80, 60);
        jpg(seq, "00001.jpg", 80, 60);
        new File(seq, "a.gif").createNewFile();
        new File(seq, "b.mp4").createNewFile();
        GalleryImagesActivity a = openImages();
        // Images come in name order, then videos, then GIFs, and JPEGs are labelled by their
        // number.
        assertEquals("1 2 VIDEO GIF", label(a, 0) + " " + label(a, 1) + " " + label(a, 2) + " " + label(a, 3));
        assertTrue(a.adapter.getPath(1).endsWith("/00002.jpg"));

        a.gridView.performItemClick(null, 1, 1);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping an image opens the preview at that position.
        assertEquals(1, preview.getIntExtra("position", -1));
        // Tapping a GIF opens GIFActivity on that file through "previewPath".
        a.gridView.performItemClick(null, 3, 3);
        Intent creator = shadowOf(a).getNextStartedActivity();
        assertEquals(GIFActivity.class.getName(), creator.getComponent().getClassName());
        assertTrue(creator.getStringExtra("previewPath").endsWith("/a.gif"));
        shadowOf(a).clickMenuItem(R.id.menu_playback);
        // The playback item starts an activity with "playback" set to true. The GIF button in the
        // action bar opens GIFActivity without a preview file.
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("playback", false));
        menu(a).findItem(R.id.menu_gif).getActionView().findViewById(R.id.actionbar_gif_button).performClick();
        creator = shadowOf(a).getNextStartedActivity();
        assertEquals(GIFActivity.class.getName(), creator.getComponent().getClassName());
        assertFalse(creator.hasExtra("previewPath"));

        jpg(seq, "00003.jpg", 80, 60);
        // The new shot in this folder is added at the start of the list, and the one in folder 999
        // is ignored.
        send(a, "SHOT_STORED", seq + "/00003.jpg");
        send(a, "SHOT_STORED", root() + "/999/00001.jpg");
        new File(seq, "c.gif").createNewFile();
        // GIF_COMPLETE carries the finished file in "filename". Sent twice, the file is still
        // added once, giving 3 images, 1 video and 2 GIFs.
        Intent done = new Intent("GIF_COMPLETE").putExtra("path", seq.getAbsolutePath()).putExtra("filename", seq + "/c.gif");
        a.sendBroadcast(done);
        a.sendBroadcast(done);
        idle();
        assertEquals(6, a.adapter.getCount());
        assertTrue(a.adapter.getPath(0).endsWith("/00003.jpg"));
        assertEquals("GIF", label(a, 5));
    }

    @Test
    public void imagesShareAndDeleteRefusedWhileLocked() throws Exception {
        File seq = new File(root(), "100");
        File first = jpg(seq, "00001.jpg", 80, 60);
        File second = jpg(seq, "00002.jpg", 80, 60);
        jpg(seq, "00003.jpg", 80, 60);
        GalleryImagesActivity a = openImages();

        // Long presses add to the selection: with one image selected, sharing uses ACTION_SEND,
        // and with two it uses ACTION_SEND_MULTIPLE.
        a.onItemLongClick(a.gridView, null, 0, 0);
        shadowOf(a).clickMenuItem(R.id.menu_share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.onItemLongClick(a.gridView, null, 1, 1);
        shadowOf(a).clickMenuItem(R.id.menu_share);
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // In the images grid the capture lock alone refuses the delete, even though
        // FastLib.SERVICE_RUNNING is false.
        FastLib.setCaptureLock(seq);
        confirmDelete(a);
        assertEquals("Cannot delete images while saving.", ShadowToast.getTextOfLatestToast());
        FastLib.removeCaptureLock(seq);
        // A lock tag alone refuses the delete here too, even though GIFLib.busy is false, whereas
        // the sequences grid clears such a tag when it opens.
        GIFLib.writeLockTag(seq.getPath(), 7);
        confirmDelete(a);
        assertEquals("Cannot delete images while creating GIF or Video.", ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists());
        GIFLib.removeLock(seq.getPath());
        // With the locks gone, the two selected images are deleted and one image is left.
        delete(a);
        assertFalse(first.exists() || second.exists());
        assertEquals(1, a.adapter.getCount());
    }

    @Test
    public void missingPathOrFolderToastsAndFinishes() throws Exception {
        // With no "path" extra, the images grid shows a toast and finishes during create().
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class, new Intent()).create().get();
        assertEquals("Error: Could not open sequence.", ShadowToast.getTextOfLatestToast());
        assertTrue(images.isFinishing());
        Intent intent = new Intent().putExtra("path", root() + "/100");
        // A path to a folder that does not exist makes the preview show a toast and finish.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).create().get();
        assertEquals("Could not open images.", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        new File(root(), "100").mkdirs();
        // A folder that exists but is empty gives its own toast and also finishes.
        ActivityController<PreviewActivity> empty = Robolectric.buildActivity(PreviewActivity.class, intent).create();
        assertEquals("No images to display in this folder.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.get().isFinishing());
        // a shot stored meanwhile finds no list to join; destroy lets go of the receiver
        send(empty.get(), "SHOT_STORED", root() + "/100/00001.jpg");
        idle();
        BroadcastReceiver receiver = empty.get().receiver;
        empty.destroy();
        // After destroy, none of the registered receivers is the preview's own, so its receiver
        // was unregistered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(receiver, wrapper.broadcastReceiver);
        }
    }
}
