/*
 * Base screen for a grid of sequence thumbnails with long-press selection and batch deletion.
 * onCreate builds the thumbnail worker and its memory cache and wires the grid's listeners, but
 * creates no adapter, receiver or file filter, so several methods check those for null. The
 * options menu switches between a normal menu and a selection menu and is rebuilt through
 * invalidateOptionsMenu after each selection change. Deletion goes from a confirmation dialog to a
 * background DeleteTask and ends in a finishing step on the UI thread.
 */
package com.zenmerex.fastcam.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenmerex.fastcam.R;
import com.zenmerex.fastcam.RemovalProgressDialog;
import com.zenmerex.fastcam.bitmaps.ImageCache;
import com.zenmerex.fastcam.bitmaps.ImageWorker;

import java.io.FilenameFilter;
import java.util.HashMap;

public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	
	/**
	 * Log tag, also used by DeleteTask.
	 */
	static final String TAG = GalleryActivity.class.getSimpleName();

	/* Views */
	protected GridView gridView;

	/* Adapters */
	protected SequenceAdapter adapter;

	/* Image */
	protected ImageWorker imageWorker;

	/* Tools and help */
	protected HashMap selectedPaths;
	
	/* Visibility */
	private int savedPosition = 0;
	
	/* Timing */
    static long startTime;
    /**
     * Both are reset in onCreate; being static, they are shared by every instance of this
     * activity.
     */
    static int loadCount;

    /* Sizes */
    int thumbnailSize;
    /**
     * Pixel sizes from dimension resources; GridColumnListener divides the grid width by their sum
     * to get the column count.
     */
    int thumbnailSpacing;
    
    /* Receivers */
    BroadcastReceiver receiver;
    IntentFilter filter;
    /**
     * Keeps registration paired across onResume and onPause, since unregistering a receiver that
     * isn't registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    
    /* Filters */
    FilenameFilter fileFilter;
    
    /* Activities */
    Activity activity;
    
	/**
	 * With no receiver set it does nothing and leaves the flag false, so a later call can still
	 * register.
	 */
	private void registerGalleryReceiver()
	{
		if (!receiverRegistered)
		{
			if (receiver != null)
			{
				registerReceiver(receiver, filter);
				receiverRegistered = true;
			}
		}
	}

	private void unregisterGalleryReceiver()
	{
		if (receiverRegistered)
		{
			if (receiver != null)
			{
				unregisterReceiver(receiver);
				receiverRegistered = false;
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        activity = this;
        
        Log.d(TAG, "Starting gallery 1");
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        
        // The thumbnail memory cache may use a quarter of the app's maximum memory.
        ImageCache cache = new ImageCache(this, "thumbs");
        cache.setMemCacheSizePercent(0.25f);

        Log.d(TAG, "Starting gallery 2");
        imageWorker = new ImageWorker(this, thumbnailSize);
        imageWorker.setLoadingImage(R.drawable.empty_photo);
        imageWorker.addImageCache(cache);

        Log.d(TAG, "Starting gallery 3");
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		Log.d(TAG, "Starting gallery 4");
        startTime = System.currentTimeMillis();
        loadCount = 0;

        gridView.setOnScrollListener(new ThumbnailScrollListener(this));
        // The column count needs the grid's measured width, which is known only after layout,
        // hence the global-layout listener.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnListener(this));

        Log.d(TAG, "Starting gallery 5");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menu.clear();
    	// The adapter may still be null here because onCreate doesn't create one; in that case the
    	// normal menu is used.
    	if ((adapter != null) && adapter.hasSelection())
    	{
    		getMenuInflater().inflate(R.menu.gallery_selected, menu);
    	}
    	else
    	{
    		getMenuInflater().inflate(R.menu.gallery, menu);    		
    	}

    	MenuItem itemAll = menu.findItem(R.id.menu_selectall);
    	if ((itemAll != null) && (adapter != null))
    	{
    		if (adapter.allSelected())
    		{
    			itemAll.setTitle("Deselect all");
    		}
    		else
    		{
    			itemAll.setTitle("Select all");    			
    		}
    	}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// Handle item selection
    	boolean result = false;
    	int id = item.getItemId();
    	
		Log.d(TAG, "Clicked: " + id);

    	// Ids not handled here return false, leaving them to the framework.
    	switch(id)
    	{
    		case R.id.menu_selectall:
    			selectAll();
    			result = true;
    			break;
    		case R.id.menu_remove:
    			showDeleteConfirmation();
    			result = true;
    			break;
    	}
        return result;
    }

    protected void selectAll() 
    {
		if (adapter != null)
		{
			adapter.toggleSelectAll();
			invalidateOptionsMenu();
		}
	}

	protected void deleteSelectedSequences() 
	{
		ContentResolver resolver = getContentResolver();

		HashMap selection = adapter.getSelected();

		// Two progress bars: sequences deleted so far, and images within the current sequence.
		RemovalProgressDialog dialog = new RemovalProgressDialog(this, 2);
		dialog.show();

		dialog.setPrimaryMax(selection.size());
		dialog.setPrimaryLabel("Sequences");

		dialog.setSecondaryLabel("Images");

		// The removal runs off the UI thread; DeleteTask posts its toasts and its final step back
		// with runOnUiThread.
		Thread t = new Thread(new DeleteTask(this, selection, dialog, resolver));
		t.start();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,long id)
	{
	}

	/**
	 * Returning true consumes the press, so the item click doesn't also fire.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) 
	{
		adapter.toggleSelection(position);
		invalidateOptionsMenu();
		return true;
	}
	public void refresh() 
	{
	}

	@Override
    public void onResume() 
	{
		Log.d(TAG, "onResume()");

		refresh();
		
		// Restores the scroll position saved in onPause; a position of zero needs no restore.
		if ((gridView != null) && (savedPosition > 0))
		{
			gridView.setSelection(savedPosition);
		}

		registerGalleryReceiver();

		super.onResume();

        if (imageWorker != null)
        {
            // Undoes the exit-early flag set in onPause so thumbnail loads can run again.
            imageWorker.setExitTasksEarly(false);
        }

        if (adapter != null)
        {
        	adapter.notifyDataSetChanged();
        }
        
		invalidateOptionsMenu();
    }

	@Override
	public void onPause() 
	{
		Log.d(TAG, "onPause()");
		unregisterGalleryReceiver();
		super.onPause();

		if (adapter != null)
		{
			// Holds the adapter's own map, not a copy, because getSelection returns the field
			// itself.
			selectedPaths = adapter.getSelection();
		}
		
		if (gridView != null)
		{
			savedPosition = gridView.getFirstVisiblePosition();
		}

        if (imageWorker != null) 
        {
        	// Clears any pause a fling left on, then asks loads to exit early and flushes the
        	// cache before the activity leaves the screen.
        	imageWorker.setPauseWork(false);
            imageWorker.setExitTasksEarly(true);
            imageWorker.flushCache();
        }
	}

	@Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        // Analytics tracking, paired with activityStart in onStart.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
    
	@Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (imageWorker != null)
        {
            imageWorker.closeCache();
        }
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState()");
    }

    public void showDeleteConfirmation()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Images");
        builder.setMessage("Do you want to delete selected images?");
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new ConfirmDeleteListener(this));
        builder.setNegativeButton("No", new CancelDeleteListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
}
