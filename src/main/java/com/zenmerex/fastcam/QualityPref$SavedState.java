package com.zenmerex.fastcam;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Carries progress, max and label across instance-state saves when the preference is not
 * persistent.
 */
class SavedState extends Preference.BaseSavedState {
    int progress;
    int maxProgress;
    String label;

    public SavedState(Parcel source) {
        super(source);
        // Read order must match the write order in writeToParcel.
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

    public static final Parcelable.Creator<SavedState> CREATOR =
            new SavedStateCreator();
	};
