/*
 * Sets up the device side for Robolectric tests. sdcard() points external storage at /sdcard and
 * clears the ApkManager folder, and install() writes an APK and registers its package with a
 * launcher activity. await() pumps the main looper until a condition holds, and delete() removes a
 * tree. Tests call sdcard() and install() before starting an activity, so it sees the apps and a
 * fresh folder.
 */
package com.ralviria.apkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The host's part, as a device would have it: external storage at /sdcard, and apps installed in
 * Robolectric's package manager, each with a launcher activity and an APK file made from the
 * sample app that the build packs (target/sample.apk).
 */
public class Host {
    /**
     * Read once at class load from the buildDir system property; the sample APK and every written
     * APK hang off it.
     */
    public static final String BUILD = System.getProperty("buildDir");

    public static void sdcard() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // Removing ApkManager makes each test start without backups or copies left by an earlier
        // one.
        delete(new File(Environment.getExternalStorageDirectory(), "ApkManager"));
    }

    /** Installs an app whose APK is the sample's entries plus extra bytes of filler. */
    public static File install(String packageName, String label, int extraBytes, boolean system)
            throws IOException {
        File apk = new File(BUILD, "apps/" + packageName + ".apk");
        apk.getParentFile().mkdirs();
        try (ZipFile sample = new ZipFile(BUILD + "/sample.apk");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Enumeration<? extends ZipEntry> e = sample.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // A fresh entry takes only the name, so each entry is compressed again with the
                // stream's defaults.
                out.putNextEntry(new ZipEntry(entry.getName()));
                sample.getInputStream(entry).transferTo(out);
            }
            byte[] filler = new byte[extraBytes];
            // Seeding with the count gives the same filler for the same size on every run. Random
            // bytes barely compress, and with level 0 the APK grows by about extraBytes: 2000000
            // filler bytes make a row show 1.9 MB.
            new Random(extraBytes).nextBytes(filler);
            out.setLevel(0);
            out.putNextEntry(new ZipEntry("assets/filler"));
            out.write(filler);
        }
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // nonLocalizedLabel lets loadLabel return the label without resources; both source paths
        // point at the written APK, whose length the app list shows.
        app.nonLocalizedLabel = label;
        app.sourceDir = app.publicSourceDir = apk.getPath();
        if (system) app.flags |= ApplicationInfo.FLAG_SYSTEM;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        // The MAIN plus LAUNCHER filter makes this activity the package's launcher; one test
        // clears it to get a package without one.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
        return apk;
    }

    /** Runs the main looper until the app's worker threads have done what is waited for. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, so callbacks posted
        // from worker threads get to run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs work posted during the final sleep before the condition is checked
        // for good.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void delete(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion; children
        // go first because a folder must be empty to delete, and failures are ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
