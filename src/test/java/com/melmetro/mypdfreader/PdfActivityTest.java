/*
 * Checks the reader. The tests cover how a picked document is copied, stored and drawn, and the
 * star, night switch, print, rotation, rate and full-screen controls. They also cover password,
 * invalid, unreadable and low-storage files, what closing saves, how pdfIds are chosen, and how
 * the recent list is capped. Recent ids start at 0 and favorite ids at 100; each id names a copy
 * of the document and an "<id>pic" thumbnail in the files dir.
 */
package com.melmetro.mypdfreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfActivityTest extends AppTest {
    /**
     * Exact toast texts the tests compare against.
     */
    static final String LOW = "Your phone Storage space is low. More storage space is needed to run this app";
    static final String INVALID = "Invalid file or file maybe corrupt";

    /** The print system's side of PrintManager: it takes the adapter that the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintSystem {
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Keeps the adapter the app hands over so the test can drive layout and write itself;
            // no print UI runs and no PrintJob is returned.
            adapter = documentAdapter;
            return null;
        }
    }

    File junk(String name, int size) throws Exception {
        File file = new File(folder.getRoot(), name);
        // A zero-filled file of the given size, which is not a valid PDF.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static List<Country> entries(int... ids) {
        List<Country> list = new ArrayList<>();
        for (int id : ids) {
            // Each entry uses its number as both id and pdfId, so a test decides exactly which ids
            // are taken.
            list.add(new Country("old" + id, String.valueOf(id), "01-01-2026", false, "no", id, "new", "content://old/" + id));
        }
        return list;
    }

    static AlertDialog passwordDialog(String password) {
        // The password dialog is the latest dialog; its EditText is the first child of AppCompat's
        // custom frame.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        return dialog;
    }

    @Test
    public void pickedPdfOpensAsNewAndIsStoredUnderAFreeRecentId() throws Exception {
        File file = pdf("a.pdf", 1, null);
        PdfActivity reader = pick(file);
        assertEquals("new", reader.getIntent().getStringExtra("openFrom"));
        assertEquals(WHITE, centre(reader));
        Country entry = stored("recent").get(0);
        // With an empty recent list the first free id is 0, which also names the byte-identical
        // copy "0" and the thumbnail "0pic".
        assertEquals(0, entry.getPdfId());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(reader.getFilesDir(), "0").toPath()));
        assertTrue(new File(reader.getFilesDir(), "0pic").exists());
    }

    @Test
    public void starAddsAFavoriteShowsItOnReopenAndRemovesItWithItsFiles() throws Exception {
        File file = pdf("a.pdf", 1, null);
        PdfActivity reader = pick(file);
        assertFalse(starOn(reader));
        menu(reader, R.id.Favorite);
        assertEquals("Added to favorite", toast());
        // Favorites use their own id range from 100, each with its own copy and thumbnail.
        assertEquals(100, stored("fav").get(0).getPdfId());
        File copy = new File(reader.getFilesDir(), "100"), thumbnail = new File(reader.getFilesDir(), "100pic");
        assertTrue(copy.exists() && thumbnail.exists());
        close();
        // Picking the same file again must find it among the favorites, so the star starts on.
        reader = pick(file);
        assertTrue(starOn(reader));
        menu(reader, R.id.Favorite);
        assertFalse(starOn(reader));
        assertEquals("Removed from favorite", toast());
        // Removing the last favorite saves an empty list, so stored gives an empty list rather
        // than null, and both files are deleted.
        assertTrue(stored("fav").isEmpty());
        assertFalse(copy.exists() || thumbnail.exists());
    }

    @Test
    public void nightSwitchReloadsThePageInNightColours() throws Exception {
        PdfActivity reader = pick(pdf("a.pdf", 1, null));
        assertEquals(WHITE, centre(reader));
        night(reader);
        assertEquals(BLACK, centre(reader));
    }

    @Test
    @Config(shadows = PrintSystem.class)
    public void printHandsTheStoredPdfToThePrintSystem() throws Exception {
        File file = pdf("a.pdf", 2, null);
        // Print hands an adapter to PrintSystem instead of opening the print UI.
        menu(pick(file), R.id.Print);
        String[] done = new String[2];
        // A null oldAttributes is the first-layout case; only the success callbacks are
        // overridden, to record the results.
        PrintSystem.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        done[0] = info.getName();
                    }
                }, null);
        File printed = folder.newFile("printed");
        // The destination is a writable descriptor on a temporary file, closed once the write
        // returns.
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            PrintSystem.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            done[1] = pages[0].toString();
                        }
                    });
        }
        assertEquals("a.pdf", done[0]);
        assertEquals(PageRange.ALL_PAGES.toString(), done[1]);
        // The printed bytes must equal the picked file's.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(printed.toPath()));
    }

    @Test
    public void rotationItemsSetTheOrientationAndAutoKeepsPagePasswordAndColours() throws Exception {
        // The 2-page document is locked with "secret"; the dialog is answered and the looper idled
        // so the page loads before the drag.
        PdfActivity reader = pick(pdf("locked.pdf", 2, "secret"));
        passwordDialog("secret").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        swipe(reader, 2);
        menu(reader, R.id.Portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        menu(reader, R.id.LandScape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        menu(reader, R.id.AutoRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, reader.getRequestedOrientation());
        // After the orientation changes the reader still shows page index 1, unlocked and in day
        // colours.
        assertEquals(1, ((PDFView) reader.findViewById(R.id.pdfview)).getCurrentPage());
        assertEquals(WHITE, centre(reader));
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        PdfActivity reader = pick(pdf("a.pdf", 1, null));
        menu(reader, R.id.rate);
        // Rate starts a view intent for the app's store page.
        Intent store = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melmetro.mypdfreader&hl=en_US&gl=US", store.getDataString());
    }

    @Test
    public void scrollingGoesFullScreenAndBackLeavesItThenTheReader() throws Exception {
        PdfActivity reader = pick(pdf("a.pdf", 2, null));
        // After the first drag the action bar still shows; the next drag hides it for full screen.
        swipe(reader, 3);
        assertTrue(reader.getSupportActionBar().isShowing());
        swipe(reader, 1);
        assertFalse(reader.getSupportActionBar().isShowing());
        reader.onBackPressed();
        // The first back leaves full screen, with the bar back after a second of posted work, and
        // the reader stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reader.getSupportActionBar().isShowing());
        assertFalse(reader.isFinishing());
        // The second back finishes the reader and starts MainActivity.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordProtectedPdfShowsAfterItsPassword() throws Exception {
        PdfActivity reader = pick(pdf("locked.pdf", 1, "secret"));
        // Until the password is given nothing is drawn.
        assertEquals(NOTHING, centre(reader));
        passwordDialog("secret").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WHITE, centre(reader));
    }

    @Test
    public void wrongPasswordShowsNothing() throws Exception {
        PdfActivity reader = pick(pdf("locked.pdf", 1, "secret"));
        // A wrong password leaves the view empty.
        passwordDialog("guess").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NOTHING, centre(reader));
    }

    @Test
    public void cancelInThePasswordDialogReturnsToTheMainScreen() throws Exception {
        PdfActivity reader = pick(pdf("locked.pdf", 1, "secret"));
        // Cancel finishes the reader and returns to MainActivity.
        passwordDialog("").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidFileLoadsNothingAndCanBeNeitherPrintedNorFavorited() throws Exception {
        // 100 zero bytes are not a valid PDF.
        PdfActivity reader = pick(junk("bad.pdf", 100));
        assertEquals(INVALID, toast());
        assertEquals(NOTHING, centre(reader));
        menu(reader, R.id.Print);
        menu(reader, R.id.Favorite);
        // Print and Favorite do nothing but repeat the invalid-file toast; neither list is saved,
        // so both keys stay absent.
        assertEquals(INVALID, toast());
        assertNull(stored("fav"));
        assertNull(stored("recent"));
        close();
    }

    @Test
    public void lowStorageLoadsNothing() throws Exception {
        // 100 blocks, none free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        PdfActivity reader = pick(pdf("a.pdf", 1, null));
        assertEquals(LOW, toast());
        assertEquals(NOTHING, centre(reader));
        // A document stopped by the space check is not recorded.
        assertNull(stored("recent"));
        close();
    }

    @Test
    public void aPickedDocumentThatCannotBeReadShowsTheErrorAndStoresNothing() throws Exception {
        // gone.pdf is never written, so its uri ends in 0 and openFile throws.
        PdfActivity reader = pick(new File(folder.getRoot(), "gone.pdf"));
        assertTrue(toast().startsWith("java.io.FileNotFoundException"));
        assertEquals(NOTHING, centre(reader));
        assertNull(stored("recent"));
        close();
    }

    @Test
    public void twiceTheFileSizeMustBeFree() throws Exception {
        File file = junk("big.pdf", 6144);
        // At 4096-byte blocks, 2 free blocks are 8192 bytes, under 2 × 6144 = 12288, so the space
        // check fails.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 2, 2);
        pick(file);
        assertEquals(LOW, toast());
        // 3 free blocks are exactly 12288 bytes, which passes; the zero bytes then fail as an
        // invalid file.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 3, 3);
        pick(file);
        assertEquals(INVALID, toast());
    }

    @Test
    public void closingSavesPageAndNightModeIntoRecentAndFavorite() throws Exception {
        PdfActivity reader = pick(pdf("a.pdf", 3, null));
        // The star comes before the drag and the switch, so closing must save page index 1 and
        // night mode into both lists.
        menu(reader, R.id.Favorite);
        swipe(reader, 2);
        night(reader);
        close();
        for (String key : new String[]{"recent", "fav"}) {
            assertEquals(1, stored(key).get(0).getPage());
            assertTrue(stored(key).get(0).getDarkMode());
        }
    }

    @Test
    public void closingCountsAdClicksUntilAPurchase() throws Exception {
        File file = pdf("a.pdf", 1, null);
        // A restored purchase history without a purchase lets closing count one ad click in
        // MyPref's adclick.
        pick(file).onPurchaseHistoryRestored();
        close();
        assertEquals("1", pref("adclick"));
        // After a remove_ads purchase, closing leaves the count at 1.
        pick(file).onProductPurchased("remove_ads", new PurchaseInfo());
        close();
        assertEquals("1", pref("adclick"));
    }

    @Test
    public void recentKeepsTwentySevenAndDropsTheOldestWithItsFiles() throws Exception {
        File files = app.getFilesDir();
        // Creates the copy and thumbnail for ids 0 to 26 so the test can see the oldest ones
        // deleted.
        for (int id = 0; id < 27; id++) {
            assertTrue(new File(files, id + "").createNewFile() && new File(files, id + "pic").createNewFile());
        }
        // An activity that is built but not created is enough to save 27 entries, ids 0 to 26,
        // under recent.
        Robolectric.buildActivity(PdfActivity.class).get().saveArrayList(entries(IntStream.range(0, 27).toArray()), "recent");
        // One more pick keeps 27: the oldest, at index 0, is dropped with its files, and the new
        // entry goes last with id 27 rather than the freed 0.
        pick(pdf("a.pdf", 1, null));
        List<Country> recent = stored("recent");
        assertEquals(27, recent.size());
        assertEquals(1, recent.get(0).getPdfId());
        assertEquals(27, recent.get(26).getPdfId());
        assertFalse(new File(files, "0").exists() || new File(files, "0pic").exists());
    }

    @Test
    public void reopeningAStoredDocumentMovesItToTheNewestPlaceUnderANewId() throws Exception {
        File a = pdf("a.pdf", 1, null);
        pick(a);
        pick(pdf("b.pdf", 1, null));
        // a.pdf got id 0 and b.pdf id 1; reopening a.pdf moves it to the end under the next free
        // id, 2, deletes files 0 and 0pic, and writes 2 and 2pic.
        PdfActivity reader = pick(a);
        List<Country> recent = stored("recent");
        // The stored list keeps the newest last; the Recent tab shows it reversed.
        assertEquals(2, recent.size());
        assertEquals("a.pdf", recent.get(1).getCountryName());
        assertEquals(2, recent.get(1).getPdfId());
        assertFalse(new File(reader.getFilesDir(), "0").exists() || new File(reader.getFilesDir(), "0pic").exists());
        assertTrue(new File(reader.getFilesDir(), "2").exists() && new File(reader.getFilesDir(), "2pic").exists());
    }

    @Test
    public void freeIdsComeFromTheRecentAndFavoriteRanges() {
        // The free-id methods read only the list fields, so the activity is built but not created.
        PdfActivity reader = Robolectric.buildActivity(PdfActivity.class).get();
        reader.list = entries(0, 1, 3);
        // setPdfId returns the lowest id from 0 that is not taken: 0, 1, 3 give 2, and 0, 1, 2
        // give 3.
        assertEquals(2, reader.setPdfId());
        reader.list = entries(0, 1, 2);
        assertEquals(3, reader.setPdfId());
        reader.listFav = null;
        // setPdfIdFav starts at 100 and treats a null list as empty: 100, 102 give 101, and 100,
        // 101 give 102.
        assertEquals(100, reader.setPdfIdFav());
        reader.listFav = entries(100, 102);
        assertEquals(101, reader.setPdfIdFav());
        reader.listFav = entries(100, 101);
        assertEquals(102, reader.setPdfIdFav());
    }

    @Test
    public void bytesToHumanUsesBinaryUnits() {
        // Units step by 1024: 1536 is 1.5 Kb, 1<<20 is 1 Mb and 3<<30 is 3 Gb; whole values drop
        // the decimal.
        assertEquals("500 byte", PdfActivity.bytesToHuman(500));
        assertEquals("1.5 Kb", PdfActivity.bytesToHuman(1536));
        assertEquals("1 Mb", PdfActivity.bytesToHuman(1L << 20));
        assertEquals("3 Gb", PdfActivity.bytesToHuman(3L << 30));
        assertEquals("1 Tb", PdfActivity.bytesToHuman(1L << 40));
    }
}
