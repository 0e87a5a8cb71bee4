/*
 * Shows a PDF picked elsewhere in the app in a PDFView, keeps a local copy of it, and records it
 * in saved recent and favorite lists. onCreate reads the document's uri and options from intent
 * extras; for a newly picked file it checks that twice its size is free, reads the file into
 * memory and checks a cached copy with PdfRenderer. It then loads the view from the uri for
 * "ReadFiles", or otherwise from a local copy that createByteFromURI writes or finds. Static
 * fields such as fileToprint, path, pageNumber, nightmode and spword outlive the activity
 * instance, so an onCreate that finds fileToprint already set reloads that file directly. Both
 * lists are Gson JSON in default shared preferences, with entries tied by id to a document copy
 * and an id-plus-"pic" thumbnail in the files directory, and AddtoList, the favorite menu item and
 * onDestroy rewrite them.
 */
package com.melmetro.mypdfreader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.Charsets;

/**
 * Registers itself as PDFView's page-change and page-scroll listener on every load, and as the
 * billing handler given to BillingProcessor; the load-complete and page-error callbacks do
 * nothing.
 */
public class PdfActivity extends AppCompatActivity implements  OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnPageScrollListener, BillingProcessor.IBillingHandler {
    /**
     * Display name from the "name" extra; static, so it survives recreation, and it is stored as
     * the entry name in list records.
     */
    static String filename;
    /**
     * Password typed into a protect dialog; passed to each later load from fileToprint, and
     * nothing in this class clears it.
     */
    static String spword;
    /**
     * Page to open on; onPageChanged updates it on every page change, so reloads after a
     * night-mode toggle or a rotation return to the same page.
     */
    static int pageNumber;
    String filesize;
    int totalPgs;
    /**
     * Scroll-event counter for automatic fullscreen: starts at 3, is reset to 3 by onResume and to
     * 0 when back leaves fullscreen.
     */
    int count = 3;
    PDFView pdfView;
    Boolean fullscreen = false;
    Boolean dmClicked = false;
    /**
     * True while the action bar is shown; false in fullscreen, where back only leaves fullscreen
     * instead of closing the activity.
     */
    Boolean backpress = true;
    /**
     * Night rendering flag passed to every load; restored per document by getAllinfo4File and
     * saved into list entries by onDestroy.
     */
    static boolean nightmode;

    static  List<Country> favlist = new ArrayList<>();
    /**
     * Uri string of the open document from the "pth" extra; it is the key matched against each
     * list entry's flag name.
     */
    static String path;
    /**
     * Holds "on" or "off" and is assigned only string literals in this class; the == checks on it
     * depend on that, because equal literals are the same interned object.
     */
    static String fullScreen = "off";
    /**
     * Local file that PDFView shows and printing reads. Being static, a non-null value at onCreate
     * means the document was prepared by an earlier instance, so the extras and copy steps are
     * skipped.
     */
    static File fileToprint = null;
    static File savedfileToPrintforFAv = null;
    static String currentpath = "";
    static  byte[] globalByte = null;
    /**
     * Source tag from the "openFrom" extra; values containing "Read" skip the storage check and
     * in-memory read, "ReadFiles" loads straight from the uri, and "fileExplorer" or values with
     * "new" write a fresh copy.
     */
    static String openFrom;
    static String opnFrm = "";
    /**
     * Id given to the copy written by createByteFromURI, kept static so a later call with
     * fileToprint already set reuses that copy.
     */
    static int changedOrientationID = 0;
    /**
     * Flag name of the last favorite removed here; re-adding the favorite looks it up in the
     * recent list to find that entry's stored file.
     */
    String savefavflagname;

    Menu myMenu;

    List<Country> list = new ArrayList<>();
    List<Country> listFav = new ArrayList<>();
    /**
     * Result slot shared by setPdfId and setPdfIdFav; when setPdfId's scan throws, it returns
     * whatever value either method last left here.
     */
    int pdfid = 0;
    String isitfav = "";
    /**
     * "on" while the open document counts as a favorite; set by onCreateOptionsMenu and toggled by
     * the Favorite item.
     */
    String fav = "";
    int originalFavid = 0;
    String originalFavPdfId;
    String favoriteicon = "";
    /**
     * Set when storage is short or the file fails validation; print, favorite, auto rotation and
     * the night switch then do nothing or show the low-storage message.
     */
    Boolean doNotProceed = false;
    Boolean runonly = false;
    private MySession session;

    public BillingProcessor bp;
    File openTempfile;

    /**
     * Whole document bytes read in onCreate; createByteFromURI writes them out as the stored copy,
     * and a failed validation clears them.
     */
    byte[] inputData = null;
    InputStream iStream = null;
    File imgf;

    /**
     * Each start ends in at most one PDFView load. Intent extras are read only when fileToprint is
     * null; a static non-null fileToprint means the document is reloaded directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when nothing has been saved under "recent" yet.
        list = getListData();
        setContentView(R.layout.activity_pdf);
        Intent intent = getIntent();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = new MySession(this);

        bp = new BillingProcessor(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY"
                , this);
        // Starts the billing connection; purchase results arrive later in the IBillingHandler
        // methods at the end of the class.
        bp.initialize();


        doNotProceed = false;
        if(fileToprint ==null) {
            path = intent.getExtras().getString("pth");
            if (isitfav.isEmpty()) {
                isitfav = intent.getExtras().getString("fav", "");//is it favorite
            }

            filename = intent.getExtras().getString("name");
            favoriteicon = intent.getExtras().getString("fav");//is it favorite
            filesize = intent.getExtras().getString("filesize");
            try {
                // A missing or non-numeric "currentpage" extra leaves pageNumber at its previous
                // static value, which is 0 on the first run in a process.
                pageNumber = Integer.parseInt(intent.getExtras().getString("currentpage"));
            } catch (Exception e) {

            }
            openFrom = intent.getExtras().getString("openFrom");
            originalFavPdfId = intent.getExtras().getString("originalFavPdfId");


        }

        pdfView = findViewById(R.id.pdfview);

        // Only newly picked documents go through the space check, the in-memory read and
        // validation; openFrom values containing "Read" skip straight to loading.
        if(fileToprint == null && !openFrom.contains("Read"))
        {
            // The "filesize" extra must hold a decimal byte count, since this parse sits outside
            // any try. For example, a 30,000,000-byte file needs 60,000,000 bytes free.
            long filesizeLong = Long.parseLong(filesize);
            // A failed StatFs query returns -1, which any non-negative doubled size exceeds, so
            // the load is then refused as low storage.
            long availableSpace = getInternalAvailableSpace();
            long mulBy2 = filesizeLong*2;
            bytesToHuman(getInternalAvailableSpace());
            bytesToHuman(filesizeLong);
            bytesToHuman(mulBy2);

            // the file is copied twice, so twice its size must be free
            if(mulBy2 > availableSpace ) {
                Toast.makeText(this, "Your phone Storage space is low. More storage space is needed to run this app", Toast.LENGTH_LONG).show();
                doNotProceed = true;
            }
            else {
                try{

                    try {
                        // A missing content uri is rethrown into the outer catch below, which
                        // toasts the exception text and sets doNotProceed.
                        iStream =   getContentResolver().openInputStream(Uri.parse(path));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    try {
                        // The whole document is held in memory here for createByteFromURI to
                        // store. A stream that can't be opened or read throws into the outer
                        // catch, which skips the copy and the check below and stops the load.
                        inputData = getBytes(iStream);
                        iStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }

                    // A second copy goes to a fixed cache file so PdfRenderer can open it by path;
                    // it is overwritten on every new pick.
                    imgf = new File(getCacheDir(), "tempfilecache");
                    try {
                        copyToTempFile(Uri.parse(path),imgf);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Validation only: a bad file sets doNotProceed, while a password prompt is
                    // shown without stopping the load below, because the dialog does not block.
                    checkpdfvalidorPaswoordExplorer(imgf);



                }
                catch (Exception e){
                    // The toast shows the exception's class and message; with doNotProceed set,
                    // nothing is loaded afterwards.
                    Toast.makeText(this,String.valueOf(e),Toast.LENGTH_LONG).show();
                    doNotProceed = true;
                }

            }


        }



        // Picks the load source: a prepared local file, the raw uri for "ReadFiles", or a local
        // copy returned by createByteFromURI.
        if(!doNotProceed) {
            if (fileToprint != null) {
                pdfView.fromFile(fileToprint)
                        .password(spword)
                        .defaultPage(pageNumber)
                        .onPageChange(this)
                        .enableAnnotationRendering(true)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .spacing(10)
                        .onPageScroll(this)
                        .nightMode(nightmode)
                        .enableAntialiasing(true)
                        .load();
            } else if (openFrom.equals("ReadFiles")) {
                    // Restores the saved page and night mode for this uri before loading; the view
                    // reads the uri directly, while AddtoListFiles afterwards copies it to the
                    // cache for validation and the thumbnail.
                    getAllinfo4File();
                pdfView.fromUri(Uri.parse(path)).defaultPage(pageNumber).onPageChange(this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(this)).spacing(10).onPageScroll(PdfActivity.this).nightMode(nightmode).enableAntialiasing(true).load();
                DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                Date date = new Date();
                String strdate = dateFormat.format(date);

                // The "originalFavPdfId" extra must parse as an int here, even though
                // AddtoListFiles replaces the parsed id with a fresh one for "ReadFiles".
                AddtoListFiles(originalFavPdfId, filename, strdate, "no", Integer.parseInt(originalFavPdfId), path);
            } else {

            // No password is passed on this path; for a protected file the dialog from a
            // validation step reloads with the typed password later.
            pdfView.fromFile(createByteFromURI(path,openFrom))
                    .password(spword)
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .onPageScroll(this)
                    .nightMode(nightmode)
                    .enableAntialiasing(true)
                    .load();
            }
        }


        // Drops the stream reference; if a stream was opened above, it was already closed after
        // reading.
        iStream = null;

    }


    /**
     * Names a cache-dir file for the document, records it in the recent list, then sets
     * fileToprint and currentpath. For "Readnew" and "ReadfileExplorer" the file is only named by
     * originalFavPdfId and nothing is copied; for "fileExplorer" or other values with "new" the
     * uri content is copied there under a fresh id. Any other source returns null.
     */
    public File createFileFromURI(String path,String openFrm) {
        File file = null;
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        Date date = new Date();
        String strdate = dateFormat.format(date);


        // Must be tested before the contains("new") branch, because "Readnew" contains "new" and
        // would otherwise be copied again under a new id.
        if(openFrm.equals("Readnew")) {
            file = new File(getCacheDir(), String.valueOf(originalFavPdfId));
            AddtoList(String.valueOf(file), filename, strdate, "no", Integer.parseInt(originalFavPdfId), path);

        }
        else if(openFrm.equals("ReadfileExplorer")) {
            file = new File(getCacheDir(), String.valueOf(originalFavPdfId));
            AddtoList(String.valueOf(file), filename, strdate, "no", Integer.parseInt(originalFavPdfId), path);

        }

        else if(openFrm.equals("fileExplorer") || openFrm.contains("new")){

            int tmpid = setPdfId();
            imgf = new File(getCacheDir(), String.valueOf(tmpid));

            try {
                file = copyToTempFile(Uri.parse(path), imgf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed copy is only logged: the entry is still recorded, and file stays null.
            AddtoList(String.valueOf(imgf), filename, strdate, "no", tmpid, path);

        }

        // When MainActivity.tabclick contains "favorite", the favorite entry for this path is
        // moved to the end with today's date, except for the source "new".
        if(MainActivity.tabclick.contains("favorite")){
            if (!openFrm.equals("new")) {
                RarrangeFav(path, filename, strdate, path);

            }
        }
        currentpath = path;
        fileToprint = file;


        return file;
    }

    /**
     * Gives at most two decimals, with trailing zeros dropped and the default locale's separator:
     * 1.5 gives "1.5", 2.0 gives "2" and 1.234 gives "1.23".
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Returns the free bytes on the data partition that apps can use, or -1 if the query throws.
     */
    public static long getInternalAvailableSpace() {
        long internalAvailableSpace = 0;
        try{
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

            stat.restat(Environment.getDataDirectory().getPath());
            // The product is taken in long. For example, 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000, which is above the int maximum of 2,147,483,647.
            internalAvailableSpace = (long)stat.getAvailableBlocks() * stat.getBlockSize();
        }
        catch (Exception e){
            e.printStackTrace();
            internalAvailableSpace = -1;
        }
        return internalAvailableSpace;
    }

    /**
     * Picks the largest 1024-based unit not above size and formats the quotient with floatForm:
     * 1536 gives "1.5 Kb" and 5,242,880 gives "5 Mb". Negative input, such as -1 from
     * getInternalAvailableSpace, falls into the first branch as "-1 byte". Eb is 2^60, so none of
     * the unit products overflow a long.
     */
    public static String bytesToHuman (long size)
    {
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;


        if (size <    Kb)                 return floatForm(        size     ) + " byte";
        if (size >=   Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >=   Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >=   Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >=   Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >=   Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >=   Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }

    /**
     * Streams the uri's content into file in 4 KiB chunks, replacing any earlier content. The
     * output is closed by try-with-resources and the input in finally, on success or failure
     * alike; a null stream from the resolver becomes an IOException.
     */
    private File copyToTempFile(Uri uri, File file) throws IOException {
        final InputStream source = getContentResolver().openInputStream(uri);
        if (source == null) {
            throw new IOException("Unable to obtain input stream from URI");
        }
        try (OutputStream target = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024 * 4];
            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                target.write(buffer, 0, bytesRead);
            }
            target.flush();
        } finally {
            source.close();
        }
        return file;
    }

    /**
     * Same copy as copyToTempFile, except that the source is a local file opened through a file
     * uri; returns the destination.
     */
    private File copyFile(File from, File to) throws IOException {
        final InputStream source = getContentResolver().openInputStream(Uri.fromFile(from));
        if (source == null) {
            throw new IOException("Unable to obtain input stream from URI");
        }
        try (OutputStream target = new FileOutputStream(to)) {
            byte[] buffer = new byte[1024 * 4];
            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                target.write(buffer, 0, bytesRead);
            }
            target.flush();
        } finally {
            source.close();
        }
        return to;
    }

    /**
     * Sets the favorite star and the night switch from saved state, then wires the switch so that
     * each toggle reloads the document.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options1, menu);

        MenuItem item = menu.findItem(R.id.myswitch);
        MenuItem item2 = menu.findItem(R.id.Favorite);

        Switch sw = MenuItemCompat.getActionView(item).findViewById(R.id.switchForActionBar);

        // Favorites in newest-first order; null when none were saved, and the catch below absorbs
        // that, so the star stays off.
        favlist = getListData("fav");

        try {
            if(isitfav.equals("yes")){
                item2.setIcon(ContextCompat.getDrawable(this, android.R.drawable.btn_star_big_on));
                fav = "on";
            }

           else {

                for (int i = 0; i < favlist.size(); i++) {
                    // Tests path.contains(flagName), the reverse of the removal test in
                    // onOptionsItemSelected, which uses flagName.contains(path); an identical
                    // string passes both tests.
                    if(path.contains(favlist.get(i).getFlagName())){
                        item2.setIcon(ContextCompat.getDrawable(this, android.R.drawable.btn_star_big_on));
                        fav = "on";
                    }
                }
            }

        }
        catch (Exception e){

        }



        // The switch is checked before the listener is attached, so restoring its state does not
        // trigger a reload.
        if (nightmode == true) {
            sw.setChecked(true);
        }
        // Each toggle reloads from fileToprint at the current page with the stored password, so
        // fileToprint must already be set; the two branches differ only in the night flag.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!doNotProceed) {
                    if (checked) {
                        nightmode = true;
                        dmClicked = true;
                        pdfView.fromFile(fileToprint).password(spword).defaultPage(pageNumber).onPageChange(PdfActivity.this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(PdfActivity.this)).spacing(10).onPageScroll(PdfActivity.this).nightMode(nightmode).enableAntialiasing(true).load();

                    } else {
                        nightmode = false;
                        dmClicked = true;
                        pdfView.fromFile(fileToprint).password(spword).defaultPage(pageNumber).onPageChange(PdfActivity.this).onPageScroll(PdfActivity.this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(PdfActivity.this)).spacing(10).nightMode(false).enableAntialiasing(true).load();

                    }
                }
            }
        });

        return true;
    }


    /**
     * Re-enters fullscreen after recreation, because the static fullScreen flag outlives the old
     * instance. This runs before onResume, which then sets fullScreen back to "off" while the
     * window stays fullscreen.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (fullScreen == "on") {
            backpress = false;
            getSupportActionBar().hide();
            getSupportActionBar().setTitle("DarkMode");

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * From a fresh start count is 3, so calls one to three raise it to 6 and the fourth scroll
     * event hides the bar.
     */
    @Override
    public void onPageScrolled(int page, float positionOffset) {
        // switch to full screen after a few scroll events
        if (count >= 6) {

            // Stops fullscreen being applied again on every later event; the test compares
            // references.
            if (fullScreen == "off") {
                backpress = false;
                getSupportActionBar().hide();
                getSupportActionBar().setTitle("DarkMode");

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullScreen = "on";
            }

        }

        count++;

    }


    /**
     * Handles the overflow menu; each known item returns true, so the superclass only sees other
     * ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.Portrait) {
            getSupportActionBar().hide();
            Toast.makeText(getApplicationContext(), "Portrait Selected", Toast.LENGTH_LONG).show();
            // Changing the requested orientation can recreate the activity; the static
            // fileToprint, pageNumber and nightmode let the new onCreate reload the same document.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        if (id == R.id.LandScape) {
            getSupportActionBar().hide();
            Toast.makeText(getApplicationContext(), "Landscape Mode Selected", Toast.LENGTH_LONG).show();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return true;
        }
        if (id == R.id.Print) {
            if(!doNotProceed) {
                printpdf();
            }
            return true;
        }
        if (id == R.id.rate) {
            // Opens the store page through the market scheme; startActivity throws if no installed
            // app handles that uri.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.melmetro.mypdfreader" + "&hl=en_US&gl=US")));
            return true;
        }
        if (id == R.id.Favorite) {
            if(!doNotProceed) {
                // Re-read so the id scan and the removal work on the latest saved favorites.
                listFav = getFavListData();
                if (fav == "on") {
                    for (int i = 0; i < listFav.size(); i++) {
                        // Favorites whose flag name contains path are dropped together with their
                        // stored copy and their "pic" thumbnail.
                        if (listFav.get(i).getFlagName().contains(path)) {
                            int pid = listFav.get(i).getPdfId();
                            savefavflagname = listFav.get(i).getFlagName();
                            deletefile(String.valueOf(pid));
                            deletefile(String.valueOf(pid) + "pic");
                            listFav.remove(i);
                            item.setIcon(ContextCompat.getDrawable(this, android.R.drawable.btn_star_big_off));
                            Toast.makeText(this, "Removed from favorite", Toast.LENGTH_LONG).show();

                        }
                    }
                    // The list is saved and fav set to "off" even when nothing matched.
                    fav = "off";
                    saveArrayList(listFav, "fav");
                    isitfav = "no";

                } else {
                    item.setIcon(ContextCompat.getDrawable(this, android.R.drawable.btn_star_big_on));
                    DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                    Date date = new Date();
                    String strdate = dateFormat.format(date);
                    // Favorite ids start at 100, so they stay apart from recent-list ids, which
                    // setPdfId takes from 0 up to the list size.
                    int tmpid = setPdfIdFav();

                    try {
                        // When the new favorite id equals the id this document was opened with,
                        // fileToprint is pointed at the stored copy of the recent entry named by
                        // savefavflagname.
                        if (originalFavPdfId != null && Integer.parseInt(originalFavPdfId) == tmpid) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getFlagName().equals(savefavflagname)) {


                                    Uri saveFileUri = getSaveFileuri(String.valueOf(list.get(i).getPdfId()));
                                    fileToprint = new File(saveFileUri.getPath());


                                }
                            }
                        }
                        // Copies fileToprint into the files directory under the favorite id; if
                        // the copy throws, isitfav keeps its value but the entry is still added
                        // below.
                        UricopyFile(fileToprint, String.valueOf(tmpid));
                        isitfav = "yes";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    AddtoFavotite(String.valueOf(tmpid), filename, strdate, path);
                    try {
                        // Thumbnail failures, such as a null bitmap from an unrenderable file, are
                        // ignored.
                        Saveimg(fileToprint, tmpid);
                    } catch (Exception e) {

                    }
                    fav = "on";

                }
            }
            return true;
        }

        if (id == R.id.AutoRotation) {
            if(!doNotProceed) {
                getSupportActionBar().hide();
                Toast.makeText(getApplicationContext(), "Auto Rotation Selected", Toast.LENGTH_LONG).show();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Reloads fileToprint at the current page after switching to sensor orientation.
                pdfView.fromFile(fileToprint)
                        .password(spword)
                        .defaultPage(pageNumber)
                        .onPageChange(this)
                        .onPageScroll(this)
                        .nightMode(nightmode)
                        .enableAntialiasing(true)
                        .load();
            }
            else{
                Toast.makeText(this, "Your phone Storage space is low. More storage space is needed to run this app", Toast.LENGTH_LONG).show();
                doNotProceed = true;
            }
            return true;
        }

        return super.onOptionsItemSelected(item);

    }



    /**
     * Saves the last page and night mode into the matching recent and favorite entries, then
     * counts one more "adclick" for users without the purchase.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int pagedest = pdfView.getCurrentPage();
        int pgrating;
        int adclickPref = 0;


        // The favorites pass sits inside the recent loop, so it repeats once per recent entry and
        // does not run at all when the recent list is empty or null.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getFlagName().equals(path)) {
                list.get(i).setdarkMode(nightmode);
                list.get(i).setPage(pagedest);
                saveArrayList(list, "recent");
            }

            listFav = getFavListData();
            try {
                for (int i2 = 0; i2 < listFav.size(); i2++) {
                    if (listFav.get(i2).getFlagName().equals(path)) {
                        listFav.get(i2).setdarkMode(nightmode);
                        listFav.get(i2).setPage(pagedest);
                        saveArrayList(listFav, "fav");
                    }
                }
            } catch (Exception e) {

            }
        }

        try {
            pgrating = Integer.parseInt(getPref("rating"));
        } catch (Exception e) {
            pgrating = 0;
        }

        // The "adclick" value in MyPref counts closings; a missing or unparsable value counts as
        // 0, so the first closing stores "1".
        if (!session.isUserPurchases()) {
            try {
                adclickPref = Integer.parseInt(getPref("adclick"));
            } catch (Exception e) {

            }
            adclickPref = adclickPref + 1;
            savePref("adclick", String.valueOf(adclickPref));
        }


    }

    /**
     * Copies nightmode and pageNumber from entries whose flag name equals path, first from list
     * and then from listFav, so a favorite match wins and within each list the last match wins.
     * listFav is whatever this instance holds; a null list is caught and leaves the values
     * unchanged.
     */
    public void getAllinfo4File() {
        try {

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFlagName().equals(path)) {
                    nightmode = list.get(i).getDarkMode();
                    pageNumber = list.get(i).getPage();
                }
            }
        }catch (Exception e){

        }

            try {
            for (int i2 = 0; i2 < listFav.size(); i2++) {
                if (listFav.get(i2).getFlagName().equals(path)) {
                    nightmode = listFav.get(i2).getDarkMode();
                    pageNumber = listFav.get(i2).getPage();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Writes a string into the "MyPref" file asynchronously with apply; getPref reads the same
     * file.
     */
    public void savePref(String key, String Value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, Value);
        editor.apply();
    }

    /**
     * In fullscreen, back only restores the action bar and resets the scroll counter; otherwise it
     * returns to MainActivity.
     */
    @Override
    public void onBackPressed() {


        if (backpress == false) {
            int currentversion = 0;

            if (!session.isUserPurchases()) {
                try {
                    currentversion = Integer.parseInt(getPref("adclick"));
                } catch (Exception e) {

                }
            }
            try {
                this.getSupportActionBar().show();
            } catch (NullPointerException npe) {

            }
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            backpress = true;
            // Zero rather than the 3 that onResume uses, so re-entering fullscreen after this
            // takes seven scroll events.
            count = 0;
            fullScreen = "off";


        } else {


            // CLEAR_TOP brings an existing MainActivity instance in the task to the top and
            // finishes the activities above it.
            Intent it = new Intent(PdfActivity.this,MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(it);

        }

    }
    /**
     * Records the document as the newest recent entry under a fresh id from setPdfId. When an
     * older entry with the same name and path exists, it is removed, and its stored copy and
     * thumbnail are renamed to the new id so the files follow the entry.
     */
    private void AddtoList(String id, String filename, String date, String fav, int cachefileId, String filePath) {
        list = getListData();
        if (list == null) {
            list = new ArrayList<>();
        }
        List<Country> listData = list;
        boolean flagnamechecker = true;
        // Taken over the list just reloaded and before any removal, so it is the largest id in
        // 0..size that no saved entry uses.
        int tmpid = setPdfId();
        for (int i = 0; i < listData.size(); i++) {
            // Both tests are substring tests against the stored name and flag name.
            if (listData.get(i).getCountryName().contains(filename) && listData.get(i).getFlagName().contains(filePath)) {

                Uri saveFileUri = Uri.fromFile(getFileStreamPath(String.valueOf(tmpid)));
                File storedFile = new File(saveFileUri.getPath());
                File folder = new File(String.valueOf(getFilesDir()));
                if(folder.exists()){
                    File from = new File(folder, String.valueOf(listData.get(i).getPdfId()));
                    File to = new File(folder, String.valueOf(tmpid));
                    if(from.exists()){
                        // Moves the stored copy within the files directory to the new id; when the
                        // old id has no file, nothing moves.
                        from.renameTo(to);
                    }
                }
                if(folder.exists()) {
                    File from = new File(folder, listData.get(i).getPdfId() + "pic");
                    File to = new File(folder, tmpid + "pic");
                    if (from.exists()) {
                        from.renameTo(to);
                    }
                }
                new File(String.valueOf(this.getFilesDir())).listFiles();

                // fileToprint now points at the stored copy under the new id.
                fileToprint = storedFile;

                listData.remove(i);
                flagnamechecker = false;
            }
        }
        Country now = new Country(filename, String.valueOf(tmpid), date, nightmode, fav, tmpid, "new",filePath);

        // Only when no older entry matched and the caller's id is above 99, a favorite id, is the
        // current fileToprint copied into the files directory under the new id, together with a
        // new thumbnail.
        if (flagnamechecker) {
            if (cachefileId > 99) {


                try {
                    UricopyFile(fileToprint, String.valueOf(tmpid));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Saveimg(fileToprint, tmpid);
                } catch (Exception e) {

                }
            }
        }

        // Caps the list; because the check runs before the add, the list peaks at 27 entries. At
        // 27 the oldest entry, index 0, is removed with its files, leaving 26, and the add brings
        // it back to 27.
        if (listData.size() > 26) {
            int pdfidb4del = listData.get(0).getPdfId();
            deletefile(String.valueOf(pdfidb4del));
            deletefile(String.valueOf(pdfidb4del) + "pic");
            listData.remove(0);
        }


        // New entries go last; getListData(key) reverses the list for readers that want the newest
        // first.
        listData.add(now);

        saveArrayList(listData, "recent");
        // Hands the new id to MainActivity through its static field.
        MainActivity.originalPdfId = now.getPdfId();

    }
    /**
     * Variant of AddtoList for documents opened as "ReadFiles": a matching older entry loses only
     * its thumbnail, and the uri is copied to the cache, validated and given a fresh thumbnail
     * under the new id. Other sources behave as in AddtoList.
     */
    private void AddtoListFiles(String id, String filename, String date, String fav, int cachefileId, String filePath) {
        list = getListData();
        if (list == null) {
            list = new ArrayList<>();
        }
        List<Country> listData = list;
        boolean flagnamechecker = true;
        int tmpid = setPdfId();
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getCountryName().contains(filename) && listData.get(i).getFlagName().contains(filePath)) {
                if (openFrom.contains("ReadFiles")) {

                    deletefile(String.valueOf(listData.get(i).getPdfId()) + "pic");

                } else {
                    Uri saveFileUri = Uri.fromFile(getFileStreamPath(String.valueOf(tmpid)));
                    File storedFile = new File(saveFileUri.getPath());
                    File folder = new File(String.valueOf(getFilesDir()));
                    if (folder.exists()) {
                        File from = new File(folder, String.valueOf(listData.get(i).getPdfId()));
                        File to = new File(folder, String.valueOf(tmpid));
                        if (from.exists()) {
                            from.renameTo(to);
                        }
                    }
                    if (folder.exists()) {
                        File from = new File(folder, listData.get(i).getPdfId() + "pic");
                        File to = new File(folder, tmpid + "pic");
                        if (from.exists()) {
                            from.renameTo(to);
                        }
                    }
                    new File(String.valueOf(this.getFilesDir())).listFiles();

                    fileToprint = storedFile;
                }
                listData.remove(i);
                flagnamechecker = false;
            }
        }
        Country now;

        // The entry's source tag becomes "Files" here and "new" otherwise.
        if (openFrom.equals("ReadFiles")) {
            now = new Country(filename, String.valueOf(tmpid), date, nightmode, fav, tmpid, "Files", filePath);
            imgf = new File(getCacheDir(), "tempfilecache");
            try {
                copyToTempFile(Uri.parse(path), imgf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileToprint = imgf;

            // A password or format error shows its dialog or toast here, after the view has
            // already started loading from the uri.
            checkpdfvalidorPaswoord(fileToprint);

            try {
                Saveimg(fileToprint, tmpid);
            } catch (Exception e) {

            }

            // Replaces the caller's id with the new recent id, which then decides whether the copy
            // step below runs.
            cachefileId = tmpid;


        } else {
            now = new Country(filename, String.valueOf(tmpid), date, nightmode, fav, tmpid, "new", filePath);
        }
        if (flagnamechecker) {
            if (cachefileId > 99) {


                try {
                    UricopyFile(fileToprint, String.valueOf(tmpid));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Saveimg(fileToprint, tmpid);
                } catch (Exception e) {

                }
            }
        }

        if (listData.size() > 26) {
            int pdfidb4del = listData.get(0).getPdfId();
            deletefile(String.valueOf(pdfidb4del));
            deletefile(String.valueOf(pdfidb4del) + "pic");
            listData.remove(0);
        }


        listData.add(now);

        saveArrayList(listData, "recent");
        MainActivity.originalPdfId = now.getPdfId();

    }

    /**
     * Opens the file with PdfRenderer only to learn whether it is readable; the renderer takes
     * ownership of the descriptor and closes it on close. A password failure asks for the password
     * and reloads from the uri; any other failure only toasts.
     */
    public void checkpdfvalidorPaswoord(File imgff){
        PdfRenderer renderer;
        try {
            ParcelFileDescriptor d = ParcelFileDescriptor.open(imgff, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(d);
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are told apart by the exception's full toString text, class name included,
            // so these strings must match it word for word.
            if(String.valueOf(e).equals("java.io.IOException: file not in PDF format or corrupted")){
                Toast.makeText(this,"Invalid file or file maybe corrupt",Toast.LENGTH_LONG).show();

            }
            else if (String.valueOf(e).equals("java.lang.SecurityException: password required or incorrect password")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This PDF is Protected. Enter password to open");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored in the static spword, so later reloads from fileToprint use the
                        // same password.
                        spword = input.getText().toString();
                        getAllinfo4File();
                        Intent intent = getIntent();
                        try {
                            // The "currentpage" extra, when it parses, overrides the page that
                            // getAllinfo4File just restored.
                            pageNumber = Integer.parseInt(intent.getExtras().getString("currentpage"));
                        } catch (Exception e) {

                        }
                        pdfView.fromUri(Uri.parse(path)).password(spword).defaultPage(pageNumber).onPageChange(PdfActivity.this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(PdfActivity.this)).spacing(10).onPageScroll(PdfActivity.this).nightMode(nightmode).enableAntialiasing(true).load();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancel leaves the document and returns to MainActivity.
                        Intent it = new Intent(PdfActivity.this,MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(it);

                    }
                });

                builder.show();
            }
            else {
                Toast.makeText(this,String.valueOf(e),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same checks as checkpdfvalidorPaswoord, run in onCreate before any copy is stored; format
     * errors and other failures also set doNotProceed and clear inputData and fileToprint, so no
     * stored copy or load follows.
     */
    public void checkpdfvalidorPaswoordExplorer(File imgff){
        PdfRenderer renderer;
        try {
            ParcelFileDescriptor d = ParcelFileDescriptor.open(imgff, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(d);
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(String.valueOf(e).equals("java.io.IOException: file not in PDF format or corrupted")){
                Toast.makeText(this,"Invalid file or file maybe corrupt",Toast.LENGTH_LONG).show();
                doNotProceed =true;
                inputData = null;
                fileToprint =null;
            }
            else if (String.valueOf(e).equals("java.lang.SecurityException: password required or incorrect password")) {
                // The password case toasts the exception text before asking, and leaves
                // doNotProceed unset.
                Toast.makeText(this,String.valueOf(e),Toast.LENGTH_LONG).show();
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This PDF is Protected. Enter password to open");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spword = input.getText().toString();
                        getAllinfo4File();
                        Intent intent = getIntent();
                        try {
                            pageNumber = Integer.parseInt(intent.getExtras().getString("currentpage"));
                        } catch (Exception e) {

                        }
                        pdfView.fromUri(Uri.parse(path)).password(spword).defaultPage(pageNumber).onPageChange(PdfActivity.this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(PdfActivity.this)).spacing(10).onPageScroll(PdfActivity.this).nightMode(nightmode).enableAntialiasing(true).load();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent it = new Intent(PdfActivity.this,MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(it);
                    }
                });

                // show returns at once, so onCreate goes on with its load before the user answers.
                builder.show();


            }
            else {
                Toast.makeText(this,String.valueOf(e),Toast.LENGTH_LONG).show();
                doNotProceed =true;
                inputData = null;
                fileToprint=null;
            }
        }
    }

    /**
     * Appends a favorite entry with the given id, path and today's date, replacing earlier ones
     * with the same name and path. It also changes the static openFrom by stripping "Read":
     * "ReadfileExplorer" becomes "fileExplorer" and "Readnew" becomes "new", and that value is
     * stored as the entry's source tag.
     */
    private void AddtoFavotite(String id, String filename, String date, String flagname) {
        Toast.makeText(this,"Added to favorite",Toast.LENGTH_LONG).show();
        listFav = getFavListData();
        if (openFrom.contains("Read")) {
            openFrom = openFrom.replace("Read", "");
        }
        Country now = new Country(filename, id, date, nightmode, "yes", setPdfIdFav(), openFrom,flagname);
        // With no saved favorites, a new list is created and saved; the loop below then removes
        // that same entry because it matches itself, and the add puts it back, leaving one entry.
        if (listFav == null) {
            listFav = new ArrayList<>();
            listFav.add(now);
            saveArrayList(listFav, "fav");
        }
        for (int i = 0; i < listFav.size(); i++) {
            if (listFav.get(i).getCountryName().contains(now.getCountryName()) && listFav.get(i).getFlagName().contains(now.getFlagName())) {
                listFav.remove(i);
            }
        }
        listFav.add(now);

        saveArrayList(listFav, "fav");
    }

    /**
     * Moves the favorite for filepath to the end with today's date, rebuilt with originalFavPdfId
     * as its numeric id, which must parse as an int. Like AddtoFavotite, it strips "Read" from the
     * static openFrom.
     */
    private void RarrangeFav(String id, String filename, String date,String filepath) {
        listFav = getFavListData();
        if (openFrom.contains("Read")) {
            openFrom = openFrom.replace("Read", "");
        }
        Country now = new Country(filename, String.valueOf(id), date, nightmode, "yes", Integer.parseInt(originalFavPdfId), openFrom, filepath);
        if (listFav == null) {
            listFav = new ArrayList<>();
            listFav.add(now);
            saveArrayList(listFav, "fav");
        }
        for (int i = 0; i < listFav.size(); i++) {
            // Matches by path alone, unlike AddtoFavotite, which also compares names.
            if (listFav.get(i).getFlagName().contains(now.getFlagName())) {
                listFav.remove(i);
            }
        }
        listFav.add(now);
        saveArrayList(listFav, "fav");
    }


    /**
     * Serializes the list with Gson into default shared preferences under key, written
     * asynchronously with apply; this class uses the keys "recent" and "fav".
     */
    public void saveArrayList(List<Country> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public List<Country> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Recent entries in saved order, oldest first; Gson returns null for the empty default, so the
     * result is null until something has been saved.
     */
    private List<Country> getListData() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = mPrefs.getString("recent", "");
        Type type = new TypeToken<ArrayList<Country>>() {
        }.getType();
        List<Country> countries = gson.fromJson(json, type);
        return countries;
    }
    /**
     * Same read as getListData, for the "fav" key.
     */
    private List<Country> getFavListData() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = mPrefs.getString("fav", "");
        Type type = new TypeToken<ArrayList<Country>>() {
        }.getType();
        List<Country> countries = gson.fromJson(json, type);
        return countries;
    }


    /**
     * Null when the key was never saved; callers parse the value inside try blocks, so null turns
     * into their default.
     */
    public String getPref(String pref) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        return preferences.getString(pref, null);
    }

    /**
     * Returns the largest id in 0..list.size() that no entry uses. There are size+1 candidates and
     * only size entries, so one is always free: ids 0 and 2 give 1, ids 1 and 2 give 0, ids 0 and
     * 1 give 2. A null list throws into the empty catch, which returns the last value left in
     * pdfid.
     */
    public int setPdfId() {
        try {
            List<Integer> pdfId = new ArrayList<Integer>(list.size());
            for (int l = 0; l < list.size(); l++) {
                pdfId.add(list.get(l).getPdfId());
            }
            for (int k = 0; k <= list.size(); k++) {

                if (pdfId.contains(k)) {

                } else {
                    pdfid = k;
                }
            }
        } catch (Exception e) {
        }
        return pdfid;
    }

    // favorite ids are numbered from 100 upwards
    public int setPdfIdFav() {
        // Same scan over 100..100+size: ids 100 and 101 give 102, and id 101 alone gives 100. A
        // null listFav reaches the catch and gives 100.
        try {
            List<Integer> pdfId = new ArrayList<Integer>(listFav.size());
            for (int l = 0; l < listFav.size(); l++) {
                pdfId.add(listFav.get(l).getPdfId());
            }

            int tmp = 100;
            for (int k = 0; k <= pdfId.size(); k++) {

                if (pdfId.contains(tmp)) {

                } else {
                    pdfid = tmp;
                }
                tmp++;
            }

        } catch (Exception e) {
            pdfid = 100;

        }
        return pdfid;
    }

    /**
     * Tries PdfRenderer on fileToprint first; any failure, including a null file or a password,
     * shows the password message and nothing is printed. On success MyPrintDocumentAdapter
     * receives this activity, and the job is named after the app.
     */
    public void printpdf() {
        PdfRenderer renderer;
        boolean docanPrint=false;
        try {
            ParcelFileDescriptor d = ParcelFileDescriptor.open(fileToprint, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(d);
            renderer.close();
            docanPrint = true;
        } catch (Exception e) {
            Toast.makeText(this,"Cannot print Password protected PDF",Toast.LENGTH_SHORT).show();
        }
        if(docanPrint==true) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            printManager.print(getString(R.string.app_name) + " Document", new MyPrintDocumentAdapter(this), null);
        }
    }

    /**
     * Same read as getListData but for any key, reversed so the newest entry comes first; a null
     * result stays null.
     */
    private List<Country> getListData(String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = mPrefs.getString(key, "");
        Type type = new TypeToken<ArrayList<Country>>() {
        }.getType();
        List<Country> countries = gson.fromJson(json, type);
        if (countries != null) {
            Collections.reverse(countries);
        }

        return countries;
    }
    /**
     * ISO-8859-1 maps each byte value 0 to 255 to one char and back, so bytes stored by
     * setBytesToShared come back unchanged; null when the key is absent.
     */
    public static byte[] getBytesFromShared(Context context, String name, String key) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String text = prefs.getString(key, null);
        return text != null ? text.getBytes(Charsets.ISO_8859_1) : null;
    }

    public static void setBytesToShared(Context context, byte[] bytes, String name, String key) {
        SharedPreferences prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String text = new String(bytes, Charsets.ISO_8859_1);
        editor.putString(key, text);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();

    }

    /**
     * Removes every key in the named preferences file, synchronously.
     */
    public void deleteShared(String name){
        SharedPreferences prefs = getSharedPreferences(name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=  prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Reads the stream to its end in 1 KiB chunks and returns everything as one array; closing the
     * stream is left to the caller.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len =0;
        while((len = inputStream.read(buffer)) !=-1){
            byteBuffer.write(buffer,0,len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Writes the bytes to the cache file "Temp", replacing earlier content; errors are only
     * logged, and the file is returned either way.
     */
    public File byteToFile(byte[] bytearray){
        File fileContainer = new File(getCacheDir(), "Temp");
        try (FileOutputStream fileOuputStream = new FileOutputStream(fileContainer)) {
            try {
                fileOuputStream.write(bytearray);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContainer;
    }


     /**
      * Produces the local file that PDFView loads for stored or newly picked documents, and
      * updates the lists. "Readnew" and "ReadfileExplorer" reuse the copy stored under
      * originalFavPdfId; "fileExplorer" or other values with "new" write inputData under a fresh
      * id, unless fileToprint is already set, in which case the copy under changedOrientationID is
      * reused. Any other value returns fileToprint as it stands.
      */
     public File createByteFromURI(String fileuri,String frm){
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        Date date = new Date();
        String strdate = dateFormat.format(date);

         // Tested before contains("new"), because "Readnew" would also match that branch.
         if (frm.equals("Readnew") || frm.equals("ReadfileExplorer")) {
             Uri saveFileUri = getSaveFileuri(originalFavPdfId);
             fileToprint = new File(saveFileUri.getPath());

             PdfRenderer renderer;
             try {
                 ParcelFileDescriptor d = ParcelFileDescriptor.open(fileToprint, ParcelFileDescriptor.MODE_READ_ONLY);
                 renderer = new PdfRenderer(d);
                 renderer.close();
             } catch (Exception e) {
                 e.printStackTrace();
                 // Any failure to open the file, not only a password error, brings up the password
                 // dialog.
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle("This PDF is Protected. Enter password to open");
                 final EditText input = new EditText(this);
                 input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                 builder.setView(input);
                 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         spword = input.getText().toString();
                         getAllinfo4File();
                         Intent intent = getIntent();
                         try {
                             pageNumber = Integer.parseInt(intent.getExtras().getString("currentpage"));
                         } catch (Exception e) {
                         }
                         pdfView.fromUri(Uri.parse(fileuri)).password(spword).defaultPage(pageNumber).onPageChange(PdfActivity.this).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(PdfActivity.this)).spacing(10).onPageScroll(PdfActivity.this).nightMode(nightmode).enableAntialiasing(true).load();
                     }
                 });
                 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                         Intent it = new Intent(PdfActivity.this,MainActivity.class);
                         it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         finish();
                         startActivity(it);
                     }
                 });

                 builder.show();
             }
             // When an older entry for this name and path exists, AddtoList renames its stored
             // copy to the new id and repoints fileToprint, so the returned file is the renamed
             // one.
             AddtoList(String.valueOf(originalFavPdfId), filename, strdate, "no", Integer.parseInt(originalFavPdfId), fileuri);
         } else if (frm.equals("fileExplorer") || frm.contains("new")) {
            // opnFrm is static and keeps "new" after this call.
            opnFrm = "new";
            if (fileToprint == null) {
                int tmpid = setPdfId();


                changedOrientationID = tmpid;


                // inputData must hold the document bytes read in onCreate; they are written to the
                // files directory under the new id.
                globalByte=inputData;
                saveFile(globalByte, String.valueOf(tmpid));

                Uri saveFileUri = getSaveFileuri(String.valueOf(tmpid));
                fileToprint = new File(saveFileUri.getPath());
                File savedFile = fileToprint;
                // AddtoList may repoint fileToprint when an older matching entry exists; savedFile
                // keeps the freshly written copy for the thumbnail.
                AddtoList(String.valueOf(tmpid), filename, strdate, "no", tmpid, fileuri);

                try {
                    Saveimg(savedFile, tmpid);
                } catch (Exception e) {

                }
            } else {
                AddtoList(String.valueOf(changedOrientationID), filename, strdate, "no", changedOrientationID, fileuri);
                Uri saveFileUri = getSaveFileuri(String.valueOf(changedOrientationID));
                fileToprint = new File(saveFileUri.getPath());
            }
        }

      // For favorites, the entry for this uri is moved to the end; the source "new" is skipped.
      if (MainActivity.tabclick.contains("favorite") && !frm.equals("new")) {
            RarrangeFav(fileuri, filename, strdate, fileuri);
        }
     currentpath = fileuri;

        return fileToprint;
    }

    /**
     * Renders the first page and stores it as PNG in the files directory under the id followed by
     * "pic", the name that deletefile callers and the renames in AddtoList use. PNG is lossless,
     * so the quality argument has no effect. A null bitmap from getBitmap throws here, and each
     * caller catches it.
     */
    public void Saveimg(File file, int tmpid) {
        Bitmap bitmap = getBitmap(file);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
        byte[] byteArray = stream.toByteArray();

        saveFile(byteArray, tmpid + "pic");
    }


    /**
     * Keeps the static page in step with the view, so any reload started later reopens at this
     * page.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Each resume restarts the fullscreen countdown at 3 and sets fullScreen to "off".
     */
    @Override
    public void onResume() {
        super.onResume();
        count=3;
        fullScreen="off";
    }

    /**
     * Writes the array to a private file in the files directory, replacing earlier content; errors
     * are only logged, so the caller gets no sign of a failed write.
     */
    public void saveFile(byte[] array, String name) {

        try {
            FileOutputStream fos = this.openFileOutput(name,
                    Context.MODE_PRIVATE);
            try {
                fos.write(array);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a file uri for name in the files directory; the file need not exist.
     */
    public Uri getSaveFileuri(String name) {


        Uri saveFileUri = Uri.fromFile(getFileStreamPath(name));
        new File(String.valueOf(this.getFilesDir())).listFiles();
        return saveFileUri;
    }

    public byte[] readFileTxt(String name) {
        try {

            FileInputStream fis = this.openFileInput(name);
            String text = "";

            int dat;
            try {
                while ((dat = fis.read()) != -1) {
                    text = text + Character.toString((char) dat);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a whole private file into memory in 16 KiB chunks; the named file is expected to
     * exist.
     */
    public byte[] readFile(String fname) {
        FileInputStream fis = null;
        try {
            fis = openFileInput(fname);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[16384];
        int bytesRead = 0;
        try {
            while ((bytesRead = fis.read(b, 0, b.length)) != -1) {
                bos.write(b, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imgData = bos.toByteArray();
        return imgData;
    }
    /**
     * Same copy as copyToTempFile.
     */
    private File copyToTempFile2(Uri uri, File file) throws IOException {
        final InputStream source = getContentResolver().openInputStream(uri);
        if (source == null) {
            throw new IOException("Unable to obtain input stream from URI");
        }
        try (OutputStream target = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024 * 4];
            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                target.write(buffer, 0, bytesRead);
            }
            target.flush();
        } finally {
            source.close();
        }
        return file;
    }
    /**
     * Deletes the named private file; a missing file is left as it is, without error.
     */
    public void deletefile(String name) {
        new File(String.valueOf(this.getFilesDir())).listFiles();
        Uri saveFileUriPicDel = Uri.fromFile(getFileStreamPath(name));
        File filePicDel = new File(saveFileUriPicDel.getPath());
        filePicDel.delete();
        new File(String.valueOf(this.getFilesDir())).listFiles();
    }
    /**
     * Renders page 0 with PdfiumCore into an RGB_565 bitmap at one pixel per point of the page
     * size, so a 612 by 792 point page gives a 612 by 792 pixel bitmap. An IOException while
     * opening returns null.
     */
    public Bitmap getBitmap(File file) {
        PdfiumCore pdfiumCore = new PdfiumCore(this);
        try {
            PdfDocument pdfDocument = pdfiumCore.newDocument(openFile(file));

            pdfiumCore.openPage(pdfDocument, 0);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bmp, 0, 0, 0, width, height);

            pdfiumCore.closeDocument(pdfDocument); // important!
            return bmp;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }
    /**
     * Returns a read-only descriptor for the file, or null when it cannot be opened.
     */
    public static ParcelFileDescriptor openFile(File pdfFile) {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return pfd;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Writes the bitmap as JPEG at quality 60 to testimage.jpg at the root of external storage,
     * replacing earlier content; I/O errors reach the caller.
     */
    public static File savebitmap(Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "testimage.jpg");
        f.createNewFile();
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(bytes.toByteArray());
        fos.close();
        return f;
    }

    public void saveFileformat(File src,String saveFileName){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir(this.getFilesDir().getName(), Context.MODE_PRIVATE);
        File mypath = new File(directory,saveFileName);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath, true);

            String data = "TEST DATA";
            fos.write(data.getBytes());

            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies a local file into the files directory under saveAs, replacing earlier content. The
     * nested finally blocks close the output and then the input even when a step throws, and the
     * exception still reaches the caller.
     */
    public void UricopyFile(File source,String saveAs) throws IOException{
        File dst = new File(getFilesDir(), saveAs);
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end and 0 only for an empty buffer, so testing > 0 ends
                // the loop at the same point.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    private File saveBitMap(Context context, Bitmap drawB){
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Your Folder Name");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if(!isDirectoryCreated)
                Log.i("TAG", "Can't create directory to save the image");
            return null;
        }
        // Each image file is named by the current time in milliseconds.
        String filename = pictureFileDir.getPath() +File.separator+ System.currentTimeMillis()+".jpg";
        File pictureFile = new File(filename);
        try {
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            drawB.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
            Toast.makeText(this, "Save Image Successfully..", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
        }
        scanGallery( context,pictureFile.getAbsolutePath());
        return pictureFile;
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it; the callback toasts
     * when the scan finishes.
     */
    private void scanGallery( Context cntx , String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[] { path }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Toast.makeText(PdfActivity.this, "Save Image Successfully..", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Any completed purchase marks the session as purchased, which stops onDestroy from counting
     * "adclick".
     */
    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        session.setUserPurchased(true);

    }

    /**
     * After the purchase history is restored, only an owned "remove_ads" product marks the session
     * as purchased.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("TAG", "onPurchaseHistoryRestored: ");
        for (String sku : bp.listOwnedProducts())
         {
            if (sku.equals("remove_ads")) {
                session.setUserPurchased(true);
                Log.d("TAG", "Owned Managed Product: " + sku);

            }
        }
    }

    /**
     * Only logs the error code; the session state is left unchanged.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("TAG", "onBillingError: "+Integer.toString(errorCode));
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    public void savefileasFile(File currentfile){
    }

}
