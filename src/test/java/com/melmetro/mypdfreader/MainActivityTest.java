/*
 * Checks the main screen. The tests cover its tabs and the colour of the chosen one, the all-files
 * access request, and the order and rows of the Files, Recent and Favorite lists. They also cover
 * how each way of opening a document starts the reader, whether from another app or from a row of
 * a tab, and what the reader shows and records in the recent list.
 */
package com.melmetro.mypdfreader;

import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /** Another app's provider: it serves the device's documents without their names. */
    public static class Unnamed extends Device.Storage {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only an _id column comes back, so no display name can be found; the row echoes the
            // asked id even when no file has it.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
    }

    static List<String> names(MainActivity main) {
        // Reads names from the adapter's items rather than the row views, so rows need not be laid
        // out.
        ListView list = main.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Country) list.getItemAtPosition(i)).getCountryName());
        }
        return names;
    }

    static void tap(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        // Clicks with no view and the position as id, the same pair getItemId gives.
        list.performItemClick(null, position, position);
    }

    @Test
    public void launcherShowsTheTabsListAndPickButtonOnTheLastChosenTab() {
        // commit writes at once, so the saved tab is in place before MainActivity reads it on
        // launch.
        app.getSharedPreferences("MyPref", 0).edit().putString("tabclick", "favorite").commit();
        View screen = main().findViewById(android.R.id.content);
        assertEquals("Files", text(screen, R.id.MergeFilesFiles));
        assertEquals("Recent", text(screen, R.id.Merge));
        assertEquals("Favorite", text(screen, R.id.MergeFiles));
        assertTrue(screen.findViewById(R.id.listView).isShown());
        assertTrue(screen.findViewById(R.id.fab).isShown());
        assertEquals("", text(screen, R.id.permissionText));
        // The Favorite button, restored from the saved choice, is red and the Files button white.
        assertEquals(Color.RED, ((Button) screen.findViewById(R.id.MergeFiles)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) screen.findViewById(R.id.MergeFilesFiles)).getCurrentTextColor());
    }

    @Test
    public void withoutAllFilesAccessItAsksOnceAndSaysSo() {
        // Denies all-files access through AppOps before the launch.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = main();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertEquals("  Permission access is required", text(main.findViewById(android.R.id.content), R.id.permissionText));
        // A second launch in the same test starts no further request.
        assertNull(shadowOf(main()).getNextStartedActivityForResult());
    }

    @Test
    public void filesTabListsThePdfsNewestFirstWithNameAndDate() throws Exception {
        // Times are at noon and days apart, so the day-only MM/dd/yyyy text still keeps them in
        // order.
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        pdf("a.pdf", 1, null).setLastModified(day.parse("12/31/2025 12:00").getTime());
        pdf("b.pdf", 1, null).setLastModified(day.parse("01/02/2026 12:00").getTime());
        pdf("c.pdf", 1, null).setLastModified(day.parse("06/01/2024 12:00").getTime());
        MainActivity main = main();
        // Newest first gives b, a, c, named by MediaStore's title without the .pdf.
        assertEquals(Arrays.asList("b", "a", "c"), names(main));
        ListView list = main.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("b", text(row, R.id.name));
        assertEquals("01/02/2026", text(row, R.id.date));
    }

    @Test
    public void pdfFromAnotherAppOpensAndHeadsRecent() throws Exception {
        File file = pdf("shared.pdf", 1, null);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Device.uri(file), "application/pdf");
        PdfActivity reader = next(Robolectric.buildActivity(MainActivity.class, view).setup().get());
        // A document sent by another app opens with openFrom "fileExplorer".
        assertEquals("fileExplorer", reader.getIntent().getStringExtra("openFrom"));
        assertEquals(WHITE, centre(reader));
        Country entry = stored("recent").get(0);
        // The recent entry takes the provider's display name, and a thumbnail is saved under its
        // pdfId.
        assertEquals("shared.pdf", entry.getCountryName());
        assertTrue(new File(reader.getFilesDir(), entry.getPdfId() + "pic").exists());
    }

    @Test
    public void pdfFromAnotherAppWithoutANameOpensUnderItsUriAndOneThatCannotBeReadStoresNothing() throws Exception {
        pdf("shared.pdf", 1, null);
        // Registers the unnamed provider beside Device's media provider.
        Robolectric.setupContentProvider(Unnamed.class, "unnamed");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://unnamed/1"));
        PdfActivity reader = next(Robolectric.buildActivity(MainActivity.class, view).setup().get());
        assertEquals(WHITE, centre(reader));
        // With no display name the entry is named after the URI's last segment, here "1".
        assertEquals("1", stored("recent").get(0).getCountryName());
        close();
        // Id 2 has no file in the folder, so openFile throws; the error is toasted, nothing is
        // drawn and the recent list keeps its one entry.
        reader = next(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://unnamed/2"))).setup().get());
        assertTrue(toast().startsWith("java.io.FileNotFoundException"));
        assertEquals(NOTHING, centre(reader));
        assertEquals(1, stored("recent").size());
    }

    @Test
    public void recentTabListsNewestFirstAndReopensAtTheSavedPageAndNightMode() throws Exception {
        PdfActivity reader = pick(pdf("a.pdf", 3, null));
        // Two 100-pixel drag steps move the 3-page document to page index 1; that page and night
        // mode are then saved by close.
        swipe(reader, 2);
        night(reader);
        close();
        pick(pdf("b.pdf", 1, null));
        close();
        MainActivity main = main();
        // R.id.Merge is the button labelled Recent.
        main.findViewById(R.id.Merge).performClick();
        assertEquals(Arrays.asList("b.pdf", "a.pdf"), names(main));
        ListView list = main.findViewById(R.id.listView);
        // Row 1 is a.pdf, whose thumbnail was written when it was first opened.
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.thumbnail)).getDrawable());
        tap(main, 1);
        reader = next(main);
        // Reopening from Recent passes openFrom "Readnew" and restores page index 1 and night
        // colours.
        assertEquals("Readnew", reader.getIntent().getStringExtra("openFrom"));
        assertEquals(1, ((PDFView) reader.findViewById(R.id.pdfview)).getCurrentPage());
        assertEquals(BLACK, centre(reader));
    }

    @Test
    public void filesTabTapOpensTheDocumentFromItsUriAndRecordsIt() throws Exception {
        File file = pdf("a.pdf", 1, null);
        MainActivity main = main();
        tap(main, 0);
        PdfActivity reader = next(main);
        // A Files row opens with openFrom "ReadFiles"; the recent entry keeps the MediaStore uri
        // as its flagName.
        assertEquals("ReadFiles", reader.getIntent().getStringExtra("openFrom"));
        assertEquals(WHITE, centre(reader));
        Country entry = stored("recent").get(0);
        assertEquals(Device.uri(file).toString(), entry.getFlagName());
        assertTrue(new File(reader.getFilesDir(), entry.getPdfId() + "pic").exists());
    }

    @Test
    public void favoriteTabListsNewestFirstAndReopensOne() throws Exception {
        menu(pick(pdf("a.pdf", 1, null)), R.id.Favorite);
        close();
        menu(pick(pdf("b.pdf", 1, null)), R.id.Favorite);
        close();
        MainActivity main = main();
        // R.id.MergeFiles is the button labelled Favorite.
        main.findViewById(R.id.MergeFiles).performClick();
        assertEquals(Arrays.asList("b.pdf", "a.pdf"), names(main));
        tap(main, 1);
        PdfActivity reader = next(main);
        // a.pdf was starred first, so it holds the first favorite id, 100.
        assertEquals("100", reader.getIntent().getStringExtra("originalFavPdfId"));
        assertEquals(WHITE, centre(reader));
    }
}
