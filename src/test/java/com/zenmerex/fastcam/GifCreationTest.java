/*
 * Runs GIF and MP4 creation end to end under Robolectric. sequence writes a folder of solid-colour
 * JPEG frames and open starts GIFActivity on it. Clicking a create button records a GIFService
 * start, and run or finishJobs then executes that job on the service's worker looper and idles the
 * main looper so its broadcasts reach the activity. Output is decoded with the JDK GIF reader or
 * jcodec's MP4 demuxer, and each frame's centre colour is mapped back to its frame number by
 * index. MediaStoreFake takes the media provider's place: it records inserts, answers queries by
 * _data, and blocks delete until told to go on, so a running job can be held mid-way.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * GIF and video creation as GIFActivity and GIFService join them, checked by reading the files back.
 */
@RunWith(RobolectricTestRunner.class)
public class GifCreationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage must read as mounted, or the activity refuses to start a job, as
        // missingPathOrStorageStopsEarly shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void createsLoopingGifAfterConfirmingOverwrite() throws Exception {
        String dir = sequence("seq", 4, 64);
        File gif = new File(dir, "seq.gif");
        // A GIF already present under the sequence's name is what makes the create click ask
        // before overwriting.
        Files.write(gif.toPath(), new byte[] {1});
        GIFActivity activity = open(dir);
        activity.createGifButton.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox never = prompt.findViewById(R.id.dialog_gif_alert_checkbox);
        assertEquals("Never ask again.", never.getText().toString());
        // Ticking the box before confirming is what lets the second create click at the end skip
        // the prompt.
        never.performClick();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity.createVideoButton);
        assertEquals("Creating GIF", activity.generatingLabel.getText().toString());
        assertEquals("Stop", activity.createGifButton.getText().toString());
        // The directory is locked from the click until the service finishes the job, which is
        // checked again after run.
        assertTrue(GIFLib.isLockedDir(dir));

        run(shadowOf(app).getNextStartedService());
        assertEquals("4/4", activity.currentGifLabel.getText() + "/" + activity.totalGifLabel.getText());
        assertTrue(activity.sizeLabel.getText().toString().endsWith(" MB"));
        assertEquals("Create GIF", activity.createGifButton.getText().toString());
        assertFalse(GIFLib.isLockedDir(dir));
        // Four 64x48 frames come out at 480x360, with a delay of 10 hundredths of a second and the
        // NETSCAPE looping block, in the order 0..3.
        assertEquals("480x360 10 NETSCAPE [0, 1, 2, 3]", readGif(gif));

        // "Never ask again" holds: the next GIF starts without a prompt
        activity.createGifButton.performClick();
        // The same dialog object means no new prompt was built.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void createsMp4AndShowsIt() throws Exception {
        String dir = sequence("clip", 3, 64);
        GIFActivity activity = open(dir);
        activity.createVideoButton.performClick();
        settle(activity.createGifButton);
        assertEquals("Creating Video", activity.generatingLabel.getText().toString());

        run(shadowOf(app).getNextStartedService());
        assertEquals("Video size:", activity.fileSizeLabel.getText().toString());
        // Once the video is done, the preview frame holds a VideoView as its second child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.frame_gif)).getChildAt(1) instanceof VideoView);
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(activity.videoPath))).getVideoTracks().get(0);
        DemuxerTrackMeta meta = track.getMeta();
        // Three frames last 0.3 seconds, 0.1 s each, which matches the GIF delay of 10 hundredths.
        assertEquals(dir + "/clip.mp4 H264 3 480x360 0.3", activity.videoPath + " " + meta.getCodec() + " " + meta.getTotalFrames() + " "
                + meta.getVideoCodecMeta().getSize().getWidth() + "x" + meta.getVideoCodecMeta().getSize().getHeight() + " " + meta.getTotalDuration());
    }

    @Test
    public void stopsRunningConversionAndDropsQueuedOne() throws Exception {
        MediaStoreFake store = new MediaStoreFake();
        // Registering under the "media" authority routes the app's MediaStore calls to this fake.
        ShadowContentResolver.registerProviderInternal("media", store);
        String a = sequence("first", 3, 64);
        // The existing first.gif makes the first click prompt, and makes the job drop the old
        // entry from the store, where the fake's delete blocks.
        Files.write(new File(a, "first.gif").toPath(), new byte[] {1});
        String b = sequence("second", 3, 64);
        GIFActivity first = open(a);
        first.createGifButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(first.createVideoButton);
        // The service is built by hand with start id 1, so the later start intents go to this same
        // instance through withIntent.
        ServiceController<GIFService> c = Robolectric.buildService(GIFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The job now runs, held where it drops the old GIF from the media store
        assertTrue(store.entered.block(10000));

        // The second folder has no GIF, so there is no prompt; its job waits behind the first one.
        GIFActivity second = open(b);
        second.createGifButton.performClick();
        settle(second.createVideoButton);
        assertTrue(second.generatingLabel.getText().toString().startsWith("Waiting for other conversion(s) to complete."));
        // The second job is delivered with start id 2 while the first still blocks the worker
        // thread.
        c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        // Pressing Stop on each activity starts further intents, delivered as ids 3 and 4, before
        // either job can go on.
        first.createGifButton.performClick();
        c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        second.createGifButton.performClick();
        c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        // Releasing delete lets the held job continue and see the stop; finishJobs then drains the
        // queued jobs in order.
        store.release.open();
        finishJobs();
        c.destroy();

        Intent complete = null;
        // Keeps the last GIF_COMPLETE broadcast, which must report that it was stopped.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("GIF_COMPLETE")) complete = i;
        }
        assertTrue(complete.getBooleanExtra("stopped", false));
        assertEquals("Create GIF", second.createGifButton.getText().toString());
        // Neither the old first.gif nor a new second.gif remains, and no lock or busy flag is left
        // set.
        assertFalse(new File(a, "first.gif").exists() || new File(b, "second.gif").exists());
        assertFalse(GIFLib.isLockedDir(a) || GIFLib.isLockedDir(b) || GIFLib.busy);
    }

    @Test
    public void settingsDialogPlaysChoiceAndNextGifUsesIt() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Frame loads are queued in loads instead of running, so the test runs each one by hand
        // and can time the gap between frames.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        String dir = sequence("seq", 7, 64);
        GIFActivity activity = open(dir);
        activity.findViewById(R.id.button_settings_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GifSettingsDialog dialog = activity.settingsDialog;
        userSets(dialog.delaySeekBar, 20);
        // Slider bounds are 0..6 for seven frames; this moves the low thumb to 1, and the next
        // line moves the high thumb to 5.
        drag(dialog.rangeSlider, 0, 1);
        drag(dialog.rangeSlider, 6, 5);
        userSets(dialog.skipSeekBar, 1);
        dialog.reverseCheckBox.performClick();
        ((Spinner) dialog.findViewById(R.id.gif_settings_resolutions_spinner)).setSelection(2);

        // Playback turns backwards at frame 1, then runs 5, 3, 1 (range 1..5, step 2), 250 ms or more apart
        View preview = dialog.previewFrame.getChildAt(0);
        List<Integer> shown = new ArrayList<>();
        // The first load runs before the loop, so each round shows one frame, records it, and runs
        // the load for the next one.
        loads.remove(0).run();
        for (int i = 0; i < 4; i++) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(shownFrame(preview));
            loads.remove(0).run();
            // The 250 ms floor spans the idle and the next load, so one of the two must wait out
            // the chosen delay.
            assertTrue(System.currentTimeMillis() - start >= 250);
        }
        assertEquals("[1, 5, 3, 1]", shown.toString());

        dialog.findViewById(R.id.button_save_gif_settings).performClick();
        activity.createGifButton.performClick();
        settle(activity.createVideoButton);
        run(shadowOf(app).getNextStartedService());
        // The saved choices carry into the next GIF: 32x24 from 64x48 frames, delay 25, and frames
        // 5, 3, 1.
        assertEquals("32x24 25 NETSCAPE [5, 3, 1]", readGif(new File(dir, "seq.gif")));
    }

    @Test
    public void sharesGifAsFileAndVideoThroughMediaStoreAndShowsHelpOnce() throws Exception {
        String dir = sequence("seq", 1, 64);
        // A one-frame sequence with no GIF yet shows the help button.
        GIFActivity empty = open(dir);
        assertEquals(View.VISIBLE, empty.gifWhatButton.getVisibility());
        empty.gifWhatButton.performClick();
        assertEquals("Animated GIF", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.GONE, empty.gifWhatButton.getVisibility());
        // The help button stays hidden for a fresh activity too, so having seen it once is
        // remembered beyond the activity.
        assertEquals(View.GONE, open(dir).gifWhatButton.getVisibility());

        File gif = new File(dir, "seq.gif");
        Files.write(gif.toPath(), new byte[] {1});
        Intent send = share(open(dir));
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a store that keeps no row: the file itself is shared
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreFake() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
        });
        String mp4 = dir + "/seq.mp4";
        Files.write(new File(mp4).toPath(), new byte[] {1});
        // previewPath pointing at an mp4 makes share send the video instead of a GIF.
        Intent intent = new Intent(app, GIFActivity.class).putExtra("path", dir).putExtra("previewPath", mp4);
        send = share(Robolectric.buildActivity(GIFActivity.class, intent).setup().get());
        assertEquals(Uri.fromFile(new File(mp4)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        MediaStoreFake store = new MediaStoreFake();
        ShadowContentResolver.registerProviderInternal("media", store);
        // With a working store, the shared URI is the inserted row's content URI, id 1 for the
        // first row, and the row's _data holds the mp4 path.
        send = share(Robolectric.buildActivity(GIFActivity.class, intent).setup().get());
        assertEquals("video/mp4", send.getType());
        assertEquals(MediaStore.Video.Media.getContentUri("external") + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(mp4, store.rows.get(0).getAsString(MediaStore.Video.Media.DATA));
    }

    @Test
    public void missingPathOrStorageStopsEarly() throws Exception {
        // An intent without a path extra finishes the activity during create and shows a toast.
        assertTrue(Robolectric.buildActivity(GIFActivity.class, new Intent(app, GIFActivity.class)).create().get().isFinishing());
        assertEquals("Error: Could not open sequence.", ShadowToast.getTextOfLatestToast());

        // With storage removed, the create click only toasts and never starts the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String dir = sequence("seq", 2, 64);
        open(dir).createGifButton.performClick();
        assertEquals("SD card is not available.\nPlease insert or mount it.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Rules: in, out, skip (0 counts as 1), reverse and the scaled size. */
    @Test
    public void serviceChoosesInOutSkipReverseAndScale() throws Exception {
        // 1280x960 frames check the scaling; no delay extra is given, and the output delay is 100.
        String dir = sequence("big", 5, 1280);
        File gif = new File(dir, "big.gif");
        Intent job = new Intent(app, GIFService.class).putExtra("type", "GIF").putExtra("path", dir);
        // Of frames 0..4, in 1 with skip 2 takes 1 and 3, since 5 is past the end; the default
        // scale gives 480x360.
        run(new Intent(job).putExtra("in", 1).putExtra("skip", 2));
        assertEquals("480x360 100 NETSCAPE [1, 3]", readGif(gif));
        // out 2 with skip 0 stepping by 1, reversed, gives 2, 1, 0; scale 1 keeps the full
        // 1280x960.
        run(new Intent(job).putExtra("out", 2).putExtra("skip", 0).putExtra("reverse", true).putExtra("scale", 1));
        assertEquals("1280x960 100 NETSCAPE [2, 1, 0]", readGif(gif));
    }

    @Test
    public void sliderClampsAndKeepsTheBoundsType() {
        GIFActivity activity = Robolectric.buildActivity(GIFActivity.class).get();
        // An int slider with bounds 0..22.
        RangeSeekBar bar = new RangeSeekBar(0, 22, activity);
        bar.setSelectedMaxValue(15);
        // A minimum above the current maximum lands on the maximum, giving 15 15.
        bar.setSelectedMinValue(18);
        assertEquals("15 15", bar.getSelectedMinValue() + " " + bar.getSelectedMaxValue());
        bar.setSelectedMaxValue(40);
        // Values outside the bounds clamp to 22 and 0.
        bar.setSelectedMinValue(-3);
        assertEquals("0 22", bar.getSelectedMinValue() + " " + bar.getSelectedMaxValue());

        // assertEquals with a Long, Double or Short literal compares boxed values, so the getters
        // must return the same type as the bounds.
        assertEquals(7L, new RangeSeekBar(7L, 9L, activity).getSelectedMinValue());
        assertEquals(2.5, new RangeSeekBar(0.5, 2.5, activity).getSelectedMaxValue());
        assertEquals((short) 3, new RangeSeekBar((short) 1, (short) 3, activity).getSelectedMaxValue());
    }

    /** A folder of 4:3 JPEGs 0.jpg, 1.jpg...; frame i has the colour of its bits 4, 2, 1 (red, green, blue). */
    private static String sequence(String name, int n, int width) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            // Height is three quarters of the width: 64 gives 48 and 1280 gives 960.
            Bitmap frame = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
            // Each channel is either 0 or far above 127: bit 4 gives 252 red, bit 2 gives 254
            // green, bit 1 gives 255 blue. So only frames 0..7 have distinct colours.
            frame.eraseColor(Color.rgb((i & 4) * 63, (i & 2) * 127, (i & 1) * 255));
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"))) {
                // At quality 95, JPEG noise stays far from the 127 threshold that index uses.
                frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return dir.getAbsolutePath();
    }

    /** GIFActivity as the gallery starts it. */
    private GIFActivity open(String dir) {
        // The showCreate extra makes the create buttons available, as the tests need.
        Intent intent = new Intent(app, GIFActivity.class).putExtra("path", dir).putExtra("showCreate", true);
        return Robolectric.buildActivity(GIFActivity.class, intent).setup().get();
    }

    /** Waits for the 400 ms timer of a create click, which hides the other create button. */
    private static void settle(Button other) throws InterruptedException {
        // Waits at most 100 rounds of 50 ms, about 5 seconds, and stops as soon as the button is
        // gone.
        for (int i = 0; i < 100 && other.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs a job on a GIFService, delivers its broadcasts and ends the service as its stopSelf asks. */
    private static void run(Intent job) {
        // Start id 1 matches what a single started job would get.
        ServiceController<GIFService> c = Robolectric.buildService(GIFService.class, job).create().startCommand(0, 1);
        finishJobs();
        c.destroy();
    }

    private static void finishJobs() {
        // IntentService names its worker thread after the service, so only GIFService's worker
        // looper is idled here.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().equals("IntentService[GIFService]")) shadowOf(l).idle();
        }
        // The main looper runs after the worker, so the broadcasts the jobs sent are delivered to
        // the activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks share and returns the intent handed to the chooser. */
    private static Intent share(GIFActivity activity) {
        activity.findViewById(R.id.button_share_gif).performClick();
        // The started activity is the chooser; the real send intent is its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Moves a seek bar as a finger would. */
    private static void userSets(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress reports a change as not from the user, so the listener is called directly
        // with fromUser true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** Drags a thumb of the slider (bounds 0..6) from one value to another. */
    private static void drag(RangeSeekBar slider, int from, int to) {
        // Half the thumb width is the padding at each end, and the rest of the width splits into 6
        // steps. For example, a width of 300 with half 15 gives a step of 45, so value 1 sits at x
        // 60.
        float half = BitmapFactory.decodeResource(slider.getResources(), R.drawable.seek_thumb_normal).getWidth() / 2f;
        float step = (slider.getWidth() - 2 * half) / 6f;
        float y = slider.getHeight() / 2f;
        // A down at the from position and an up at the to position, with no move events in
        // between.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half + from * step, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, half + to * step, y, 0));
    }

    /** Index of the frame a view shows. */
    private static int shownFrame(View view) {
        // Draws the view into a bitmap and reads the centre pixel, so only the frame's colour
        // matters, not the view's layout.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return index(shot.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    /** "size delay loop-block [frames]" as the JDK's GIF reader decodes the file. */
    private static String readGif(File file) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(file));
        // The native metadata of image 0 holds the delay in GraphicControlExtension and the
        // looping NETSCAPE block in ApplicationExtension.
        IIOMetadataNode first = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
        String out = reader.getWidth(0) + "x" + reader.getHeight(0)
                + " " + ((IIOMetadataNode) first.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime")
                + " " + ((IIOMetadataNode) first.getElementsByTagName("ApplicationExtension").item(0)).getAttribute("applicationID");
        List<Integer> frames = new ArrayList<>();
        // getNumImages(true) scans the whole file to count the frames.
        for (int i = 0; i < reader.getNumImages(true); i++) {
            BufferedImage image = reader.read(i);
            frames.add(index(image.getRGB(image.getWidth() / 2, image.getHeight() / 2)));
        }
        return out + " " + frames;
    }

    /** The frame index a colour stands for. */
    private static int index(int rgb) {
        // Each channel above 127 sets its bit. For example, rgb(252, 0, 255) gives 4 | 1 = 5.
        return (Color.red(rgb) > 127 ? 4 : 0) | (Color.green(rgb) > 127 ? 2 : 0) | (Color.blue(rgb) > 127 ? 1 : 0);
    }

    /** Media store of the app's target devices (rows keep _data); delete waits for release. */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * A row's id is its position plus one, both in insert and in query.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final ConditionVariable entered = new ConditionVariable();
        final ConditionVariable release = new ConditionVariable();

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Signals the test that a job has reached delete, then waits up to 10 seconds for
            // release and returns 0 either way.
            entered.open();
            release.block(10000);
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the new row count, so the first insert yields the URI ending in /1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Matches each row's _data against the first selection argument and returns the
            // matching 1-based ids.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media._ID});
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAsString(MediaStore.Video.Media.DATA).equals(args[0])) cursor.addRow(new Object[] {i + 1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
