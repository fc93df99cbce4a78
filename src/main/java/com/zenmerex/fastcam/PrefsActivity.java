/*
 * Shows the settings list for one camera, whose preview resolution names and index arrive as
 * intent extras. It reads that camera's stored resolution index into a QualityPref slider and
 * attaches click listeners to the feedback, about, licenses and upgrade items. The upgrade item is
 * removed once BillingManager reports the app unlocked. Purchase results pass through
 * BillingManager before the default handling, and onStop reports a scaled resolution value to
 * analytics.
 */
package com.zenmerex.fastcam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenmerex.fastcam.billing.BillingManager;

public class PrefsActivity extends PreferenceActivity {
    SharedPreferences prefs;
    PreferenceCategory otherCategory;
    // preview sizes
    String[] resolutions;
    BillingManager billing;
    int qualityIndex = 0;
    private Preference upgradePref;
    private Preference licensesPref, aboutPref, feedbackPref;
    QualityPref qualityPref;
    // ads and billing
    BillingPrefsHelper adPrompt = null;
    // camera parameters
    int cameraNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras are expected from the caller. A missing cameraNumber arrives as -1 and
        // closes the screen at once.
        resolutions = intent.getStringArrayExtra("resolutions");
        cameraNumber = intent.getIntExtra("cameraNumber", -1);
        Log.d("PREFS", "CAMERA: " + cameraNumber + " RES LEN: " + resolutions.length);
        // return if wrong camera number
        if (cameraNumber == -1)
        {
            finish();
            return;
        }
        this.getListView().setPadding(1, 1, 1, 1);
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        addPreferencesFromResource(R.xml.prefs);
        upgradePref = findPreference("upgrade");
        // upgrade
        otherCategory = (PreferenceCategory) findPreference("other");
        // remove "upgrade" item if we are upgraded already
        if (BillingManager.isUnlocked())
        {
            if (otherCategory != null)
            {
                try
                {
                    otherCategory.removePreference(upgradePref);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            // adPrompt is built only when the app is locked. For unlocked users, BillingManager
            // receives null.
            adPrompt = new BillingPrefsHelper(this);
        }
        // initiate billing manager
        billing = new BillingManager(this, prefs, adPrompt);
        // default quality
        int defaultQuality = resolutions.length - 2;
        if (defaultQuality < 0) defaultQuality = 0;
        Log.d("PREFS", "DEFAULT WOULD BE: " + resolutions[defaultQuality]);
        int quality;
        // get quality from prefs
        if (cameraNumber == 0)
        { // support of old settings
            quality = prefs.getInt("quality", defaultQuality);
            Log.d("PREFS", "CAMERA STORED QUALITY FOR quality = " + quality);
        } else
        {
            quality = prefs.getInt("quality_" + cameraNumber, defaultQuality);
            Log.d("PREFS", "CAMERA STORED QUALITY FOR quality_" + cameraNumber + " = " + quality);
        }
        // A stored index past the list, for example 7 with 5 resolutions, is lowered to the last
        // index 4, so the label lookup stays in bounds.
        if (quality >= resolutions.length)
            quality = resolutions.length - 1;
        qualityPref = (QualityPref) findPreference("qualityPref");
        // The slider runs over every list index, 0 to length-1, matching the stored quality
        // values.
        qualityPref.setMaxProgress(resolutions.length - 1);
        qualityPref.setProgress(quality);
        qualityPref.setLabel(resolutions[quality]);
        qualityPref.setListener(new PrefsQualityListener(this));
        // feedbackPref
        feedbackPref = findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new PrefsFeedbackClickListener(this));
        // about and some more
        aboutPref = findPreference("about");
        aboutPref.setOnPreferenceClickListener(new PrefsAboutClickListener(this));
        licensesPref = findPreference("lisences");
        licensesPref.setOnPreferenceClickListener(new PrefsLicensesClickListener(this));
        if (upgradePref != null)
        {
            upgradePref.setOnPreferenceClickListener(new PrefsBillingClickListener(this));
        }
    }

    final void showAbout()
    {
        String versionName = "";
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (pInfo != null) versionName = pInfo.versionName;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The "open" preference decides whether the title carries the full-version label.
        boolean upgraded = (prefs.getBoolean("open", false)) ? true : false;
        String fullText = (upgraded) ? " FULL VERSION" : "";
        builder.setTitle(getString(R.string.app_name) + fullText + " " + versionName);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.pref_about_dialog));
        builder.setPositiveButton(getString(R.string.return_button), new PrefsDialogNoopListener(this));
        builder.show();
    }

    final void showLicenses()
    {
        // The license text is assembled from five string resources into one TextView. The return
        // button dismisses the dialog through PrefsDialogDismissListener.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.diolog_lisences);
        dialog.setTitle("Licenses");
        TextView text = (TextView) dialog.findViewById(R.id.billing_noads);
        text.setText(getString(R.string.jpeg) + getString(R.string.lisences_responsibillity)
                + getString(R.string.lisences_header) + getString(R.string.apache) + getString(R.string.bsd));
        Button button = (Button) dialog.findViewById(R.id.lisences_return);
        button.setOnClickListener(new PrefsDialogDismissListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void onStop()
    {
        // Index 0 is not reported. qualityIndex is not assigned anywhere in this class, so the
        // event is sent only if it is set from outside.
        if (qualityIndex > 0)
        {
            // Scaled to tenths of the list. For example, index 2 with 6 resolutions gives 3 / 6 *
            // 10 = 5. The 1.0 keeps the division from truncating.
            double quality = (qualityIndex + 1.0) / resolutions.length * 10.0;
            Analytics.sendResolutionEvent(this, (long) quality);
        }
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // BillingManager handles purchase-flow results first; unconsumed results go to the default
        // handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
