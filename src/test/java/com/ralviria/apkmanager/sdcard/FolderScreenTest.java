/*
 * Drives Main, the folder screen, under Robolectric on a fresh /sdcard. setUp fills
 * /sdcard/ApkManager/UninstallApp with a folder Sub holding a 3-byte a.txt, a 5-byte notes.txt, a
 * 1-byte .hidden and a copy of the sample APK, and Main opens listing that folder. Helpers idle
 * the looper and read row names, tap rows, open a row's context menu and pick an item, and press a
 * dialog's positive button. Tests set files or preferences before start(), because the listing is
 * read when Main starts. They then check the files on disk, the names listed, the intents started
 * and the Toasts.
 */
package com.ralviria.apkmanager.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.apkmanager.Host;
import com.ralviria.apkmanager.R;
import com.ralviria.apkmanager.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    /**
     * The folder Main lists when it starts, as the first test shows.
     */
    static final File DIR = new File("/sdcard/ApkManager/UninstallApp");
    Main main;
    ListView list;

    @Before
    public void setUp() throws Exception {
        Host.sdcard();
        new File(DIR, "Sub").mkdirs();
        write(new File(DIR, "Sub/a.txt"), 3);
        write(new File(DIR, "notes.txt"), 5);
        write(new File(DIR, ".hidden"), 1);
        Files.copy(new File(Host.BUILD, "sample.apk").toPath(), new File(DIR, "Sample.apk").toPath());
    }

    @After
    public void tearDown() {
        Host.delete(new File("/sdcard/ApkManager"));
    }

    static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * Starts a new Main each time, so files or preferences written before the call are picked up.
     */
    void start() {
        main = Robolectric.setupActivity(Main.class);
        list = main.findViewById(R.id.lstFolder);
    }

    List<String> names() {
        ArrayList<String> names = new ArrayList<>();
        // Idling 100 ms lets posted list updates run before the drawn rows are read; folder names
        // end with a slash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        return names;
    }

    View row(String name) {
        // A missing name gives index -1, and getChildAt(-1) returns null.
        return list.getChildAt(names().indexOf(name));
    }

    void tap(String name) {
        int position = names().indexOf(name);
        // The position doubles as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Long-presses the row and returns the titles of its context menu. */
    List<String> menu(String name) {
        // Robolectric shows the context menu as an AlertDialog, and its list items' text are the
        // menu titles.
        row(name).showContextMenu();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(items.getAdapter().getItem(i).toString());
        return titles;
    }

    void choose(String name, String item) {
        int index = menu(name).indexOf(item);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    static AlertDialog confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling after the click runs the work the button posts before the caller checks the
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void listsTheUninstallFolderFoldersFirstByNameWithThumbnails() {
        start();
        // notes.txt comes before Sample.apk although 'S' sorts before 'n' by code point, so the
        // name sort ignores case; .hidden is left out because hidden files are off by default.
        assertEquals(Arrays.asList("Sub/", "notes.txt", "Sample.apk"), names());
        // The size text is the size, then " , ", then more; only the first part is checked.
        assertEquals("5 B", ((TextView) row("notes.txt").findViewById(R.id.txtSize)).getText().toString().split(" , ")[0]);
        assertNotNull(((ImageView) row("Sub/").findViewById(R.id.imgThumb)).getDrawable());
        assertNotNull(((ImageView) row("Sample.apk").findViewById(R.id.imgThumb)).getDrawable());
        // Other files get a BitmapDrawable with no bitmap, unlike folders and APKs.
        assertNull(((BitmapDrawable) ((ImageView) row("notes.txt").findViewById(R.id.imgThumb)).getDrawable()).getBitmap());
    }

    @Test
    public void listingSortsByDateWhenSet() {
        // Committed before start() so Main reads these values when it builds its first listing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("opt_sort", "lastmodified").putBoolean("opt_showhiddenfiles", true).commit();
        // Times of 1000, 2000 and 3000 ms give that order, yet Sub stays first: its time is now,
        // the latest of all, so folders go ahead of files whatever the sort.
        new File(DIR, "notes.txt").setLastModified(1000);
        new File(DIR, "Sample.apk").setLastModified(2000);
        new File(DIR, ".hidden").setLastModified(3000);
        start();
        assertEquals(Arrays.asList("Sub/", "notes.txt", "Sample.apk", ".hidden"), names());
    }

    @Test
    public void tappingAFolderOrABreadcrumbListsIt() {
        start();
        tap("Sub/");
        assertEquals(Arrays.asList("a.txt"), names());
        LinearLayout crumbs = main.findViewById(R.id.layoutButtons);
        // Child 1 of the breadcrumb bar is ApkManager, and that folder holds only UninstallApp
        // after setUp.
        Button apkManager = (Button) crumbs.getChildAt(1);
        assertEquals("ApkManager", apkManager.getText().toString());
        apkManager.performClick();
        assertEquals(Arrays.asList("UninstallApp/"), names());
    }

    @Test
    public void tappingAFileViewsItWithItsMimeType() throws Exception {
        write(new File(DIR, "data.qqq"), 1);
        start();
        tap("Sample.apk");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(DIR, "Sample.apk")), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
        tap("data.qqq");
        assertEquals("*/*", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void backControlAndBackKeyReturnToTheAppList() {
        start();
        // The back control starts the app list and finishes Main; the back key starts the app list
        // as well.
        main.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        start();
        main.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextMenuOffersWhatTheRowAllows() throws Exception {
        write(new File(DIR, "pack.zip"), 1);
        start();
        // A folder offers Add to favorites and no Share, a file offers Share instead, and a .zip
        // also offers Extract.
        assertEquals(Arrays.asList("Copy", "Move", "Delete", "Rename", "Add to favorites", "Details", "Compress"), menu("Sub/"));
        assertEquals(Arrays.asList("Copy", "Move", "Delete", "Rename", "Details", "Share", "Compress"), menu("notes.txt"));
        assertTrue(menu("pack.zip").contains("Extract"));
    }

    @Test
    public void deleteAfterConfirmingRemovesAFolderWithItsContents() {
        start();
        choose("Sub/", "Delete");
        // Deletion waits for this confirmation, and the whole Sub tree goes with it.
        confirm();
        assertFalse(new File(DIR, "Sub").exists());
        assertEquals("The folder was deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(names().contains("Sub/"));
    }

    @Test
    public void renameUsesTheTrimmedTypedName() {
        start();
        choose("notes.txt", "Rename");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("  todo.txt ");
        confirm();
        assertTrue(new File(DIR, "todo.txt").exists());
        assertTrue(names().contains("todo.txt"));
    }

    @Test
    public void detailsShowSizeOrContentsPathAndPermissions() {
        start();
        choose("notes.txt", "Details");
        String file = ((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString();
        // Path is the parent folder, not the file, and notes.txt reads RW- for read, write and no
        // execute.
        assertTrue(file, file.startsWith("- Size: 5 B\n- Path: /sdcard/ApkManager/UninstallApp\n- Permissions: RW-\n"));
        choose("Sub/", "Details");
        String folder = ((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString();
        // Sub holds just a.txt, so the counts read 1 file , 0 folders with the singular and plural
        // words.
        assertTrue(folder, folder.startsWith("- Content: 1 file , 0 folders\n"));
    }

    @Test
    public void shareSendsTheFile() {
        start();
        choose("notes.txt", "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(DIR, "notes.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void compressZipsAFolderBesideItAndCancelRemovesThePartialArchive() throws Exception {
        start();
        choose("Sub/", "Compress");
        // A folder's archive goes beside it, and its entries keep the folder name as a prefix, as
        // in Sub/a.txt.
        File zip = new File(DIR, "Sub.zip");
        Host.await(() -> names().contains("Sub.zip"));
        try (ZipFile archive = new ZipFile(zip)) {
            assertNotNull(archive.getEntry("Sub/a.txt"));
        }
        // Sixteen random 1 MiB chunks make a 16 MiB file that barely compresses, so the work is
        // still running when the dialog is pressed.
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "big.bin"))) {
            byte[] chunk = new byte[1 << 20];
            new java.util.Random(1).nextBytes(chunk);
            for (int i = 0; i < 16; i++) out.write(chunk);
        }
        start();
        choose("big.bin", "Compress");
        // Main installs a new adapter when the listing is rebuilt, so a change of adapter marks
        // the end of the compress run.
        ListAdapter shown = list.getAdapter();
        // Here the latest dialog is the compress progress, and its positive button cancels;
        // big.bin would have become big.zip, which must not be left behind.
        confirm();
        Host.await(() -> list.getAdapter() != shown);
        assertFalse(new File(DIR, "big.zip").exists());
    }

    @Test
    public void compressAddsZipToAFileWithoutExtensionOrAlreadyZipped() throws Exception {
        write(new File(DIR, "README"), 4);
        File pack = new File(DIR, "pack.zip");
        Files.copy(new File(DIR, "Sample.apk").toPath(), pack.toPath());
        long size = pack.length();
        start();
        choose("README", "Compress");
        // Sub/, notes.txt, Sample.apk, README and pack.zip make five rows, so six means README.zip
        // has appeared and seven means pack.zip.zip has.
        Host.await(() -> list.getCount() == 6);
        assertTrue(new File(DIR, "README.zip").exists());
        choose("pack.zip", "Compress");
        Host.await(() -> list.getCount() == 7);
        // Compressing a .zip adds .zip to its name and leaves the source intact; its single entry
        // holds the whole source size.
        assertEquals(size, pack.length());
        try (ZipFile archive = new ZipFile(new File(DIR, "pack.zip.zip"))) {
            assertEquals(size, archive.getEntry("pack.zip").getSize());
        }
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheTarget() throws Exception {
        File zip = new File(DIR, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // ../escaped.txt would resolve to DIR/escaped.txt, outside the target folder, so it is
            // skipped, while in/kept.txt is written with its parent folder.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("in/kept.txt"));
            out.write(2);
        }
        // unzip runs on a bare Main without any activity setup.
        new Main().unzip(zip, new File(DIR, "out"));
        assertTrue(new File(DIR, "out/in/kept.txt").exists());
        assertFalse(new File(DIR, "escaped.txt").exists());
    }

    @Test
    public void extensionsAndByteSizesAtTheirEdges() {
        ListFile listFile = new ListFile(DIR.getPath());
        // Extensions come back in lower case, and a name that ends in a dot or has no dot gives an
        // empty one.
        assertEquals("jpg", listFile.getExtension("Photo.JPG"));
        assertEquals("", listFile.getExtension("a."));
        assertEquals("", listFile.getExtension("README"));
        // 1023 stays in bytes, 1536/1024 = 1.5 KB, 1048576 = 1.0 MB, and 2147483648 = 2 × 1024³ =
        // 2.0 GB, a value past int range.
        assertEquals("1023 B", ListFile.convertBytes(1023));
        assertEquals("1.5 KB", ListFile.convertBytes(1536));
        assertEquals("1.0 MB", ListFile.convertBytes(1048576));
        assertEquals("2.0 GB", ListFile.convertBytes(2147483648L));
    }

    boolean pasteBarShows() {
        return main.findViewById(R.id.layoutPaste).getVisibility() == View.VISIBLE;
    }

    @Test
    public void copyAndMovePasteInTheFolderGoneToEvenIntoItselfAndCancelEnds() {
        start();
        choose("Sub/", "Copy");
        // Choosing Copy or Move lists the storage root, where ApkManager/ is the only entry, so
        // every paste first taps down to its target.
        assertTrue(pasteBarShows());
        tap("ApkManager/");
        main.findViewById(R.id.btnPaste).performClick();
        // The copy keeps the source, and the paste bar goes away once it is done.
        assertTrue(new File("/sdcard/ApkManager/Sub/a.txt").exists() && new File(DIR, "Sub/a.txt").exists());
        assertFalse(pasteBarShows());
        tap("UninstallApp/");
        choose("notes.txt", "Move");
        tap("ApkManager/");
        main.findViewById(R.id.btnPaste).performClick();
        // After the move the source is gone.
        assertTrue(new File("/sdcard/ApkManager/notes.txt").exists() && !new File(DIR, "notes.txt").exists());
        choose("notes.txt", "Copy");
        tap("ApkManager/");
        main.findViewById(R.id.btnPaste).performClick();
        // Pasting a file into its own folder leaves it whole at its 5 bytes.
        assertEquals(5, new File("/sdcard/ApkManager/notes.txt").length());
        choose("Sub/", "Copy");
        // Cancel ends the pending copy and leaves the root listed.
        main.findViewById(R.id.btnCancel).performClick();
        assertFalse(pasteBarShows());
        assertEquals(Arrays.asList("ApkManager/"), names());
        tap("ApkManager/");
        tap("UninstallApp/");
        choose("Sub/", "Copy");
        tap("ApkManager/");
        tap("UninstallApp/");
        tap("Sub/");
        main.findViewById(R.id.btnPaste).performClick();
        // Copying Sub into itself adds exactly one level: Sub/Sub/a.txt exists and no Sub/Sub/Sub
        // follows.
        assertTrue(new File(DIR, "Sub/Sub/a.txt").exists());
        assertFalse(new File(DIR, "Sub/Sub/Sub").exists());
    }

    @Test
    public void extractUnzipsIntoTheFolderGoneToOverFoldersThatExist() throws Exception {
        new File(DIR, "Sub/in").mkdir();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(DIR, "pack.zip")))) {
            // A folder entry in/ matches the existing Sub/in, so extracting has to write into a
            // folder that already exists.
            out.putNextEntry(new ZipEntry("in/"));
            out.putNextEntry(new ZipEntry("in/x.txt"));
            out.write(7);
        }
        start();
        choose("pack.zip", "Extract");
        // While an extract is pending, the paste control reads Extract here.
        assertEquals("Extract here", ((Button) main.findViewById(R.id.btnPaste)).getText().toString());
        tap("Sub/");
        main.findViewById(R.id.btnPaste).performClick();
        // The Toast joins the Words text, a colon and the target path.
        Host.await(() -> ("Extracted to: " + DIR + "/Sub").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(DIR, "Sub/in/x.txt").exists());
        // The target is listed again, folders first: in/, then a.txt.
        assertEquals(Arrays.asList("in/", "a.txt"), names());
    }

    @Test
    public void favoritesAreStoredOnceListedOpenedAndRemoved() {
        start();
        choose("Sub/", "Add to favorites");
        // Adding the same folder twice still leaves one favorite.
        choose("Sub/", "Add to favorites");
        main.findViewById(R.id.btnFavorites).performClick();
        assertEquals(Arrays.asList("Sub/"), names());
        // Tapping a favorite lists that folder's contents.
        tap("Sub/");
        assertEquals(Arrays.asList("a.txt"), names());
        main.findViewById(R.id.btnFavorites).performClick();
        choose("Sub/", "Remove from favorites");
        // After removal the favorites list is empty.
        assertEquals(Arrays.asList(), names());
    }

    @Test
    public void settingsChangedOnTheirScreenApplyOnReturn() {
        // The controller is kept so the test can pause and resume this same Main.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.lstFolder);
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Settings writes these values to the default SharedPreferences that Main reads.
        Settings settings = Robolectric.setupActivity(Settings.class);
        ((CheckBoxPreference) settings.findPreference("opt_showhiddenfiles")).setChecked(true);
        ((ListPreference) settings.findPreference("opt_sort")).setValue("size");
        ((ListPreference) settings.findPreference("opt_order")).setValue("descending");
        // Pausing and resuming makes Main apply the new settings without being started again.
        controller.pause().resume();
        // Size descending with hidden files on: the folder first, then Sample.apk, the largest,
        // then notes.txt at 5 B and .hidden at 1 B.
        assertEquals(Arrays.asList("Sub/", "Sample.apk", "notes.txt", ".hidden"), names());
    }
}
