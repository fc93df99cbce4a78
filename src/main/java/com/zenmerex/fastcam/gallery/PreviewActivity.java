/*
 * Full-screen viewer that steps through and plays back the JPEG frames of one capture folder named
 * by the "path" extra. onCreate lists and sorts the frames, wires the buttons, and picks one
 * downsampling factor from the first frame and the screen size; every later decode reuses that
 * factor. position is the shared index that showImage, the next and previous helpers and the
 * playback loader move through, wrapping at both ends when stepping. onPause stops playback and
 * releases the receiver, and onResume redraws the current position and restarts playback if it was
 * running. onSaveInstanceState carries position, direction and the playback flag across
 * recreation.
 */
package com.zenmerex.fastcam.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenmerex.fastcam.Analytics;
import com.zenmerex.fastcam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PreviewActivity extends Activity implements View.OnClickListener,
View.OnLongClickListener,
View.OnTouchListener{
    static int DIRECTION_NEXT = 1;
    static int DIRECTION_PREVIOUS = 2;
    BroadcastReceiver receiver;
    IntentFilter receiverFilter;

    PreviewView previewView;

    private ImageView imageView;
    ArrayList<File> imageFiles;
    TextView currentLabel;
    TextView totalLabel;
    private ImageButton nextButton;
    private ImageButton prevButton;


    private LinearLayout controlButtonsLayout;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;

    private ImageButton playButton;
    private ImageView shareButton;
    private PreviewHandler previewHandler;
    private FrameLayout frameLayout;

    /**
     * onCreate replaces maxImageSize with a screen dimension. sampleSize stays 0 until
     * computeSampleSize runs, and BitmapFactory treats values below 1 as 1.
     */
    private int maxImageSize = 400;
    private int sampleSize = 0;

    boolean playing = false;
    int frameDelay = 0;
    int playbackDirection = DIRECTION_NEXT;
    /**
     * position indexes imageFiles in sorted order and is the cursor that the show and load methods
     * read and move.
     */
    int position = 0;
    boolean playbackRequested = false;

    private int screenWidth = 300;
    private int screenHeight = 300;

    String folderPath = "";

    boolean rotationChanged = false;

    private boolean enabled = true;
    boolean started = true;

    private void registerCaptureReceiver() {
        // The flag prevents a second registration and prevents calling unregisterReceiver on a
        // receiver that is not registered, which throws IllegalArgumentException.
        if (!receiverRegistered) {
            registerReceiver(receiver, receiverFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterCaptureReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);


        Intent intent = getIntent();

        playbackRequested = intent.getBooleanExtra("playback", false);
        position = intent.getIntExtra("position", 0);
        // Saved state takes precedence over the intent extras, so after recreation the viewer
        // returns to the saved frame and direction instead of the launch position.
        if(savedInstanceState != null){
            playbackRequested = savedInstanceState.getBoolean("playbackAtStart", playbackRequested);
            position = savedInstanceState.getInt("previewPosition", position);
            playbackDirection = savedInstanceState.getInt("playbackDirection", playbackDirection);
        }

        folderPath = intent.getStringExtra("path");
        // An empty or missing path finishes before the receiver is registered, so the flag makes
        // onDestroy skip the unregister.
        if (folderPath == null || folderPath.equals("")) {
            finish();
            return;
        }

        JpegFilter fileFilter = new JpegFilter(this);

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("ENDED");
        receiverFilter.addAction("SHOT_STORED");

        receiver = new PreviewReceiver(this);
        // The receiver is registered before the folder checks, so the finish paths below leave it
        // for onDestroy to release.
        registerCaptureReceiver();

        File dir = new File(folderPath);
        if (!dir.exists() || !dir.isDirectory()) {
            Toast.makeText(getApplicationContext(), "Could not open images.", Toast.LENGTH_SHORT).show();
            Analytics.sendException(this, new Exception("NOT A FOLDER"), true);
            finish();
        } else {
            File[] images = dir.listFiles(fileFilter);
            // listFiles returns null when the path cannot be listed, and that case is handled like
            // an empty folder.
            if (images == null || images.length < 1) {
                Toast.makeText(getApplicationContext(), "No images to display in this folder.", Toast.LENGTH_SHORT).show();
                Analytics.sendException(this, new Exception("NO IMAGES"), true);
                finish();
            } else {
                // Copying into an ArrayList gives a modifiable list that Collections.sort can
                // reorder.
                imageFiles = new ArrayList<File>(Arrays.asList(images));
                sortImages();
                imageView = (ImageView) findViewById(R.id.imageView);
                currentLabel = (TextView) findViewById(R.id.currentImageLabel);
                totalLabel = (TextView) findViewById(R.id.totalImageLabel);
                playButton = (ImageButton) findViewById(R.id.playButton);
                nextButton = (ImageButton) findViewById(R.id.nextButton);
                prevButton = (ImageButton) findViewById(R.id.prevButton);

                slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
                slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out);

                controlButtonsLayout = (LinearLayout) findViewById(R.id.controlButtonsLayout);
                frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
                shareButton = (ImageView) findViewById(R.id.shareButton);
                previewView = new PreviewView(this);
                // Adding at index 0 places the preview view beneath the frame layout's other
                // children, so the controls draw over it.
                this.frameLayout.addView(previewView, 0);
                playButton.setOnClickListener(this);
                nextButton.setOnClickListener(this);
                prevButton.setOnClickListener(this);

                playButton.setOnLongClickListener(this);
                nextButton.setOnLongClickListener(this);
                prevButton.setOnLongClickListener(this);

                // These touch listeners only watch for release. Because onTouch returns false,
                // click and long-click detection still run.
                playButton.setOnTouchListener(this);
                nextButton.setOnTouchListener(this);
                prevButton.setOnTouchListener(this);

                shareButton.setOnClickListener(this);

                final Display display = getWindowManager().getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();

                // While rotationChanged is false, the cap is the screen's short side: width in
                // portrait, height in landscape. A 1080x1920 display gives 1080 in either
                // orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Log.d("PREVIEW", "PORTRAIT");
                    if (!rotationChanged)
                        maxImageSize = screenWidth;
                    else
                        maxImageSize = screenHeight;

                } else {
                    Log.d("PREVIEW", "LANDSCAPE");
                    if (!rotationChanged)
                        maxImageSize = screenHeight;
                    else
                        maxImageSize = screenWidth;

                }
                if (rotationChanged) {
                    Log.d("PREVIEW", "-------------------rotationChangesImageRect-------------------");
                }
                // The factor comes from the first frame only and is applied to every frame, so
                // frames of other sizes are scaled by the same amount.
                if (sampleSize == 0) {
                    computeSampleSize();
                }

                previewHandler = new PreviewHandler(this);

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onPause has already stopped playback and kept whether it ran in playbackRequested.
        if (playing) {
            playbackRequested = true;
        }
        // onCreate reads these keys back. onResume always restarts with DIRECTION_NEXT, so the
        // saved direction only sets playbackDirection until playback starts again.
        outState.putBoolean("playbackAtStart", playbackRequested);
        outState.putInt("previewPosition", position);
        outState.putInt("playbackDirection", playbackDirection);

    }


    private void startPlayback(int direction) {
        // playing and the direction are set before the loader is created, so they already hold
        // their new values when it starts. The share button is hidden while playing.
        playbackDirection = direction;
        playing = true;

        startPlaybackTask();

        playButton.setImageResource(R.drawable.ic_action_pause);

        shareButton.setVisibility(ImageView.INVISIBLE);
    }

    private void stopPlayback() {
        // Only the flag and the button icons change here; this class keeps no handle on the
        // loader.
        playing = false;
        playButton.setImageResource(R.drawable.ic_action_play);
        shareButton.setVisibility(ImageView.VISIBLE);
    }

    private void showImage(int position) {
        // Out-of-range positions fall back to 0 at both ends, unlike the stepping methods, which
        // wrap. With 10 frames, 12 or -1 both show frame 1. A failed decode returns early and
        // leaves the previous bitmap and labels.
        this.position = position;
        if (this.position > imageFiles.size() - 1) {
            this.position = 0;
        } else if (this.position < 0) {
            this.position = 0;
        }
        Bitmap frame = null;
        try {
            frame = decodeSampled(imageFiles.get(this.position));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        previewView.setBitmap(frame, rotationChanged);
        // The label is 1-based: 3 + 1 is evaluated before the string concatenation, which gives
        // "4".
        currentLabel.setText(this.position + 1 + "");
        totalLabel.setText(imageFiles.size() + "");
    }

    final void showNextImage() {
        // A null frame from a failed decode leaves the view and labels unchanged, even though
        // position has already advanced.
        Bitmap frame = loadNextBitmap(true);
        if (frame != null) {
            previewView.setBitmap(frame, rotationChanged);
            currentLabel.setText(position + 1 + "");
            totalLabel.setText(imageFiles.size() + "");
        }
    }

    /**
     * With step true, the index advances (wrapping) before decoding. Otherwise the current
     * position is decoded, and 0 is used past the end. Returns null if reading or decoding fails.
     */
    Bitmap loadNextBitmap(boolean step) {
        Bitmap frame = null;
        int index = position;
        if (step) {
            advanceIndex();
            index = position;
        } else {
            index = position;
            if (index > imageFiles.size() - 1) {
                index = 0;
            }
        }

        try {
            frame = decodeSampled(imageFiles.get(index));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    final void advanceIndex() {
        // With 5 frames, position 4 advances to 0.
        position++;
        if (position > imageFiles.size() - 1) {
            position = 0;
        }
    }

    Bitmap loadPreviousBitmap(boolean step) {
        // This mirrors loadNextBitmap. Stepping retreats with wrap; without a step, a negative
        // position maps to the last frame, and there is no upper check.
        Bitmap frame = null;
        int index = position;
        if (step) {
            retreatIndex();
            index = position;
        } else {
            index = position;
            if (index < 0) {
                index = imageFiles.size() - 1;
            }
        }

        try {
            frame = decodeSampled(imageFiles.get(index));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    final void retreatIndex() {
        // With 5 frames, position 0 retreats to 4.
        position--;
        if (position < 0) {
            position = imageFiles.size() - 1;
        }
    }

    private void showPreviousImage() {
        Bitmap frame = loadPreviousBitmap(true);
        if (frame != null) {
            previewView.setBitmap(frame, rotationChanged);
            currentLabel.setText(position + 1 + "");
            totalLabel.setText(imageFiles.size() + "");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Clearing playing here leaves the flag false after the activity is gone.
        playing = false;
        // A finish() in onCreate skips onPause, so the receiver may still be registered.
        unregisterCaptureReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("onPause", "PAUSING preivew-----------------------------------------------------");
        // Playback stops and the receiver is released while paused. onResume registers again,
        // redraws the current position and plays again if playback was running.
        playbackRequested = playing;
        stopPlayback();
        unregisterCaptureReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When onCreate calls finish(), the system goes straight to onDestroy and skips onResume,
        // so showImage never runs against unset views.
        registerCaptureReceiver();
        showImage(position);
        if (playbackRequested) {
            startPlayback(DIRECTION_NEXT);
        }
        Log.d("onPause", "RESUMING preview-----------------------------------------------------");

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    private void computeSampleSize() {
        try {
            // If the bounds read fails, the factor falls back to 1 and frames decode at full
            // resolution.
            this.sampleSize = calculateInSampleSize(imageFiles.get(0));
        } catch (IOException e) {
            e.printStackTrace();
            this.sampleSize = 1;
        }
    }

    private int calculateInSampleSize(File f) throws IOException {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        FileInputStream fis = new FileInputStream(f);
        BitmapFactory.decodeStream(fis, null, options);
        fis.close();
        final int width = options.outWidth;
        final int height = options.outHeight;
        // With a cap of 1080 and a 4000x3000 frame, ratio = 0.27, and log(0.27)/log(0.5) ≈ 1.89
        // rounds to 2, giving 4 (1000x750). A 1500x1000 frame gives ratio 0.72, and ≈ 0.47 rounds
        // to 0, giving 1, so no downsampling.
        if (height > maxImageSize || width > maxImageSize) {
            // ratio of the requested size to the larger side of the image
            final double ratio = (double) maxImageSize / Math.max(height, width);
            // round to the nearest power of two that shrinks the image by that ratio
            sampleSize = (int) Math.pow(2d,
                    (int) Math.round(Math.log(ratio) / Math.log(0.5)));
        }
        return sampleSize;
    }

    private Bitmap decodeSampled(File f) throws IOException {
        // Each decode opens its own stream. An IOException from opening the file propagates to the
        // caller, and the stream is closed after decodeStream returns.
        FileInputStream fis = new FileInputStream(f);
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        bmp = BitmapFactory.decodeStream(fis, null, options);
        fis.close();
        return bmp;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Next, previous and share act only while paused. The play button toggles playback either
        // way.
        if (id == R.id.playButton) {
            if (!playing) {
                startPlayback(DIRECTION_NEXT);
            } else {
                stopPlayback();
            }
        } else if (id == R.id.nextButton) {
            if (!playing) {
                showNextImage();
            }
        } else if (id == R.id.prevButton) {
            if (!playing) {
                showPreviousImage();
            }
        } else if(id == R.id.shareButton){
            if(!playing){
                Analytics.sendShareEvent(this, "Preview");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the frame at the current position as a file Uri.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFiles.get(position)));
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, "SHARE!"));
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click fires when the button is
        // released after playback has started.
        boolean handled = true;
        int id = v.getId();
        // A long press starts continuous playback in that direction. Releasing the button
        // (ACTION_UP in onTouch), or losing the press (ACTION_CANCEL), stops it.
        if (id == R.id.nextButton) {
            Log.d("PREVIEW", "Long");
            startPlayback(DIRECTION_NEXT);
        } else if (id == R.id.prevButton) {
            Log.d("PREVIEW", "Long");
            startPlayback(DIRECTION_PREVIOUS);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // ACTION_CANCEL covers a press that is taken away before release, so playback still stops.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (id == R.id.nextButton) {
                Log.d("PREVIEW", "UP");
                if (playing) {
                    stopPlayback();
                }
            } else if (id == R.id.prevButton) {
                Log.d("PREVIEW", "UP");
                if (playing) {
                    stopPlayback();
                }
            }
        }
        return false;
    }

    public void sortImages(){
        if(imageFiles != null){
            Collections.sort(imageFiles, new FileNameComparator(this));
        }
    }

    public void startPlaybackTask(){
        // Every start creates and executes a new loader.
        PreviewImageLoader imageLoader = new PreviewImageLoader(this);
        imageLoader.execute();
    }

    @Override
    protected void onStop() {
        // EasyTracker activityStart and activityStop are paired with onStart and onStop to report
        // this screen to Google Analytics.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }
}
