/*
 * Opens PreviewActivity the way a user does. Numbered JPEGs are written into a sequence folder,
 * the images grid is opened through GalleryTest's helpers, an image is tapped, and the intent that
 * starts is used to build the preview. The tests then check stepping with wrap-around, sharing,
 * new shots joining, playback while a button is held, play and pause across recreation, and how
 * PreviewView fits a turned frame. Frames load off the UI thread, so the waits use
 * GalleryTest.await.
 */
package com.zenmerex.fastcam.gallery;

import static com.zenmerex.fastcam.gallery.GalleryTest.await;
import static com.zenmerex.fastcam.gallery.GalleryTest.idle;
import static com.zenmerex.fastcam.gallery.GalleryTest.jpg;
import static com.zenmerex.fastcam.gallery.GalleryTest.root;
import static com.zenmerex.fastcam.gallery.GalleryTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.zenmerex.fastcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The frame-by-frame preview, opened by tapping an image in the images grid.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewTest {

    /**
     * Names are built as "0000" plus the number, giving "00001.jpg" to "00009.jpg"; a count of 10
     * or more would give names one digit longer.
     */
    private static PreviewActivity openPreview(File seq, int count, int position) throws Exception {
        for (int i = 1; i <= count; i++) {
            jpg(seq, "0000" + i + ".jpg", 1280, 960);
        }
        GalleryImagesActivity images = GalleryTest.openImages();
        // The tapped position travels in the preview intent, so the preview opens on that frame.
        images.gridView.performItemClick(null, position, position);
        Intent intent = shadowOf(images).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static String labels(PreviewActivity a) {
        // Joined as "n of m", both counted from 1.
        return a.currentLabel.getText() + " of " + a.totalLabel.getText();
    }

    private static void release(View button) {
        // Only ACTION_UP is sent, at time 0 and at point (0, 0); the preview stops a held button's
        // playback on it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void previewStepsWithWrapSharesAndJoinsNewShots() throws Exception {
        File seq = new File(root(), "100");
        PreviewActivity a = openPreview(seq, 3, 1);
        assertEquals("2 of 3", labels(a));
        // 1280x960 on a 320 pixel wide screen is decoded at a quarter
        assertEquals(320, a.loadNextBitmap(false).getWidth());
        View next = a.findViewById(R.id.nextButton);
        next.performClick();
        assertEquals("3 of 3", labels(a));
        next.performClick();
        // Next from the last frame wraps to the first, and prev from the first wraps to the last.
        assertEquals("1 of 3", labels(a));
        a.findViewById(R.id.prevButton).performClick();
        assertEquals("3 of 3", labels(a));

        a.findViewById(R.id.shareButton).performClick();
        // The share intent is wrapped in a chooser, so the SEND intent is read from EXTRA_INTENT.
        // Its stream is the frame being shown.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(seq, "00003.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        jpg(seq, "00004.jpg", 80, 60);
        send(a, "SHOT_STORED", seq + "/00004.jpg");
        // A shot in another folder is ignored. A shot in this folder joins the list, and after
        // idling the preview shows it as "4 of 4".
        send(a, "SHOT_STORED", root() + "/999/00001.jpg");
        idle();
        assertEquals("4 of 4", labels(a));
    }

    @Test
    public void heldButtonPlaysItsWayUntilReleasedAndPlayPauses() throws Exception {
        PreviewActivity a = openPreview(new File(root(), "100"), 5, 0);
        View next = a.findViewById(R.id.nextButton);
        View prev = a.findViewById(R.id.prevButton);
        View share = a.findViewById(R.id.shareButton);
        // Every text set on the current label is recorded, so the order of frames can be checked.
        List<String> shown = new ArrayList<String>();
        a.currentLabel.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });

        // A long press plays forward from the first frame until the button is released.
        next.performLongClick();
        await(() -> shown.size() >= 4);
        release(next);
        assertFalse(a.playing);
        assertEquals(Arrays.asList("1", "2", "3", "4"), shown.subList(0, 4));
        // the frame in flight is dropped: the index goes back to the last frame shown
        BooleanSupplier settled = () -> a.currentLabel.getText().toString().equals((a.position + 1) + "");
        await(settled);
        int count = shown.size();
        idle();
        // Once the label matches the index, further idling adds no labels, so playback stopped at
        // release.
        assertEquals(count, shown.size());

        shown.clear();
        prev.performLongClick();
        await(() -> shown.size() >= 6);
        release(prev);
        await(settled);
        // Playing backward wraps: each label is one less than the one before, and 1 is followed by
        // 5.
        for (int i = 1; i < 6; i++) {
            int before = Integer.parseInt(shown.get(i - 1));
            assertEquals(before == 1 ? 5 : before - 1, Integer.parseInt(shown.get(i)));
        }

        a.findViewById(R.id.playButton).performClick();
        assertTrue(a.playing);
        // Playing hides the share button, and pausing shows it again.
        assertEquals(View.INVISIBLE, share.getVisibility());
        a.findViewById(R.id.playButton).performClick();
        assertFalse(a.playing);
        assertEquals(View.VISIBLE, share.getVisibility());

        // playback goes on after the screen is rebuilt, as on rotation
        ActivityController<PreviewActivity> again = Robolectric.buildActivity(PreviewActivity.class, a.getIntent()).setup();
        again.get().findViewById(R.id.playButton).performClick();
        assertTrue(again.recreate().get().playing);
    }

    @Test
    public void layoutPassKeepsTheSwappedFit() {
        PreviewView view = new PreviewView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 200);
        // A layout pass runs before the frame is set, so the view knows its size of 400x200.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // fitted turned, 100x200 in 400x200, and turned back: 200x100 in the middle
        view.setBitmap(frame, true);
        // A second pass after setBitmap must keep the fit. Point (50, 100) lies left of the frame,
        // which spans x 100 to 300, and point (200, 100) lies inside it.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(Color.BLACK, shot.getPixel(50, 100));
        assertEquals(Color.WHITE, shot.getPixel(200, 100));
    }
}
