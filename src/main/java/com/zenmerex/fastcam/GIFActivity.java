/*
 * Shows a preview of the GIF or MP4 made from a frame-sequence directory, and lets the user start
 * or stop a conversion that GIFService performs. onCreate reads the directory path and optional
 * preview file from the intent and restores playback settings. onResume checks the directory's
 * lock file through GIFLib to choose the creating, waiting or preview layout, then registers a
 * broadcast receiver for progress. onPause undoes both. The create buttons go through
 * confirmGifCreation or confirmVideoCreation, which may ask before start*Creation writes a lock
 * tag and sends the settings to the service. The fields currentType, gifPath and videoPath decide
 * which preview showPreviewState builds and what the share button sends.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * onClick routes every button in this screen, and the GifSettingsListener callbacks take the
 * values chosen in the settings dialog.
 */
public class GIFActivity extends Activity implements View.OnClickListener, GifSettingsListener
{
	// Activity
	GIFActivity activity;
	// Path to source directory
	String path = null;
	// Receiver to listen for progress broadcasts
	BroadcastReceiver progressReceiver;
	/**
	 * Built in initProgressReceiver with four action names, and used each time the receiver is
	 * registered.
	 */
	IntentFilter progressFilter;
	/**
	 * Lets register and unregister be called repeatedly, for example on every resume and pause,
	 * without registering twice or unregistering a receiver that is not registered.
	 */
	boolean receiverRegistered = false;
	// Preferences
	// Playback delay
	private int playbackDelay = 10;
	// Playback skip frames
	private int playbackSkip = 0;
	// Playback frame limits
	private int playbackIn = 0;
	/**
	 * Default end index, sent to the service as the "out" extra until the settings dialog replaces
	 * it.
	 */
	private int playbackOut = 9999999;
	// Playback reversed
	private boolean playbackReverse = false;
	// Resample scale
	private int scale = 0;
	// Progress bar state
	private int progressValue = 0;
	/**
	 * Default maximum, only read back from a restored bundle; saving reads the live progress bar
	 * instead.
	 */
	private int progressMax = 1;
	// UI
	// Progress bar layout
	LinearLayout progressLayout;
	// Progress bar
	ProgressBar progressBar;
	// Progress text labels
	TextView currentGifLabel;
	TextView totalGifLabel;
	TextView generatingLabel;
	// Label shown when there is nothing to preview
	TextView nogifLabel;
	// Center layout for progress text labels
	LinearLayout progressCenterLayout;
	// Row to show preview
	LinearLayout gifGeneratedLayout;
	// Preview frame
	private FrameLayout previewFrame;
	// Preview web view
	private GifWebView gifPreview;
	// Video view to display preview
	private VideoView videoPreview;
	// Button to create GIF/Video
	Button createGifButton, createVideoButton, gifWhatButton;
	// Settings button
	private Button settingsButton;
	/**
	 * fileSizeLabel gets "GIF size:" or "Video size:", and sizeLabel gets the MB figure from
	 * formatSize.
	 */
	TextView fileSizeLabel;
	TextView sizeLabel;
	// Share button
	private ImageView shareButton;
	// Settings dialog
	GifSettingsDialog settingsDialog;
	// Current conversion type [GIF or Video]
	String currentType = "GIF";
	// Path to GIF in given source directory
	String gifPath = "";
	// Path to Video in given source directory
	String videoPath = "";
	// Path to given preview file (null if none was given)
	String previewPath = null;
	// One timer serves the create buttons' delayed updates; onDestroy ends its thread.
	private Timer buttonTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif);
		activity = this;
		// Get intent and setup bundle
		Intent i = getIntent();
		// "path" is required, while "previewPath" may be absent and then stays null, which makes
		// showPreview search the directory instead.
		path = i.getStringExtra("path");
		previewPath = i.getStringExtra("previewPath");
		// Without a path the activity reports the error and finishes, and all view setup below
		// runs only in the else branch.
		if (path == null)
		{
			// No path
			Analytics.sendException(this, new Exception("PATH NULL FOR GIF"), true);
			Toast.makeText(this, "Error: Could not open sequence.", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			// Restore activity
			if (savedInstanceState != null)
			{
				// Keys and types match those written in onSaveInstanceState, and each default is
				// the field's own initial value, so missing keys change nothing.
				currentType = savedInstanceState.getString("currentType", currentType);
				playbackDelay = savedInstanceState.getInt("playbackDelay", playbackDelay);
				playbackSkip = savedInstanceState.getInt("playbackSkip", playbackSkip);
				playbackIn = savedInstanceState.getInt("playbackIn", playbackIn);
				playbackOut = savedInstanceState.getInt("playbackOut", playbackOut);
				playbackReverse = savedInstanceState.getBoolean("playbackReverse", playbackReverse);
				scale = savedInstanceState.getInt("scale", scale);
				progressValue = savedInstanceState.getInt("progressBarProgress", progressValue);
				progressMax = savedInstanceState.getInt("progressBarMax", progressMax);
			}
			// Create views
			if(!i.getBooleanExtra("showCreate", false))
			{
				((LinearLayout)findViewById(R.id.gifCreateLayout)).setVisibility(View.GONE);
			}
			// The create row stays visible only when the caller passes showCreate true, because
			// the extra defaults to false.
			createGifButton = (Button)findViewById(R.id.button_create_gif);
			createGifButton.setOnClickListener(this);
			createVideoButton = (Button)findViewById(R.id.button_create_video);
			createVideoButton.setOnClickListener(this);
			progressBar = (ProgressBar)findViewById(R.id.progressBar_gif);
			progressBar.setProgress(progressValue);
			progressBar.setMax(progressMax);
			currentGifLabel = (TextView)findViewById(R.id.label_currentgif);
			totalGifLabel = (TextView)findViewById(R.id.label_totalgif);
			previewFrame = (FrameLayout)findViewById(R.id.frame_gif);
			settingsButton = (Button)findViewById(R.id.button_settings_gif);
			settingsButton.setOnClickListener(this);
			shareButton = (ImageView)findViewById(R.id.button_share_gif);
			shareButton.setOnClickListener(this);
			gifGeneratedLayout = (LinearLayout)findViewById(R.id.gif_generated_layout);
			progressLayout = (LinearLayout)findViewById(R.id.gif_progressbar_layout);
			nogifLabel = (TextView)findViewById(R.id.gif_nogif_label);
			progressCenterLayout = (LinearLayout)findViewById(R.id.gif_progressbar_center_layout);
			generatingLabel = (TextView)findViewById(R.id.gif_generating_label);
			sizeLabel = (TextView)findViewById(R.id.gif_size_label);
			fileSizeLabel = (TextView)findViewById(R.id.file_size_text_label);
			// Only builds the receiver and filter here; registration waits for onResume so
			// broadcasts are received only while the screen is in front.
			initProgressReceiver();
			gifWhatButton = (Button)findViewById(R.id.gifWhatButton);
			gifWhatButton.setOnClickListener(this);
			// Video creation is offered only on KitKat and later; on older systems the button and
			// its frame are hidden, and showPreviewState leaves them alone too.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTitle("Video");
			} else {
				createVideoButton.setVisibility(View.GONE);
				((FrameLayout)findViewById(R.id.framelayout_create_video)).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Let an open settings dialog save its settings
		if (settingsDialog != null)
		{
			settingsDialog.saveSettings();
		}
		// Save activity
		outState.putString("currentType", currentType);
		outState.putInt("playbackDelay", playbackDelay);
		outState.putInt("playbackSkip", playbackSkip);
		outState.putInt("playbackIn", playbackIn);
		outState.putInt("playbackOut", playbackOut);
		outState.putBoolean("playbackReverse", playbackReverse);
		outState.putInt("scale", scale);
		// Reads the bar itself rather than progressValue, because broadcasts update the bar and
		// the field is only set on restore.
		outState.putInt("progressBarProgress", progressBar.getProgress());
		outState.putInt("progressBarMax", progressBar.getMax());
		Log.d("GIF", "Activity onSaveInstanceState");
	}
	
	/**
	 * Returns the first GIF that the filter accepts, in whatever order listFiles gives. An empty
	 * string means none, including when the directory is missing, and the rest of the class uses
	 * "" as its no-file marker.
	 */
	public String findGifIn(String dirPath)
	{
		GifFileFilter gifFilter = new GifFileFilter(this);
		File dir = new File(dirPath);
		File[] files = dir.listFiles(gifFilter);
		if(files == null || files.length == 0)
		{
			return "";
		}
		return files[0].getAbsolutePath();
	}
	
	/**
	 * Same lookup as findGifIn but with the MP4 filter, with "" again meaning no video was found.
	 */
	public String findVideoIn(String dirPath)
	{
		Mp4FileFilter videoFilter = new Mp4FileFilter(this);
		File dir = new File(dirPath);
		File[] files = dir.listFiles(videoFilter);
		if(files == null || files.length == 0)
		{
			return "";
		}
		return files[0].getAbsolutePath();
	}
	
	/**
	 * A preview file passed in the intent takes priority, and its extension decides the type. An
	 * unknown extension returns without touching any view. Otherwise the newest GIF or video in
	 * the directory is chosen, or the empty layout is shown.
	 */
	public void showPreview(String directoryPath)
	{
		if (previewPath != null)
		{
			// Preview file is given
			if (previewPath.endsWith(".gif"))
			{
				// This is a GIF
				gifPath = previewPath;
				currentType = "GIF";
			}
			else if (previewPath.endsWith(".mp4"))
			{
				// This is a video
				videoPath = previewPath;
				currentType = "Video";
			}
			else
			{
				// Unknown extension
				return;
			}
			showPreviewState();
			return;
		}
		// No preview file given, let's try finding some previews
		ArrayList<String> paths = listPreviews(directoryPath);
		// Both paths are reset so that refreshPreview and the share button see no file.
		if (paths.size() == 0)
		{
			// Hide all
			gifPath = "";
			videoPath = "";
			setEmptyState(false);
		}
		else
		{
			// Show latest
			if (paths.get(0).equals("GIF"))
			{
				// listPreviews returns either an empty list or exactly two entries: the type label
				// at index 0 and the absolute path at index 1.
				gifPath = paths.get(1);
				currentType = "GIF";
			}
			else if (paths.get(0).equals("Video"))
			{
				videoPath = paths.get(1);
				currentType = "Video";
			}
			showPreviewState();
		}
	}
	
	/**
	 * When only one kind exists it is returned. When both exist, the file with the later
	 * modification time wins; for example, a GIF at 1000 and a video at 2000 give ["Video",
	 * videopath].
	 */
	public ArrayList<String> listPreviews(String directoryPath)
	{
		String gifpath = findGifIn(directoryPath);
		String videopath = findVideoIn(directoryPath);
		ArrayList<String> out = new ArrayList<String>();
		if (!gifpath.equals("") || !videopath.equals(""))
		{
			if (!gifpath.equals("") && videopath.equals(""))
			{
				// Only gif found
				out.add("GIF");
				out.add(gifpath);
			}
			else if (gifpath.equals("") && !videopath.equals(""))
			{
				// Only video found
				out.add("Video");
				out.add(videopath);
			}
			else
			{
				// Both found, determine modification date
				File gifFile = new File(gifpath);
				File videoFile = new File(videopath);
				// The strict comparison means equal modification times choose the video.
				if (gifFile.lastModified() > videoFile.lastModified())
				{
					out.add("GIF");
					out.add(gifpath);
				}
				else
				{
					out.add("Video");
					out.add(videopath);
				}
			}
		}
		return out;
	}
	
	/**
	 * Does nothing if a GIF view already exists. Otherwise it drops any video view first, so at
	 * most one preview sits in the frame, and shows the empty layout if the file is gone.
	 */
	public void showGifPreview(String gifPath)
	{
		if (gifPreview == null)
		{
			clearVideoPreview();
			File file = new File(gifPath);
			if (!file.exists())
			{
				// GIF not generated yet
				setEmptyState(false);
			}
			else
			{
				// GIF exists, display it
				gifPreview = new GifWebView(this, "file://"+gifPath);
				// Index 1 places the web view after the frame's first child, so the frame must
				// already hold at least one child.
				previewFrame.addView(gifPreview, 1);
				// Show GIF size
				sizeLabel.setText(formatSize(file));
				shareButton.setVisibility(View.VISIBLE);
				fileSizeLabel.setText("GIF size:");
			}
		}
	}
	
	public void showVideoPreview(String videoPath)
	{
		// Mirrors showGifPreview: does nothing if a video view exists, removes any GIF view, and
		// falls back to the empty layout when the file is missing.
		if (videoPreview == null)
		{
			clearGifPreview();
			File file = new File(videoPath);
			if (!file.exists())
			{
				// Video not generated yet
				setEmptyState(false);
			}
			else
			{
				// Video exists, display it
				videoPreview = new VideoView(this);
				// The prepared listener is attached before the path is set, so it is in place when
				// preparation finishes.
				videoPreview.setOnPreparedListener(new LoopingPreparedListener(this));
				videoPreview.setVideoPath(videoPath);
				videoPreview.start();
				previewFrame.addView(videoPreview, 1);
				// Center video view
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoPreview.getLayoutParams();
			    params.gravity = Gravity.CENTER;
			    videoPreview.setLayoutParams(params);
			    // Show file size
				sizeLabel.setText(formatSize(file));
				shareButton.setVisibility(View.VISIBLE);
				fileSizeLabel.setText("Video size:");
			}
		}
	}
	
	/**
	 * Nulling the field after destroying the web view lets showGifPreview build a fresh one later.
	 * The share button is hidden even when no GIF view existed.
	 */
	private void clearGifPreview()
	{
		if (gifPreview != null)
		{
			previewFrame.removeView(gifPreview);
			gifPreview.clearCache(true);
			gifPreview.destroy();
			gifPreview = null;
		}
		shareButton.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike clearGifPreview, this leaves the share button as it is.
	 */
	private void clearVideoPreview()
	{
		if (videoPreview != null)
		{
			videoPreview.stopPlayback();
			previewFrame.removeView(videoPreview);
			videoPreview = null;
		}
	}
	
	private void clearPreviews()
	{
		clearGifPreview();
		clearVideoPreview();
	}
	
	// Formats size of given file to readable form
	private String formatSize(File file)
	{
		// A zero length gives an empty label; File.length also reports zero for a missing file.
		if (file == null || file.length() == 0)
		{
			return "";
		}
		// Rounds megabytes to two decimals, e.g. 2,500,000 bytes becomes 2.384 MB, then 238.4,
		// rounded to 238, giving "2.38 MB"; 1,572,864 bytes gives "1.5 MB".
		return Math.round(((double)file.length() / (1024.0 * 1024.0)) * 100.0) / 100.0 +" MB";
	}

	/**
	 * Hides every preview control and shows progress. Setting the GIF button to "Stop" matters
	 * because onClick compares that label to decide between stopping and starting.
	 */
	final void showCreatingState()
	{
		gifWhatButton.setVisibility(View.GONE);
		gifGeneratedLayout.setVisibility(View.GONE);
		nogifLabel.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressCenterLayout.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		// The label uses currentType, so callers set the type before calling.
		generatingLabel.setText("Creating "+currentType);
		createGifButton.setText("Stop");
		clearPreviews();
	}
	
	/**
	 * Reuses the creating layout, then blanks both counters and replaces the heading with the
	 * waiting message.
	 */
	private void showWaitingState()
	{
		showCreatingState();
		currentGifLabel.setText("");
		totalGifLabel.setText("");
		generatingLabel.setText("Waiting for other conversion(s) to complete.\n" +
				currentType+" will be created when current conversion(s) complete.");
	}
	
	/**
	 * Resets the create buttons to their start labels and enables them, then builds the preview
	 * for currentType; any type other than "GIF" is shown as video.
	 */
	final void showPreviewState()
	{
		gifWhatButton.setVisibility(View.GONE);
		gifGeneratedLayout.setVisibility(View.VISIBLE);
		nogifLabel.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		progressCenterLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.VISIBLE);
		createGifButton.setText("Create GIF");
		createGifButton.setEnabled(true);
		createGifButton.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			createVideoButton.setText("Create Video");
			createVideoButton.setEnabled(true);
			createVideoButton.setVisibility(View.VISIBLE);
		}
		
		if (currentType.equals("GIF"))
		{
			showGifPreview(gifPath);
		}
		else
		{
			showVideoPreview(videoPath);
		}
	}

	/**
	 * The help button shows unless showGifHelp has stored showGifWhat as false. Every caller in
	 * this class passes false, so the no-GIF label is shown.
	 */
	private void setEmptyState(boolean hidePreview)
	{
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showHelp = settings.getBoolean("showGifWhat", true);
        if (showHelp)
        {
        	gifWhatButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	gifWhatButton.setVisibility(View.GONE);
        }
		gifGeneratedLayout.setVisibility(View.GONE);
		if (hidePreview)
		{
			nogifLabel.setVisibility(View.GONE);
		}
		else
		{
			nogifLabel.setVisibility(View.VISIBLE);
		}
		progressLayout.setVisibility(View.GONE);
		progressCenterLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
	}

	/**
	 * Both create buttons first reject a null path, then choose stop or start by their current
	 * label text.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.gifWhatButton:
			showGifHelp();
			break;
		case R.id.button_create_gif:
			if (path == null)
			{
				Toast.makeText(this, "Error: Could not open sequence.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Starting passes playbackSkip + 1 as the skip argument, so the default of 0 is
				// sent as 1.
				if (createGifButton.getText().equals("Stop"))
				{
					// We should stop conversion
					createGifButton.setEnabled(false);
					stopConversion();
				}
				else
				{
					// We should start new conversion
					confirmGifCreation(path, playbackDelay, playbackSkip + 1, playbackIn, playbackOut, playbackReverse);
					// Disable buttons
					createVideoButton.setEnabled(false);
					// Both buttons are disabled as soon as a start is requested, even if a
					// confirmation dialog is now open or the availability check returned early. A
					// task is then scheduled 400 ms later.
					createGifButton.setEnabled(false);
					// A single Timer is created lazily and reused for later clicks; onDestroy
					// cancels it.
					if (buttonTimer == null) buttonTimer = new Timer();
					buttonTimer.schedule(new GifButtonTimerTask(activity), 400);
				}
			}
			break;
		case R.id.button_create_video:
			if (path == null)
			{
				Toast.makeText(this, "Error: Could not open sequence.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Same stop-or-start choice as the GIF button, but based on the video button's
				// label.
				if (createVideoButton.getText().equals("Stop"))
				{
					// We should stop conversion
					createVideoButton.setEnabled(false);
					stopConversion();
				}
				else
				{
					// We should start new conversion
					confirmVideoCreation(path, playbackDelay, playbackSkip + 1, playbackIn, playbackOut, playbackReverse);
					// Disable buttons
					createVideoButton.setEnabled(false);
					createGifButton.setEnabled(false);
					if (buttonTimer == null) buttonTimer = new Timer();
					buttonTimer.schedule(new VideoButtonTimerTask(activity), 400);
				}
			}
			break;
		case R.id.button_settings_gif:
			// Show settings
			showSettings();
			Analytics.sendEvent(this, "ui_action", "settings_gif", "clicked", 1L);
			break;
		case R.id.button_share_gif:
			// Sharing requires at least one known path, and currentType picks which file is sent.
			if (!gifPath.equals("") || !videoPath.equals(""))
			{
				Analytics.sendShareEvent(this, "GIF");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String type = "";
				if (currentType.equals("GIF"))
				{
					// A GIF is shared as a plain file Uri with an image MIME type.
					Uri uri = Uri.fromFile(new File(gifPath));
					type = "image/*";
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else
				{
					type = "video/mp4";
					// Register the video in the media store and share its content Uri
					ContentValues content = new ContentValues(4);
					content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
					content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
					content.put(MediaStore.Video.Media.DATA, videoPath);
					ContentResolver resolver = getBaseContext().getContentResolver();
					resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
					
					String vUri = getVideoUri(this, videoPath);
					// Without a media store row the file itself is shared.
					Uri uri2 = vUri != null ? Uri.parse(vUri) : Uri.fromFile(new File(videoPath));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "");
					sendIntent.putExtra(Intent.EXTRA_TITLE, "");
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri2);
				}
				sendIntent.setType(type);
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(Intent.createChooser(sendIntent,"SHARE!"));
				// Previews are torn down after the chooser starts; onResume rebuilds them when the
				// user returns.
				clearPreviews();
			}
			break;
		}
	}
	
	// Looks up the media store content Uri of the video at given path
	public static String getVideoUri(Context context, String path) {
	    // Returns the content Uri of the first media store row whose data column matches path, or
	    // null if the query fails or no row matches.
	    ContentResolver cr = context.getContentResolver();
	    Log.d("GIFActivity", "Loading file " + path);
	    Uri videosUri = MediaStore.Video.Media.getContentUri("external");
	    Log.d("GIFActivity", "videosUri = " + videosUri.toString());
	    String [] videoProjection = {MediaStore.Video.Media._ID};
	    Cursor videos = cr.query(videosUri, videoProjection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{ path }, null);
	    if (videos == null) return null;
	    // An empty cursor gives -1, which leads to the null return below.
	    long index = videos.moveToFirst() ? videos.getLong(videos.getColumnIndex(videoProjection[0])) : -1;
	    Log.d("GIFActivity", "Video ID is " + index);
	
	    videos.close();
	    if (index != -1) {
	      // Appends the row id to the collection Uri, e.g. id 42 gives the external video Uri
	      // followed by "/42".
	      return videosUri.toString() + "/" + index;
	    }
	    return null;
	  }
	// ---------------------------------------------------------------------------------------------
	// Settings
	
	private void showSettings()
	{
		// Create dialog
		clearPreviews();
		// The dialog receives the current settings, and previews are cleared before it opens. Both
		// listener callbacks end in refreshPreview, which rebuilds them.
		settingsDialog = new GifSettingsDialog(activity, path, playbackDelay, playbackSkip, playbackIn, playbackOut, playbackReverse, scale);
		settingsDialog.setListener(this);
		// Show dialog
		settingsDialog.show();
		// Set non cancelable and modal
		settingsDialog.setCancelable(false);
		// Back presses and touches outside cannot dismiss the dialog.
		settingsDialog.setCanceledOnTouchOutside(false);
	}

	// ---------------------------------------------------------------------------------------------
	// Create GIF
	
	public void startGifCreation(String path, int delay, int skip, int in, int out, boolean reverse)
	{
		// Writes a fresh tag into the directory's lock file before starting the service, and the
		// same tag goes in the "what" extra. stopConversion later reads the tag back to name the
		// job.
		Log.d("GIF", "Will create gif");
		Analytics.sendEvent(this, "ui_action", "create_gif", "clicked", 1L);
		// Generate tag for this conversion
		int what = GIFLib.newTag();
		// Lock this directory
		GIFLib.writeLockTag(path, what);
		// Update views
		currentType = "GIF";
		progressBar.setProgress(0);
		// If GIFLib reports another conversion running, the waiting text is shown instead of the
		// progress heading.
		if (GIFLib.busy)
		{
			showWaitingState();
		}
		else
		{
			showCreatingState();
		}
		// Clearing both paths stops refreshPreview and share from using a file that this
		// conversion will replace.
		gifPath = "";
		videoPath = "";
		// Start converting
		Intent gifIntent = new Intent(this, GIFService.class);
		// The service reads these extra keys. scale comes from the field, while the other values
		// come from the arguments.
		gifIntent.putExtra("type", "GIF");
		gifIntent.putExtra("path", path);
		gifIntent.putExtra("delay", delay);
		gifIntent.putExtra("skip", skip);
		gifIntent.putExtra("in", in);
		gifIntent.putExtra("out", out);
		gifIntent.putExtra("reverse", reverse);
		gifIntent.putExtra("scale", scale);
		gifIntent.putExtra("what", what);
		startService(gifIntent);
	}
	
	/**
	 * Same sequence as startGifCreation; only the "type" extra and currentType differ.
	 */
	public void startVideoCreation(String path, int delay, int skip, int in, int out, boolean reverse)
	{
		Log.d("GIF", "Will create video");
		Analytics.sendEvent(this, "ui_action", "create_video", "clicked", 1L);
		// Generate tag for this conversion
		int what = GIFLib.newTag();
		// Lock this directory
		GIFLib.writeLockTag(path, what);
		// Update views
		currentType = "Video";
		progressBar.setProgress(0);
		if (GIFLib.busy)
		{
			showWaitingState();
		}
		else
		{
			showCreatingState();
		}
		gifPath = "";
		videoPath = "";
		// Start converting
		Intent gifIntent = new Intent(this, GIFService.class);
		gifIntent.putExtra("type", "Video");
		gifIntent.putExtra("path", path);
		gifIntent.putExtra("delay", delay);
		gifIntent.putExtra("skip", skip);
		gifIntent.putExtra("in", in);
		gifIntent.putExtra("out", out);
		gifIntent.putExtra("reverse", reverse);
		gifIntent.putExtra("scale", scale);
		gifIntent.putExtra("what", what);
		startService(gifIntent);
	}
	
	public void stopConversion()
	{
		// Send stop intent
		Intent intent = new Intent(this, GIFService.class);
		intent.setAction("STOP");
		// readTag returns -1 when the lock file is missing or unreadable, and that value is sent
		// as is.
		intent.putExtra("what", GIFLib.readTag(path));
		startService(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Check if we have lock in current path and active path is also current path
		if (GIFLib.isLockedDir(path))
		{
			// A locked directory that is also GIFLib's active path shows progress; a locked
			// directory that is not active shows the waiting text.
			if (GIFLib.activePath.equals(path))
			{
				// Our directory is current conversion directory
				showCreatingState();
			}
			else
			{
				// We are creating something, but current conversion is not our directory
				// Show waiting text
				showWaitingState();
			}
		}
		else
		{
			// Without a lock, the preview or empty layout is rebuilt from the intent's file or the
			// directory contents.
			showPreview(path);
		}
		registerProgressReceiver();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterProgressReceiver();
		// Stops video playback and destroys the web view while the screen is hidden; onResume
		// builds them again.
		clearPreviews();
	}
	
	@Override
	protected void onDestroy()
	{
		if (gifPreview != null) gifPreview.clearCache(true);
		// Cancelling ends the timer's thread and drops any task that has not run yet.
		if (buttonTimer != null) buttonTimer.cancel();
		super.onDestroy();
	}
	
	public void registerProgressReceiver()
	{
		if (!receiverRegistered)
		{
			registerReceiver(progressReceiver, progressFilter);
			receiverRegistered = true;
		}
	}
	
	public void unregisterProgressReceiver()
	{
		if (receiverRegistered)
		{
			unregisterReceiver(progressReceiver);
			receiverRegistered = false;
		}
	}
	
	/**
	 * The receiver listens for the started, progress, complete and stopped actions, and holds this
	 * activity so it can update the views.
	 */
	public void initProgressReceiver()
	{
		progressFilter = new IntentFilter();
		progressFilter.addAction("GIF_PROGRESS");
		progressFilter.addAction("GIF_COMPLETE");
		progressFilter.addAction("GIF_STOPPED");
		progressFilter.addAction("GIF_STARTED");
		progressReceiver = new GifProgressReceiver(this);
	}
	
	@Override
	public void onSettingsCancelled()
	{
		// The settings dialog cleared the previews, so they are restored without changing any
		// setting.
		refreshPreview();
	}

	@Override
	public void onSettingsSaved(int delay, int step, int startIndex, int endIndex, boolean reverse, int resolution)
	{
		// New values take effect at the next creation; step is stored as playbackSkip and
		// resolution as scale.
		playbackDelay = delay;
		playbackSkip = step;
		playbackIn = startIndex;
		playbackOut = endIndex;
		playbackReverse = reverse;
		scale = resolution;
		refreshPreview();
	}
	
	/**
	 * Rebuilds the preview only when a path for the current type is known and its view is missing;
	 * otherwise nothing changes.
	 */
	public void refreshPreview()
	{
		if (currentType.equals("GIF"))
		{
			// Show GIF preview if exists
			if (!gifPath.equals("") && gifPreview == null)
			{
				// gifPath was set, but gif preview does not exists
				// Update previews
				showPreviewState();
			}
		}
		else if (currentType.equals("Video"))
		{
			// Show Video preview if exists
			if (!videoPath.equals("") && videoPreview == null)
			{
				// We have video path, but no video preview
				// Update previews
				showPreviewState();
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		// Analytics tracking is started here and stopped in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
	
	public void showGifHelp()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Animated GIF");
		builder.setMessage(getString(R.string.gif_what_text));
		builder.setPositiveButton("Okay", new DismissDialogListener(this));
		builder.create().show();
		// Remove help button
		gifWhatButton.setVisibility(View.GONE);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Storing false makes setEmptyState keep the help button hidden from then on.
		e.putBoolean("showGifWhat", false).commit();
	}
	
	public void confirmGifCreation(String path, int delay, int skip, int in, int out, boolean reverse)
	{
		// Nothing is started when the availability check fails.
		if (!AvailabilityChecker.isAvailable(true, this)) return;
    	if (gifPath != null && !gifPath.equals(""))
    	{
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    		// Asks only when a GIF already exists and the "askGifDelte" preference is still true.
    		// Otherwise creation starts at once; the Yes and No buttons hand control to their
    		// listeners.
    		boolean askDelete = settings.getBoolean("askGifDelte", true);
    		if (!askDelete)
    		{
    			startGifCreation(path, delay, skip, in, out, reverse);
    		}
    		else
    		{
    			View view = View.inflate(this, R.layout.dialog_gif_alert_checkbox, null);
    			CheckBox box = (CheckBox)view.findViewById(R.id.dialog_gif_alert_checkbox);
    			box.setOnCheckedChangeListener(new GifAskCheckListener(this, settings));
    			box.setText("Never ask again.");
    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    			dialog.setTitle("Create New GIF");
    			dialog.setView(view);
    			dialog.setMessage("Creating a new GIF will delete previous GIF.\n\nDo you want to create new GIF now?");
    			dialog.setCancelable(false);
    			dialog.setPositiveButton("Yes", new 
    				GifDeleteDialogListener(this, path, delay, skip, in, out, reverse));
    			dialog.setNegativeButton("No", new CreateButtonsResetListener(this));
    			dialog.create().show();
    		}
    	}
    	else
    	{
    		startGifCreation(path, delay, skip, in, out, reverse);
    	}
    		
	}
	
	public void confirmVideoCreation(String path, int delay, int skip, int in, int out, boolean reverse)
	{
		// Same flow as confirmGifCreation, checking videoPath instead. It reads the same
		// "askGifDelte" key but attaches a different checkbox listener.
		if (!AvailabilityChecker.isAvailable(true, this)) return;
    	if (videoPath != null && !videoPath.equals(""))
    	{
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    		boolean askDelete = settings.getBoolean("askGifDelte", true);
    		if (!askDelete)
    		{
    			startVideoCreation(path, delay, skip, in, out, reverse);
    		}
    		else
    		{
    			View view = View.inflate(this, R.layout.dialog_gif_alert_checkbox, null);
    			CheckBox box = (CheckBox)view.findViewById(R.id.dialog_gif_alert_checkbox);
    			box.setOnCheckedChangeListener(new AskDeleteCheckListener(this, settings));
    			box.setText("Never ask again.");
    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    			dialog.setTitle("Create New Video");
    			dialog.setView(view);
    			dialog.setMessage("Creating a new video will delete previous video.\n\nDo you want to create new video now?");
    			dialog.setCancelable(false);
    			dialog.setPositiveButton("Yes", new 
    				VideoDeleteDialogListener(this, path, delay, skip, in, out, reverse));
    			dialog.setNegativeButton("No", new VideoButtonsResetListener(this));
    			dialog.create().show();
    		}
    	}
    	else
    	{
    		startVideoCreation(path, delay, skip, in, out, reverse);
    	}
	}
}
