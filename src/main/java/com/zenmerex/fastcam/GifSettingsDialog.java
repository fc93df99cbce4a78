/*
 * Dialog that previews captured frames as an animation through ImageBrowser and lets the user pick
 * frame delay, skip step, frame range, reverse playback and output resolution. The constructor
 * builds the views, and applySettings then loads the caller's values into the controls without
 * touching the browser. show() pushes those control values into the browser and starts playback,
 * after which user moves on the controls update the browser live. Save and Cancel report to the
 * GifSettingsListener before dismissing, and onStop halts the browser. If building the views
 * fails, show() reports a cancel instead of displaying.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.fastcam.gallery.PreviewView;

public class GifSettingsDialog extends Dialog implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, RangeSeekListener {

    FrameLayout previewFrame;
    ImageBrowser browser;

    RangeSeekBar rangeSlider;

    SeekBar delaySeekBar;
    SeekBar skipSeekBar;

    TextView delayText;
    TextView skipText;

    CheckBox reverseCheckBox;

    /**
     * Initial progress of the delay seek bar, used until applySettings replaces it.
     */
    static int defaultDelay = 10;
    /**
     * Milliseconds per delay unit. Saved delays are the browser delay divided by this value.
     */
    static int frameDelayStep = 10;
    static int maxDelayProgress = 50;
    /**
     * Delay progress p maps to (p + delayOffset) * frameDelayStep ms, so progress 0 gives 50 ms
     * and the maximum of 50 gives 550 ms.
     */
    static int delayOffset = 5;
    String gifPath = "";

    /**
     * Thumb positions from the previous slider callback. onRangeValuesChanged compares against
     * them to find which thumb moved.
     */
    int lastMin = 0;
    int lastMax = 0;

    /**
     * Set when initViews throws; show() then cancels instead of displaying.
     */
    boolean loadFailed = false;
    int playMode = ImageBrowser.MODE_FORWARD;

    Context context;
    private ArrayAdapter resolutionAdapter;
    private Spinner resolutionSpinner;
    private GifSettingsListener listener;

    /**
     * Bridges the generic slider callback to onRangeValuesChanged. min and max must be Integer,
     * matching the int bounds the slider is built with.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar slider, Object min, Object max, boolean tracking) {
        onRangeValuesChanged(slider, (Integer)min, (Integer)max, tracking);
    }

    public GifSettingsDialog(Context context, String path, int delay, int skip, int min, int max, boolean reverse, int resolution) {
        super(context, android.R.style.Theme_Holo_Dialog);

        setContentView(R.layout.dialog_gif_settings);

        // In landscape the window is widened to three quarters of the longer display side, so 1280
        // x 720 gives 960 px; the height wraps the content.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            int displayX = Math.max(display.getWidth(), display.getHeight());
            int dialogX = (int) (displayX * 0.75);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.copyFrom(getWindow().getAttributes());
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            params.width = dialogX;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }

        this.context = context;
        this.gifPath = path;
        // On failure the controls may be unset, so applySettings is skipped and loadFailed routes
        // show() to a cancel.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.sendException(context, e, true);
            Toast.makeText(context, "Failed to load images", Toast.LENGTH_LONG).show();
            loadFailed = true;
            return;
        }

        // 9999999 means "up to the last frame"
        applySettings(delay, skip, min, max == 9999999?browser.getCount()-1:max, reverse, resolution);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From JELLY_BEAN_MR2 onward the title is "Settings"; older versions get "GIF Settings".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setTitle("Settings");
        } else {
            setTitle("GIF Settings");
        }
    }

    /**
     * pushSettings runs only when the dialog is shown. It starts playback from the current
     * control values.
     */
    @Override
    public void show() {
        if (!loadFailed) {
            super.show();
            pushSettings();
        } else {
            // A failed load still gives the listener a cancel, so a caller waiting on the dialog
            // gets an answer.
            if (listener != null) {
                listener.onSettingsCancelled();
            }

            dismiss();
        }
    }

    /**
     * Listener exceptions are caught so that the browser is still stopped and the dialog still
     * dismissed.
     */
    public void saveSettings() {
        try {
            if (listener != null) {
                listener.onSettingsSaved(browser.getDelay() / frameDelayStep, skipSeekBar.getProgress(), (Integer) rangeSlider.getSelectedMinValue(), (Integer) rangeSlider.getSelectedMaxValue(), reverseCheckBox.isChecked(), resolutionSpinner.getSelectedItemPosition());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // browser stays null if initViews threw before creating it.
        if (browser != null) {
            browser.pause();
            browser.halt();
        }

        dismiss();
    }

    /**
     * Takes delay in frameDelayStep units including the offset. For example, delay 15 gives
     * progress 10 and the label "150ms". Setting progress here does not update the browser,
     * because onProgressChanged ignores non-user changes; pushSettings does that later.
     */
    private void applySettings(int delay, int skip, int min, int max, boolean reverse, int resolution) {
        delaySeekBar.setProgress(delay - delayOffset);
        delayText.setText(frameDelayStep * delay + "ms");

        skipSeekBar.setProgress(skip);
        skipText.setText(skip + "");

        rangeSlider.setSelectedMinValue(min);
        rangeSlider.setSelectedMaxValue(max);

        reverseCheckBox.setChecked(reverse);

        resolutionSpinner.setSelection(resolution);

        // The applied range is where the thumbs start, so the first drag seeks the moved one.
        lastMin = (Integer) rangeSlider.getSelectedMinValue();
        lastMax = (Integer) rangeSlider.getSelectedMaxValue();
    }

    /**
     * Converts control positions into browser units. Delay progress 10 becomes (10 + 5) * 10 = 150
     * ms, skip progress 2 becomes step 3, and the thumbs become the start and end frame indices.
     */
    private void pushSettings() {
        if (browser != null) {
            browser.setDelay((delaySeekBar.getProgress() +  delayOffset) * frameDelayStep);
            browser.setStep(skipSeekBar.getProgress() +1);

            browser.setRangeStart((Integer) rangeSlider.getSelectedMinValue());
            browser.setRangeEnd((Integer) rangeSlider.getSelectedMaxValue());

            browser.play(getPlayMode());
        }
    }

    /**
     * The browser must exist before the range slider, because the slider bounds come from the
     * browser's frame count. The preview goes in at index 0 so it stays beneath the frame's other
     * children.
     */
    private void initViews() {
        // The preview view draws the frames that ImageBrowser plays.
        View gifView = new PreviewView(context);

        gifView.setBackgroundColor(Color.TRANSPARENT);

        previewFrame = (FrameLayout) findViewById(R.id.gif_settings_preview_frame);
        previewFrame.addView(gifView, 0);

        ((Button)findViewById(R.id.button_cancel_gif_settings)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_save_gif_settings)).setOnClickListener(this);

        delayText = (TextView) findViewById(R.id.gif_settings_delay_value);
        skipText  = (TextView) findViewById(R.id.gif_settings_skip_value);

        reverseCheckBox = (CheckBox) findViewById(R.id.gif_settings_checkbox_reverse);
        reverseCheckBox.setOnCheckedChangeListener(this);

        delaySeekBar = (SeekBar) findViewById(R.id.gif_settings_seekbar_delay);
        delaySeekBar.setOnSeekBarChangeListener(this);
        delaySeekBar.setMax(maxDelayProgress);
        delaySeekBar.setProgress(defaultDelay);

        skipSeekBar = (SeekBar) findViewById(R.id.gif_settings_seekbar_skip);
        skipSeekBar.setOnSeekBarChangeListener(this);
        browser = new ImageBrowser(context, (PreviewView) gifView, gifPath);

        skipSeekBar.setMax(10);

        browser.setDelay(defaultDelay * frameDelayStep);

        delayText.setText((defaultDelay * frameDelayStep) + "ms");

        // Slider bounds are frame indices 0 to count - 1, so 40 frames give 0 to 39.
        rangeSlider = new RangeSeekBar(0, browser.getCount()-1, context);
        ((FrameLayout) findViewById(R.id.gif_settings_range_frame)).addView(rangeSlider);
        lastMax = browser.getCount();

        // Notifying while dragging lets onRangeValuesChanged seek the preview as a thumb moves.
        rangeSlider.setNotifyWhileDragging(true);
        rangeSlider.setOnRangeSeekBarChangeListener(this);

        resolutionSpinner = (Spinner) findViewById(R.id.gif_settings_resolutions_spinner);

        int w = browser.getImageWidth();
        int h = browser.getImageHeight();

        int destW = 480;
        int destH = 480;

        String[] res;
        // The entries are, in order: the size scaled to fit within 480 x 480 keeping the aspect
        // ratio, the native size, and half size. For 1280 x 720, the ratio min(0.375, 0.667) gives
        // 480x270, then 1280x720 and 640x360; the saved resolution is the chosen index.
        float ratio =  Math.min((float) destW / w , (float) destH / h);
        res = new String[] {Math.round(w * ratio) + "x" + Math.round(h * ratio), w + "x" + h, Math.round(w / 2f) + "x" + Math.round(h / 2f)};

        resolutionAdapter = new ArrayAdapter(context, R.layout.spinner_item, res);
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        resolutionSpinner.setAdapter(resolutionAdapter);
        resolutionSpinner.setSelection(0);
        resolutionSpinner.setOnItemSelectedListener(new ResolutionItemListener(this));
    }

    /**
     * Recomputes playMode from the checkbox, so playback started through this method matches the
     * checkbox whatever onCheckedChanged set.
     */
    public int getPlayMode() {
        if (reverseCheckBox.isChecked()) {
            playMode = ImageBrowser.MODE_BACKWARD;
        } else {
            playMode = ImageBrowser.MODE_FORWARD;
        }

        return playMode;
    }

    public void onRangeValuesChanged(RangeSeekBar rangeSeekBar, Integer minValue, Integer maxValue, boolean tracking) {
        Log.i("GIF", "TRACKING: MIN=" + minValue + ", MAX=" + maxValue + " " + tracking);

        if (browser == null) {
            return;
        }

        // A non-tracking update applies the new range and restarts playback. While dragging, only
        // the frame under the moved thumb is shown, and the minimum thumb is checked first.
        if (!tracking) {
            browser.setRangeStart(minValue);
            browser.setRangeEnd(maxValue);
            browser.play(getPlayMode());
        } else {
            if (minValue != lastMin) {
                browser.seekTo(minValue);
            } else if (maxValue != lastMax) {
                browser.seekTo(maxValue);
            }
        }

        // Stored on every call, so the next drag event compares against the latest positions.
        lastMin = minValue;
        lastMax = maxValue;
    }

    @Override
    public void onTrackingStarted() {
        Log.i("GIF", "START TRACKING");

        // Playback pauses during the drag; play is called again when onRangeValuesChanged gets a
        // non-tracking update.
        browser.pause();
    }

    @Override
    public void onTrackingStopped() {
        Log.i("GIF", "STOP TRACKING");
    }

    /**
     * The save path does not stop the browser itself; onStop pauses and halts it when the dialog
     * is dismissed.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_cancel_gif_settings) {
            if (listener != null) {
                listener.onSettingsCancelled();
            }

            dismiss();

        } else if (id == R.id.button_save_gif_settings) {
            if (listener != null) {
                listener.onSettingsSaved(browser.getDelay() / frameDelayStep, skipSeekBar.getProgress(), (Integer) rangeSlider.getSelectedMinValue(), (Integer) rangeSlider.getSelectedMaxValue(), reverseCheckBox.isChecked(), resolutionSpinner.getSelectedItemPosition());
            }

            dismiss();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A shown dialog reaches onStop after dismissal, so the save, cancel and back paths all
        // stop playback here.
        if (browser != null) {
            browser.pause();
            browser.halt();
        }

        super.onStop();
    }

    /**
     * Only user-driven changes reach the browser. The skip label shows progress while the browser
     * gets step progress + 1.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();

        if (fromUser) {
            if (id == R.id.gif_settings_seekbar_delay) {
                browser.setDelay((delayOffset + progress) * frameDelayStep);

                delayText.setText((delayOffset + progress) * frameDelayStep + "ms");

            } else if (id == R.id.gif_settings_seekbar_skip) {
                browser.setStep(progress+1);

                skipText.setText(progress + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Backward mode is applied only while the browser reports isNavigating(); every other case
     * sets forward.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean state) {
        int id = checkBox.getId();

        if (id == R.id.gif_settings_checkbox_reverse) {
            if (state && browser.isNavigating()) {
                playMode = ImageBrowser.MODE_BACKWARD;
                browser.setMode(playMode);
            } else {
                playMode = ImageBrowser.MODE_FORWARD;
                browser.setMode(playMode);
            }
        }
    }

    /**
     * Back is handled as a cancel: the listener hears onSettingsCancelled before dismissal.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onSettingsCancelled();
        }

        dismiss();
    }

    /**
     * The listener may stay null; every callback site checks for that.
     */
    public void setListener(GifSettingsListener listener) {
        this.listener = listener;
    }

}
