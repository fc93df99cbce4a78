/*
 * Preference screen for one camera's capture resolution plus feedback, about, licenses and upgrade
 * entries. onCreate reads resolution labels and camera number from its arguments, restores the
 * saved quality index and wires each entry to a small listener class. Those listeners read the
 * package-private fields here and report upward through the PrefsFragmentListener stored in
 * onAttach.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenmerex.fastcam.billing.BillingManager;

public class ResolutionPrefsFragment extends PreferenceFragment {

    private Preference billingPref;
    private Preference licensesPref;
    private Preference aboutPref;
    private Preference feedbackPref;
    /**
     * Slider whose progress is an index into resolutions.
     */
    QualityPref qualityPref;

    private PreferenceCategory otherCategory;

    /**
     * Labels indexed by slider position; onCreate needs at least one entry.
     */
    String[] resolutions;
    SharedPreferences prefs;
    /**
     * Stays -1 without arguments; 0 maps to key quality, any other number to quality_ plus that
     * number.
     */
    int cameraNumber = -1;

    PrefsFragmentListener listener;

    /**
     * Index last accepted by ResolutionSeekListener, which updates and caps it.
     */
    int quality = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry resolutions, since the code below reads its length.
        if (getArguments() != null) {
            resolutions = getArguments().getStringArray("resolutions");
            cameraNumber = getArguments().getInt("cameraNumber");
            Log.d("FRAGMENT", "----------------------------------------GOT BUNDLE");
        }
        else {
            Log.d("FRAGMENT", "--------------------------------------NO BUDLE");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Preferences must be inflated before findPreference can return the entries below.
        addPreferencesFromResource(R.xml.prefsfragment);

        billingPref = findPreference("upgrade");
        otherCategory = (PreferenceCategory) findPreference("other");

        if (BillingManager.isUnlocked()) {
            Log.d("PREFS", "WAS OPEN");
            removeBillingPreference();
        }
        else {
            Log.d("PREFS", "WAS NOT OPEN");
        }

        // Defaults to the second-highest index, e.g. 5 resolutions give 3, while a single one
        // gives 0 after the clamp.
        int defaultQuality = resolutions.length - 2;
        if (defaultQuality < 0) 
            defaultQuality = 0;
        Log.d("PREFS", "DEFAULT WOULD BE: " + resolutions[defaultQuality]);

        int quality;
        if (cameraNumber == 0) {

            quality = prefs.getInt("quality", defaultQuality);
            Log.d("PREFS", "CAMERA STORED QUALITY FOR quality = " + quality);
        }
        else {
            quality = prefs.getInt("quality_" + cameraNumber, defaultQuality);
            Log.d("PREFS", "CAMERA STORED QUALITY FOR quality_" + cameraNumber + " = " + quality);
        }
        // Clamps a stored index the current list no longer reaches, e.g. 6 with 4 labels becomes
        // 3.
        if (quality >= resolutions.length)  
            quality = resolutions.length - 1;



        this.qualityPref = (QualityPref) findPreference("qualityPref");
        // Max progress is the last index, so slider positions map straight onto resolutions.
        this.qualityPref.setMaxProgress(resolutions.length - 1);
        this.qualityPref.setProgress(quality);
        this.qualityPref.setLabel(resolutions[quality]);
        // Moves and drag ends go to ResolutionSeekListener, which saves and caps the choice.
        this.qualityPref.setListener(new ResolutionSeekListener(this));

        feedbackPref = findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new FragmentFeedbackClickListener(this));

        aboutPref = findPreference("about");
        aboutPref.setOnPreferenceClickListener(new AboutClickListener(this));

        licensesPref = findPreference("lisences");
        licensesPref.setOnPreferenceClickListener(new LicensesClickListener(this));

        if (billingPref != null) {
            billingPref.setOnPreferenceClickListener(new UpgradeClickListener(this));
        }
    }

    /**
     * Removes the upgrade entry only when both it and its category were found; errors are printed,
     * not thrown.
     */
    public void removeBillingPreference() {
        Log.d("FRAGMENT", "will remove billing");
        try {
            if (billingPref != null && otherCategory != null) {
                Log.d("FRAGMENT", "removing billing");
                otherCategory.removePreference(billingPref);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreate, so the listener is set by the time the click listeners use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (PrefsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PrefsFragmentListener");
        }
    } 
}
