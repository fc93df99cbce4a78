/*
 * Parcelable creator for QualityPref.SavedState: createFromParcel hands the parcel to the
 * SavedState constructor through createState, and newArray allocates an empty array of the
 * requested size through newStateArray.
 */
package com.zenmerex.fastcam;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<QualityPref.SavedState> {
	public SavedStateCreator() {
	}

	@Override
	public QualityPref.SavedState createFromParcel(final Parcel p_source) {
		return createState(p_source);
	}

	public QualityPref.SavedState createState(final Parcel p_source) {
		return new QualityPref.SavedState(p_source);
	}

	@Override
	public QualityPref.SavedState[] newArray(final int p_size) {
		return newStateArray(p_size);
	}

	public QualityPref.SavedState[] newStateArray(final int p_size) {
		return new QualityPref.SavedState[p_size];
	}
}
