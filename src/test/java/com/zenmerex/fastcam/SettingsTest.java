/*
 * Drives MainActivity and the two settings screens, PrefsFragmentActivity and PrefsActivity, under
 * Robolectric. It checks the resolution slider, the settings entries, the upgrade dialog and the
 * ad banner against the default preferences and the billing state. setUp and tearDown clear
 * purchases and preferences and run a billing check, so every test starts locked. The helpers find
 * a preference row in the settings ListView by key, click it, and drive the quality SeekBar
 * through its own change listener so the preference reacts as it would to a finger. Billing state
 * outlives an activity, so a purchase counts only if it is recorded before the buy button is
 * pressed or before MainActivity is built.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenmerex.fastcam.billing.BillingHelper;
import com.zenmerex.fastcam.billing.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The settings screens, the upgrade dialog and the ad banner as MainActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The "resolutions" extra for most tests. The stored quality is an index into it, so 0 shows
     * "320x240", 2 shows "800x600" and 3 shows "1280x720".
     */
    private static final String[] FOUR = {"320x240", "640x480", "800x600", "1280x720"};
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The unlock state is static, so it is reset here as well as in tearDown; otherwise a test
        // that unlocked would leave the next one unlocked.
        resetBilling();
    }

    @After
    public void tearDown() {
        // Purchases and preferences are cleared before the reset, so its billing check finds
        // nothing owned.
        BillingHelper.clearPurchases();
        prefs.edit().clear().commit();
        resetBilling();
    }

    /** Locked, no helper: what a fresh install starts from. */
    private void resetBilling() {
        // A manager with a null callback is enough to run the check. It is disposed at once
        // because only the check's effect on the shared state is wanted.
        BillingManager manager = new BillingManager(app, prefs, null);
        manager.checkBillingState();
        manager.dispose();
    }

    /** The device offers Play's billing service, so the app sets up its BillingHelper. */
    private void offerBilling() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // Without this resolve entry the package manager finds no service for the bind intent. The
        // upgrade test and the owned case of the banner test register it before MainActivity is
        // built.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND"), info);
    }

    private MainActivity startMain() {
        // cameraIndex is static, so it is set to 0 each time. Camera 0 is registered and storage
        // is reported mounted so that MainActivity can open the camera and use storage during
        // setup().
        MainActivity.cameraIndex = 0;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The settings screens read the size list from "resolutions" and choose the preference key
     * from "cameraNumber"; without "cameraNumber" they finish at once, as
     * settingsWithoutCameraNumberFinishAtOnce shows.
     */
    private static Intent settingsIntent(Class<? extends Activity> cls, String[] sizes, int camera) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("resolutions", sizes).putExtra("cameraNumber", camera);
    }

    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The looper is idled after the lookup, so work posted to the main looper has run before
        // the adapter and its child rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Scans the adapter for the preference with this key. A result of -1 means it is not listed,
     * which the upgrade test uses to show that the upgrade entry is gone once unlocked.
     */
    private static int position(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return i;
        }
        return -1;
    }

    private static void click(Activity activity, String key) {
        ListView list = list(activity);
        int at = position(list, key);
        // The child index is taken to equal the adapter position, which holds while the list sits
        // at its top with every row laid out.
        list.performItemClick(list.getChildAt(at), at, at);
    }

    private static View qualityRow(Activity activity) {
        ListView list = list(activity);
        return list.getChildAt(position(list, "qualityPref"));
    }

    /** Drags the quality slider to a position and lets go, as a finger does. */
    private static String slide(Activity activity, int to) {
        SeekBar bar = (SeekBar) qualityRow(activity).findViewById(R.id.seekBar_gifdelay);
        SeekBar.OnSeekBarChangeListener pref = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, move and stop come in the order a touch gives them. The label is read after
        // release, by which time a refused move has been put back.
        pref.onStartTrackingTouch(bar);
        bar.setProgress(to);
        pref.onStopTrackingTouch(bar);
        return label(activity);
    }

    private static String label(Activity activity) {
        return ((TextView) qualityRow(activity).findViewById(R.id.qualityLabel)).getText().toString();
    }

    private static String restrictedText(Dialog dialog) {
        TextView restricted = (TextView) dialog.findViewById(R.id.restricted_label);
        // Returns null when the restricted label is hidden, which tells the plain upgrade dialog
        // apart from the one shown after a refused move.
        return restricted.getVisibility() == View.VISIBLE ? restricted.getText().toString() : null;
    }

    @Test
    public void settingsButtonOpensSizesAndLockedTopSizeIsRefused() {
        MainActivity main = startMain();
        // The settings button starts PrefsFragmentActivity, and that intent is used to build the
        // screen, so the sizes come from MainActivity's camera.
        main.findViewById(R.id.settingsImageView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefsFragmentActivity.class.getName(), intent.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(PrefsFragmentActivity.class, intent).setup().get();
        assertEquals("320x240", label(settings));
        // Moving up while locked is refused: the label returns to "320x240", camera 0's key
        // "quality" holds 0, and the restricted dialog is shown.
        assertEquals("320x240", slide(settings, 1));
        assertEquals(0, prefs.getInt("quality", -1));
        assertEquals(app.getString(R.string.restricted_text), restrictedText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void settingsEntriesOpenMailAboutLicencesAndUpgrade() {
        Activity settings = Robolectric.buildActivity(PrefsFragmentActivity.class,
                settingsIntent(PrefsFragmentActivity.class, FOUR, 0)).setup().get();
        checkEntries(settings);
    }

    @Test
    public void prefsActivityHasTheSameEntries() {
        Activity settings = Robolectric.buildActivity(PrefsActivity.class,
                settingsIntent(PrefsActivity.class, FOUR, 2)).setup().get();
        // Camera 2, with nothing stored, opens at index 2.
        assertEquals("800x600", label(settings));
        // Raising it to index 3 while locked is put back. The value is kept under "quality_2", so
        // cameras other than 0 use a key ending in their number.
        assertEquals("800x600", slide(settings, 3));
        assertEquals(2, prefs.getInt("quality_2", -1));
        assertNotNull(restrictedText(ShadowDialog.getLatestDialog()));
        checkEntries(settings);
    }

    /**
     * Used by both settings screens, it clicks each entry by key and checks the answer: a mailto
     * SENDTO intent, the About title, a licences dialog that closes on its return button, and an
     * upgrade dialog with a buy button and no restricted text.
     */
    private void checkEntries(Activity settings) {
        click(settings, "feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.email_address), mail.getDataString());

        click(settings, "about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // While locked the About title is the app name followed by " 1.0"; once unlocked it
        // contains "FULL VERSION", as the upgrade test checks.
        assertEquals(app.getString(R.string.app_name) + " 1.0", shadowOf(about).getTitle().toString());

        click(settings, "lisences");
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) licences.findViewById(R.id.billing_noads)).getText().toString()
                .contains(app.getString(R.string.apache)));
        licences.findViewById(R.id.lisences_return).performClick();
        assertFalse(licences.isShowing());

        click(settings, "upgrade");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertNotNull(upgrade.findViewById(R.id.buy_button));
        assertNull(restrictedText(upgrade));
    }

    @Test
    public void upgradeDialogBuysUnpaidUntilPurchaseIsRecorded() {
        // Billing is offered before MainActivity is built. While locked, the first child of the ad
        // layout is an AdView.
        offerBilling();
        MainActivity main = startMain();
        LinearLayout ads = (LinearLayout) main.findViewById(R.id.adLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // While locked the flash button opens the upgrade dialog, and cancel closes it.
        main.findViewById(R.id.flashImageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.flashImageView).performClick();
        // Buying with no purchase recorded leaves the app locked and the banner in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_button).performClick();
        assertFalse(BillingManager.isUnlocked());
        assertEquals(1, ads.getChildCount());

        // Once BillingHelper holds a "removeads" purchase, the same buy unlocks the app and
        // removes the banner, and the flash button then turns the flash on.
        BillingHelper.recordPurchase("removeads", "order-1");
        main.findViewById(R.id.flashImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_button).performClick();
        assertTrue(BillingManager.isUnlocked());
        assertEquals(0, ads.getChildCount());
        main.findViewById(R.id.flashImageView).performClick();
        assertTrue(main.flashController.isFlashOn());

        main.findViewById(R.id.settingsImageView).performClick();
        Activity settings = Robolectric.buildActivity(PrefsFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Once unlocked, the settings list drops the upgrade entry, and moving up to index 1 is
        // kept.
        assertEquals(-1, position(list(settings), "upgrade"));
        assertEquals("640x480", slide(settings, 1));
        click(settings, "about");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
                .contains("FULL VERSION"));

        // the preview, once its surface exists, shows the stored top size
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(main.cameraPreview).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Index 1 was stored by the slide above, and 640 is the width of that size.
        assertEquals(640, main.camera.getParameters().getPreviewSize().width);
    }

    @Test
    public void adBannerLoadsOnceWhileLockedAndNotWhenOwned() {
        MainActivity main = startMain();
        // startMain already loaded a banner while locked. A second onLocked still leaves one
        // child, so the banner is added once.
        main.adBanner.onLocked();
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.adLayout)).getChildCount());

        // With billing offered and a purchase recorded before MainActivity is built, the activity
        // starts unlocked and adds no banner.
        offerBilling();
        BillingHelper.recordPurchase("removeads", "order-2");
        main = startMain();
        assertTrue(BillingManager.isUnlocked());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.adLayout)).getChildCount());
    }

    @Test
    public void settingsWithoutCameraNumberFinishAtOnce() {
        Intent noCamera = new Intent().putExtra("resolutions", FOUR);
        // Only create() is run, because the screen finishes there; both screens need
        // "cameraNumber".
        assertTrue(Robolectric.buildActivity(PrefsFragmentActivity.class, noCamera).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PrefsActivity.class, noCamera).create().get().isFinishing());
    }

    @Test
    public void sizeIndexIsKeptPerCameraAndClampedToTheList() {
        // 9 lies beyond the four sizes and is stored under camera 0's key.
        prefs.edit().putInt("quality", 9).commit();
        Activity second = Robolectric.buildActivity(PrefsFragmentActivity.class,
                settingsIntent(PrefsFragmentActivity.class, FOUR, 1)).setup().get();
        // Camera 1 ignores camera 0's value and opens at its own starting index, 2.
        assertEquals("800x600", label(second));
        assertEquals("640x480", slide(second, 1));
        // Lowering is allowed while locked. It is stored under "quality_1", which leaves "quality"
        // at 9.
        assertEquals(1, prefs.getInt("quality_1", -1));
        assertEquals(9, prefs.getInt("quality", -1));

        Activity first = Robolectric.buildActivity(PrefsActivity.class, settingsIntent(PrefsActivity.class, FOUR, 0)).setup().get();
        // Camera 0 reads 9 and clamps it to the last index, 3, in both screens alike.
        assertEquals("1280x720", label(first));
        first = Robolectric.buildActivity(PrefsFragmentActivity.class,
                settingsIntent(PrefsFragmentActivity.class, FOUR, 0)).setup().get();
        assertEquals("1280x720", label(first));
    }

    @Test
    public void singleSizeIsNeverLowered() {
        Activity settings = Robolectric.buildActivity(PrefsFragmentActivity.class,
                settingsIntent(PrefsFragmentActivity.class, new String[] {"640x480"}, 0)).setup().get();
        // With one size the slider's only position is 0, so nothing is lowered or refused and no
        // dialog is shown.
        assertEquals("640x480", slide(settings, 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qualityPrefClampsAndKeepsItsStateWhenNotPersistent() {
        QualityPref pref = new QualityPref(app);
        // The preference is not persistent, so the restored state can come only from what
        // onSaveInstanceState returns.
        pref.setPersistent(false);
        pref.setMaxProgress(4);
        // 9 is above the maximum of 4 and is clamped to 4 before the state is saved.
        pref.setProgress(9);
        pref.setLabel("800x600");
        Parcelable saved = pref.onSaveInstanceState();
        // After the save, a negative value is clamped to 0. This shows that the live bar and the
        // saved state are separate.
        pref.setProgress(-3);
        assertEquals(0, bar(pref).getProgress());

        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading, because a Parcel reads from its current
        // position.
        parcel.setDataPosition(0);
        QualityPref restored = new QualityPref(app);
        // A new QualityPref restored from the parcel gets back maximum 4, progress 4 and the
        // label.
        restored.onRestoreInstanceState(QualityPref.SavedState.CREATOR.createFromParcel(parcel));
        SeekBar bar = bar(restored);
        assertEquals(4, bar.getMax());
        assertEquals(4, bar.getProgress());
        assertEquals("800x600", ((TextView) ((View) bar.getParent()).findViewById(R.id.qualityLabel))
                .getText().toString());
    }

    private SeekBar bar(QualityPref pref) {
        // The view is built with no view to reuse and with a new ListView as its parent.
        return (SeekBar) pref.getView(null, new ListView(app)).findViewById(R.id.seekBar_gifdelay);
    }
}
