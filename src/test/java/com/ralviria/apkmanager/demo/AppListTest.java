/*
 * Drives the app list screen under Robolectric. Each test starts from a fresh /sdcard with three
 * installed apps: Calculator and Camera as user apps, Settings as a system app. It then launches
 * MainActivity with the write permission granted. Helpers find a drawn row by its label, open the
 * details dialog by clicking that label, and search the whole window for a snackbar's text. Tests
 * then click row and dialog controls and check the files copied under /sdcard/ApkManager, the
 * intents started and the Toasts shown.
 */
package com.ralviria.apkmanager.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.apkmanager.Host;
import com.ralviria.apkmanager.R;
import com.ralviria.apkmanager.sdcard.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Kept to compare its length with the copies that extract, share and uninstall write.
     */
    private File calculator;
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.sdcard();
        calculator = Host.install("com.example.calculator", "Calculator", 2000000, false);
        Host.install("com.example.camera", "Camera", 524288, false);
        Host.install("com.android.settings", "Settings", 1000, true);
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
        // Drops intents recorded during launch, so each test reads only the activities its own
        // clicks start.
        shadowOf(activity).clearNextStartedActivities();
        // Granted after launch; the first test still checks that the launch asked for this
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // flagforlayout is static and outlives the activity, so it is reset to keep one test's
        // value from reaching the next.
        MyAdapter.flagforlayout = 0;
        Host.delete(new File("/sdcard/ApkManager"));
    }

    /**
     * Reads the adapter's items, so the result reflects the current filter rather than the rows
     * drawn.
     */
    private ArrayList<String> labels() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((Item) list.getAdapter().getItem(i)).getName());
        return labels;
    }

    private View row(String label) {
        // Lays the list out so its rows exist as children; only rows that fit on the screen are
        // searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(text(row, R.id.appname))) return row;
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Dialog details(String label) {
        // Clicking the label is what opens the details dialog; the latest dialog is taken to be
        // that one.
        row(label).findViewById(R.id.appname).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private boolean snackbarShows(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk of the view tree that matches a TextView's whole text exactly.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private void awaitCopy(File copy, File apk) throws Exception {
        // Waits for both the full length and the progress dialog closing, so the test checks the
        // state after the copy has ended.
        Host.await(() -> copy.length() == apk.length() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowsShowLabelIconSizeAndPackageAndAskForStorage() {
        View big = row("Calculator");
        // About 2000000 filler bytes plus the sample's entries, divided by 1048576, show as 1.9
        // MB.
        assertEquals("1.9 MB", text(big, R.id.size));
        assertEquals("com.example.calculator", text(big, R.id.packagename));
        assertNotNull(((ImageView) big.findViewById(R.id.imageitem)).getDrawable());
        // 524288 filler bytes are exactly 512 × 1024, so the sample's own entries account for the
        // 513th unit.
        assertEquals("513 Kb", text(row("Camera"), R.id.size));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void searchKeepsLabelsStartingWithTheTextAnyCase() {
        EditText search = activity.findViewById(R.id.search);
        // Mixed case shows the match ignores case: Calculator and Camera start with ca, Settings
        // does not.
        search.setText("cA");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(labels().contains("Calculator") && labels().contains("Camera"));
        search.setText("");
        // The fourth entry is a package the package manager reports besides the three installed
        // here.
        assertTrue(labels().contains("Settings") && labels().size() == 4);
    }

    @Test
    public void extractCopiesTheApkUnderAProgressDialogAndTellsWhere() throws Exception {
        row("Calculator").findViewById(R.id.extract).performClick();
        // The progress dialog is already showing right after the click, before the copy ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitCopy(new File("/sdcard/ApkManager/Calculator.apk"), calculator);
        assertTrue(snackbarShows("File's saving to MyFile / Device Storage/ ApkManager"));
    }

    @Test
    public void shareCopiesTheApkThenOffersToSendIt() throws Exception {
        row("Calculator").findViewById(R.id.share).performClick();
        awaitCopy(new File("/sdcard/ApkManager/Calculator.apk"), calculator);
        // The URI carries the /mnt/sdcard prefix, while the copy itself is checked at /sdcard.
        assertSent(shadowOf(activity).getNextStartedActivity(), "file:///mnt/sdcard/ApkManager/Calculator.apk");
    }

    private static void assertSent(Intent chooser, String uri) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that intent carries the APK's URI
        // as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsDialogShowsTheAppAndBackClosesIt() {
        Dialog dialog = details("Calculator");
        assertTrue(dialog.isShowing());
        assertEquals("Calculator", text(dialog.getWindow().getDecorView(), R.id.appname));
        // The dialog reuses ids: version holds the size text and play1 the package name.
        assertEquals("1.9 MB", text(dialog.getWindow().getDecorView(), R.id.version));
        assertEquals("com.example.calculator", text(dialog.getWindow().getDecorView(), R.id.play1));
        // Robolectric reports an active network by default, so the banner shows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adView).getVisibility());
        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsDialogHidesTheBannerOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.GONE, details("Camera").findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void flagforlayoutHidesStoreOpenAndUninstallForOneDialogOnly() {
        // With the flag at 1, the next dialog hides the store, open and uninstall controls.
        // Reopening through the row icon then shows uninstall again, so only one dialog is
        // affected.
        MyAdapter.flagforlayout = 1;
        Dialog dialog = details("Camera");
        assertEquals(View.GONE, dialog.findViewById(R.id.playyy).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_open).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_uninstall).getVisibility());
        dialog.findViewById(R.id.back).performClick();
        row("Camera").findViewById(R.id.imageitem).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_uninstall).getVisibility());
    }

    @Test
    public void storeOpensTheMarketPageOrToastsWhereNothingHandlesIt() {
        Dialog dialog = details("Camera");
        dialog.findViewById(R.id.ll_play).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.camera"),
                shadowOf(activity).getNextStartedActivity().getData());
        // From here startActivity throws when nothing resolves the intent, so the second click
        // must fall back to the Toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.ll_play).performClick();
        assertEquals(activity.getString(R.string.home_toastnoplaystore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openStartsTheAppsLaunchIntentAndNothingWithoutOne() {
        details("Camera").findViewById(R.id.ll_open).performClick();
        assertEquals("com.example.camera.Main",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without its launcher filter the package has no launch activity, and the second click
        // starts nothing.
        shadowOf(activity.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName("com.example.camera", "com.example.camera.Main"));
        details("Camera").findViewById(R.id.ll_open).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dialogExtractAndShareCopyTheApk() throws Exception {
        Dialog dialog = details("Calculator");
        dialog.findViewById(R.id.ll_extract).performClick();
        File copy = new File("/sdcard/ApkManager/Calculator.apk");
        awaitCopy(copy, calculator);
        assertTrue(snackbarShows("Open Location"));
        // The first copy is removed so the second wait can't be met by the old file.
        copy.delete();
        dialog.findViewById(R.id.sharedialog).performClick();
        awaitCopy(copy, calculator);
        assertSent(shadowOf(activity).getNextStartedActivity(), "file:///mnt/sdcard/ApkManager/Calculator.apk");
    }

    @Test
    public void uninstallBacksUpAsksTheSystemAndClosingDropsTheRightRow() throws Exception {
        ((EditText) activity.findViewById(R.id.search)).setText("ca");
        Dialog dialog = details("Camera");
        dialog.findViewById(R.id.ll_uninstall).performClick();
        // This Toast appears at once, while the backup copy and the delete request come from a
        // worker.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Application is saved"));
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.camera"), delete.getData());
        // The backup lands in ApkManager/UninstallApp under the app's label.
        assertTrue(new File("/sdcard/ApkManager/UninstallApp/Camera.apk").exists());
        // Closing the dialog is what drops the row; clearing the search then shows the three that
        // remain.
        dialog.findViewById(R.id.back).performClick();
        ((EditText) activity.findViewById(R.id.search)).setText("");
        assertFalse(labels().contains("Camera"));
        assertTrue(labels().contains("Calculator") && labels().size() == 3);
    }

    @Test
    public void uninstallRefusesSystemAppsAndUnknownPackages() throws Exception {
        details("Settings").findViewById(R.id.ll_uninstall).performClick();
        String refused = activity.getString(R.string.single_toast_cantuninstallsystemapp);
        Host.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Removing the package makes Camera unknown to the package manager, which gives a
        // different Toast from the system app case.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.camera");
        details("Camera").findViewById(R.id.ll_uninstall).performClick();
        Host.await(() -> "Can't Uninstall now".equals(ShadowToast.getTextOfLatestToast()));
        // peek leaves the queue as it is; null means neither refusal started any activity.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void backupFolderControlOpensTheFileScreen() {
        activity.findViewById(R.id.files).performClick();
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
