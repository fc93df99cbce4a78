/*
 * Keeps the SeekBar's value in three places: the progress field, shared preferences and the bound
 * view. notifyChanged makes onBindView rebuild the row from the fields, while user drags come back
 * through the SeekBar callbacks into syncProgress, which lets the change listener veto the new
 * value. A separate ProgressListener sees each progress change and a done signal when a drag ends.
 * When the preference is not persistent, progress, max and label survive recreation through
 * SavedState.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference with a label and a SeekBar. It persists an int progress that setProgress clamps to
 * [0, maxProgress].
 */
public class QualityPref extends Preference implements SeekBar.OnSeekBarChangeListener{

	protected LayoutInflater inflater = null;
	
	/**
	 * Kept in a field because the row view may not exist yet when setLabel is called; onBindView
	 * copies it into the view.
	 */
	private String label = "NOT SET";
    private int progress;
    private int maxProgress;
    /**
     * True while a finger is on the bar; changes during a drag are synced only on release.
     */
    private boolean tracking;
    private ProgressListener listener;
    /**
     * Cached from the last getView so setLabel can update the visible row without a rebind.
     */
    private TextView labelView;
    Context context;
    
    public QualityPref(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The widget layout must contain a seekBar_gifdelay view, which onBindView uses without a
        // null check; qualityLabel is optional.
        setWidgetLayoutResource(R.layout.preference_quality);
    }

    public QualityPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setWidgetLayoutResource(R.layout.preference_quality);
    }

    public QualityPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setWidgetLayoutResource(R.layout.preference_quality);
    }
    
    @Override    
    protected void onBindView(View view) { 
        super.onBindView(view); 

        TextView labV = (TextView) view.findViewById(R.id.qualityLabel);
        if(labV!=null){
       	 	labV.setText(label);
        }
        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar_gifdelay); 
        // The listener is attached before setMax and setProgress, so these calls reach
        // onProgressChanged with fromTouch false: no sync, but the ProgressListener still hears
        // the value. setMax runs first so a stored progress above the old max is not clipped by
        // the bar.
        seekBar.setOnSeekBarChangeListener(this); 
        seekBar.setMax(maxProgress); 
        seekBar.setProgress(progress);
        seekBar.setEnabled(isEnabled());
    }
	
    
    @Override 
    public View getView(View convertView, ViewGroup parent) { 
        View layout = super.getView(convertView, parent); 
        
        labelView = (TextView) layout.findViewById(R.id.qualityLabel);

        // A fixed 110 dp row height in pixels, e.g. 275 px at a display density of 2.5.
        int finalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, context.getResources().getDisplayMetrics());

        Log.d("PREF", "HEIGHT: "+finalHeight);
        
        // AbsListView params are used because preference rows are list items.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight)); //set height programatically of your view. 
        return layout; 
    } 
    
    public void setLabel(final String strLabel){
    	label = strLabel;
    	if(labelView!=null) labelView.setText(label);
    }
    
    public void setListener(final ProgressListener listen){
    	listener = listen;
    }
    
	@Override
	public CharSequence getSummary() {
		// Returning null means no summary line is shown.
		return null;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, keep the persisted int as it is, since the max may not be set yet, and
        // fall back to the current progress. Otherwise use the XML default, which is 0 when absent.
        if (restoreValue) progress = getPersistedInt(progress);
        else setProgress((Integer)defaultValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an int, 0 when it cannot be read.
		return a.getInt(index, 0);
	}

    /**
     * Only a real change rebinds the view so the bar gets the new max; the stored progress is not
     * re-clamped here.
     */
    public void setMaxProgress(int max) { 
        if (max != maxProgress) {
            maxProgress = max;
            notifyChanged();
        }
    } 

    public void setProgress(int progress) { 
    	setProgress(progress, true); 
    } 

    /**
     * Clamps into [0, maxProgress]: with max 100, 150 becomes 100 and -5 becomes 0. Persisting and
     * notifying happen only when the clamped value differs from the stored one.
     */
    private void setProgress(int progress, boolean notifyChanged) { 
        if (progress > maxProgress) { 
            progress = maxProgress; 
        } 
        if (progress < 0) { 
            progress = 0; 
        } 
        if (progress != this.progress) { 
            this.progress = progress; 
            persistInt(progress);
            // syncProgress passes false because the bar already shows the value, so no rebind is
            // needed.
            if (notifyChanged) { 
                notifyChanged(); 
            } 
        }
    } 
    
    /**
     * Pulls the bar's value into the preference, or moves the bar back if the change listener
     * refuses: stored 40, bar at 70, listener refuses, and the bar returns to 40.
     */
    void syncProgress(SeekBar seekBar) { 
        int progress = seekBar.getProgress(); 
        if (progress != this.progress) { 
            if (callChangeListener(progress)) { 
                setProgress(progress, false); 
            } else { 
                seekBar.setProgress(this.progress); 
            } 
        } 
    } 
    
    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch){
        // Mid-drag changes wait for onStopTrackingTouch; the ProgressListener still sees every
        // value, including ones the change listener later refuses.
        if (fromTouch && !tracking) syncProgress(seek);
        
        if(listener!=null) listener.onProgress(value);
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		// One sync per gesture, so the change listener and persistence run once when the drag
		// ends.
		if (seekBar.getProgress() != progress) {
            syncProgress(seekBar);
        }
		if(listener!=null) listener.onDone(); //the user has changed their settings tell listener to handle it
	}
	
	 @Override 
     protected Parcelable onSaveInstanceState() { 
         final Parcelable superState = super.onSaveInstanceState(); 
         if (isPersistent()) { 
             // No need to save instance state since it's persistent 
             return superState; 
         } 

         final SavedState myState = new SavedState(superState); 
         myState.progress = progress; 
         myState.maxProgress = maxProgress;
         myState.label = label;
         return myState; 
     } 

     @Override 
     protected void onRestoreInstanceState(Parcelable state) { 
    	 // An exact class match is required; any other state goes to the superclass unchanged.
    	 if (!state.getClass().equals(SavedState.class)) { 
             // Didn't save state for us in onSaveInstanceState 
             super.onRestoreInstanceState(state); 
             return; 
         } 

         SavedState myState = (SavedState) state; 
         super.onRestoreInstanceState(myState.getSuperState()); 
         progress = myState.progress; 
         maxProgress = myState.maxProgress; 
         label =  myState.label;
         // Rebinds so the restored values reach the bar and the label.
         notifyChanged(); 
     } 

    /**
     * The Parcel constructor must read fields in the order writeToParcel writes them: progress,
     * max, then label.
     */
    static class SavedState extends Preference.BaseSavedState {
        int progress;
        int maxProgress;
        String label;

        public SavedState(Parcel source) {
            super(source);
            progress = source.readInt();
            maxProgress = source.readInt();
            label = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(maxProgress);
            dest.writeString(label);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Android looks up this static CREATOR field to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new SavedStateCreator();
    };
}
