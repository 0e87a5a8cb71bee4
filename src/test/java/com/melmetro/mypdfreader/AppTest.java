/*
 * Shared base for the Robolectric tests: before each test it resets the static fields of
 * MainActivity and PdfActivity and points Device storage at a fresh temporary folder. The helpers
 * then act as the user would, launching, picking a file and closing the reader, and read back what
 * the screen shows or what was saved. pick launches MainActivity, next starts the reader from the
 * intent that activity sent and keeps it in reader, and close ends that same reader.
 */
package com.melmetro.mypdfreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a new process on the device stand-in, with the user's steps as helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Expected centre pixels: WHITE for a page drawn in day colours, BLACK in night colours, and
     * NOTHING, a fully transparent 0, when no page was drawn.
     */
    static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000, NOTHING = 0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<PdfActivity> reader;

    @Before
    public void newProcess() {
        // Static fields outlive a test in the same JVM, so each is put back to its start value; a
        // leftover recent list, page number or night flag would leak into the next test.
        MainActivity.recentlist = null;
        MainActivity.favlist = new ArrayList<>();
        MainActivity.tabclick = "Files";
        MainActivity.openFrom = "Files";
        MainActivity.runpermission = 0;
        MainActivity.saveposition = 0;
        PdfActivity.fileToprint = null;
        PdfActivity.pageNumber = 0;
        PdfActivity.nightmode = false;
        PdfActivity.spword = null;
        PdfActivity.fullScreen = "off";
        PdfActivity.changedOrientationID = 0;
        // Gives every test the media provider over its own empty folder.
        Device.setUp(folder.getRoot());
    }

    /**
     * Builds a PDF of blank pages with PDFBox; a non-null password becomes the user password
     * needed to open it, beside a fixed owner password.
     */
    File pdf(String name, int pages, String password) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    MainActivity main() {
        // Launches MainActivity with the launcher intent and runs it through create, start and
        // resume.
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Starts the reader as Android would for the intent that the activity sent. */
    PdfActivity next(Activity from) {
        reader = Robolectric.buildActivity(PdfActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Idling the main looper runs work the reader posted during setup, so the page is loaded
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return reader.get();
    }

    /** The pick button, and the file chosen in the system's picker. */
    PdfActivity pick(File file) {
        MainActivity main = main();
        main.findViewById(R.id.fab).performClick();
        // The fab starts the system picker for a result.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answering with the file's Device uri is what choosing that file returns; a file not in
        // the folder gets place 0 and cannot be opened.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Device.uri(file)));
        return next(main);
    }

    void close() {
        // Only the reader from the latest next call is closed; readers started earlier stay alive.
        reader.pause().stop().destroy();
    }

    List<Country> stored(String key) {
        String json = PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
        // Gson returns null for the empty string used when the key is absent, so tests can tell a
        // list never saved (null) from one saved empty.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Country>>() {}.getType());
    }

    String pref(String key) {
        // MyPref is a separate preferences file from the default one that stored reads.
        return app.getSharedPreferences("MyPref", 0).getString(key, null);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The colour at the middle of the document view as the user sees it. */
    static int centre(PdfActivity reader) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = reader.findViewById(R.id.pdfview);
        // Draws the laid-out view into an offscreen bitmap of the same size; a view of zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** An item of the action bar, or of its overflow menu. */
    static void menu(PdfActivity reader, int id) {
        // Items shown on the action bar exist as views; those in the overflow menu have no view
        // and are clicked through the menu instead.
        View item = reader.findViewById(id);
        if (item != null) {
            item.performClick();
        } else {
            shadowOf(reader).clickMenuItem(id);
        }
    }

    static boolean starOn(PdfActivity reader) {
        Drawable star = ((ActionMenuItemView) reader.findViewById(R.id.Favorite)).getItemData().getIcon();
        // Constant states match when both drawables come from the same star-on resource.
        return star.getConstantState() == ContextCompat.getDrawable(reader, android.R.drawable.btn_star_big_on).getConstantState();
    }

    /**
     * Setting the switch fires its change listener just as a user tap would.
     */
    static void night(PdfActivity reader) {
        ((Switch) reader.findViewById(R.id.switchForActionBar)).setChecked(true);
    }

    /** A drag upwards over the document, in steps of 100 pixels. */
    static void swipe(PdfActivity reader, int steps) {
        View view = reader.findViewById(R.id.pdfview);
        long now = SystemClock.uptimeMillis();
        // Every event reuses the same time; with steps 2 the finger goes down at y 400, moves to
        // 300 and then 200, and lifts at 200, an upward drag of 200 pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400 - 100 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400 - 100 * steps, 0));
    }
}
