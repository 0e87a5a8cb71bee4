/*
 * Lists PDF documents under three tabs and hands the one the user picks to PdfActivity. The tabs
 * show a MediaStore scan, a recent list and a favorites list. The recent and favorite lists are
 * JSON in the default shared preferences, while the chosen tab and origin live in the "MyPref"
 * preferences and in the static tabclick and openFrom fields, which onCreate and onResume read to
 * restore the view. Storage access is checked before scanning: on Android R and later that means
 * all-files access granted through a settings screen, and earlier versions use the runtime read
 * and write permissions. A document can come from a tapped row, the system picker result or a data
 * URI in the launching intent; each path resets PdfActivity's static fields, passes URI, name and
 * origin as extras, then finishes this activity and starts the reader.
 */
package com.melmetro.mypdfreader;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the runtime prompt in checkPermission2; onRequestPermissionsResult only
     * matches STORAGE_PERMISSION_CODE, so results for this code are not examined there.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
/**
 * Shows a notice in onResume while storage access is missing and is cleared once access is
 * granted.
 */
TextView permissionText;
    ImageButton listmenu;
    private static final String TAG = "PERMISSION_TAG";
    /**
     * MergeFiles shows favorites, Merge shows recent documents and MergeFilesFiles shows the
     * scanned files; the active tab gets red text and the other two are set to white.
     */
    Button MergeFiles,Merge,MergeFilesFiles;
    /**
     * Holds the "rated" preference as a string, set to "false" when that key has never been saved.
     */
    static String rated = "false";
    /**
     * Links requestPermission and requestStoragePermission to onRequestPermissionsResult, which
     * handles only this code.
     */
    private static final int STORAGE_PERMISSION_CODE = 100;
    /**
     * Recent documents, newest first because getListData reverses the stored order; being static,
     * the value outlives this activity instance.
     */
    static List<Country> recentlist;
    /**
     * Scanned PDFs for the Files tab; filled once per instance while empty, then ordered by
     * bubblesort.
     */
    public List<Country> fileslist = new ArrayList<Country>();
    static List<Country> image_detailsFiles;
    static boolean alreadyshown;
    /**
     * Lets onActivityResult pick out the ACTION_OPEN_DOCUMENT result from other requests such as
     * the 2296 settings screen.
     */
    private static final int PDF_CHOOSE_REQUEST_CODE = 1;
    /**
     * URI string and name of the document being opened, sent as the "pth" and "name" extras.
     */
    String currentListUri,currentListNames,currentListUriFile,currentListNamesFile;
    /**
     * Favorites, read from the "fav" key of the default preferences.
     */
    static List<Country> favlist = new ArrayList<Country>();
    static ListView listView;
    static List<String> fileListUri = new ArrayList<>();
    static List<String> fileListName = new ArrayList<>();
    /**
     * First visible row, updated by the scroll listener.
     */
    int position = 0;
    int adclick = 0;
    static int originalPdfId;
    /**
     * Selected tab: "Files", "favorite", "recent" or "fileExplorer"; saved under "tabclick" in
     * MyPref and read back in onCreate.
     */
    static String tabclick = "Files";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Forces the light theme for the app regardless of the system night setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        MergeFiles = findViewById(R.id.MergeFiles);
        Merge = findViewById(R.id.Merge);
        listmenu = findViewById(R.id.list_item_btn);
        MergeFiles.setTextColor(Color.WHITE);
        MergeFilesFiles = findViewById(R.id.MergeFilesFiles);

listView = findViewById(R.id.listView);
        permissionText = findViewById(R.id.permissionText);
        try {
            // getPref returns null for a missing key, so a first run falls back to the Files tab,
            // as does any exception.
            tabclick = getPref("tabclick");
            if (tabclick == null){
                tabclick = "Files";
            }
        }
        catch (Exception e){
            tabclick = "Files";
        }
        session = new MySession(this);


         FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button opens the system document picker, but only after the storage check
        // in openGallery passes.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
openGallery();

            }
        });

// Records the first visible row while the list scrolls.
listView.setOnScrollListener(new AbsListView.OnScrollListener(){
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        position = firstVisibleItem;

    }

});

        MergeFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
// Favorites are read again on every tap so entries saved since the last read appear; a null result
// clears the list instead.
favlist = getListData("fav");
                if (favlist == null){
                    listView.setAdapter(null);
                }
                else {
                    listView.setAdapter(new CustomListAdapter(MainActivity.this, favlist));}

                MergeFiles.setTextColor(Color.RED);
                Merge.setTextColor(Color.WHITE);
                MergeFilesFiles.setTextColor(Color.WHITE);
                tabclick = "favorite";
                openFrom = "fav";
                // Saving both keys lets a later onCreate and onResume reopen this tab.
                savePref("openFrom",openFrom);
                savePref("tabclick","favorite");
            }
        });



        MergeFilesFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MergeFilesFiles.setTextColor(Color.RED);

                MergeFiles.setTextColor(Color.WHITE);

Merge.setTextColor(Color.WHITE);
                tabclick = "Files";
               // On R and later requestPermission only opens a settings screen, so this tap still
               // sees the value read before the request; the list is filled on a later tap or in
               // onResume after the user returns.
               Boolean checkpermission = checkPermission();
                if (!checkpermission){
                    requestPermission();
                }
                if(checkpermission){
                // The MediaStore scan runs only while fileslist is empty. Later taps reuse the list
                // held by this instance.
                if (fileslist.size() == 0) {


                    ArrayList<FileModel> pdfName = getExternalPDFFileList();


                    for (int i = 0; i < pdfName.size(); i++) {
                        // Each entry carries the scanned display name, modification date and
                        // content URI and is tagged "Files", which the item click later prefixes
                        // with "Read" for the origin extra.
                        Country country = new Country(String.valueOf(pdfName.get(i).displayName),"",pdfName.get(i).datemodified,false, "",1000000000,"Files",String.valueOf(pdfName.get(i).fileUri));
                        fileslist.add(country);
                    }
// Sorting before the adapter is built makes the rows appear newest first.
bubblesort();
                    listView.setAdapter(new CustomListAdapter(MainActivity.this, fileslist));

                    MergeFilesFiles.setTextColor(Color.RED);

                    MergeFiles.setTextColor(Color.WHITE);

                    Merge.setTextColor(Color.WHITE);
                    tabclick = "Files";

                }}
                // Runs even when the scan was skipped, so a repeat tap redisplays the cached list.
                if (fileslist == null){
                    listView.setAdapter(null);
                }
                else {
                    listView.setAdapter(new CustomListAdapter(MainActivity.this, fileslist));}

                openFrom = "Files";
                savePref("openFrom",openFrom);
                savePref("tabclick","Files");
            }
        });



        Merge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {



// When recentlist is null the list is cleared; otherwise the recent list is read again from
// preferences so the newest entry shows first.
if (recentlist == null){
    listView.setAdapter(null);
}
else {
    recentlist = getListData("recent");
                listView.setAdapter(new CustomListAdapter(MainActivity.this, recentlist));}

                openFrom = "recent";

                Merge.setTextColor(Color.RED);

                MergeFiles.setTextColor(Color.WHITE);

                MergeFilesFiles.setTextColor(Color.WHITE);
                savePref("openFrom",openFrom);
                tabclick = "recent";
                savePref("tabclick","recent");
            }
        });

        // Loaded before the listener is attached so the condition below sees the stored list;
        // fileslist starts as an empty list, so on a fresh instance the condition already holds.
        recentlist = getListData("recent");
        if ((recentlist != null) || (fileslist != null)) {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Clears the reader's static state so nothing from the last document carries
                    // over.
                    PdfActivity.fileToprint = null;
                    PdfActivity.currentpath = null;
                    PdfActivity.filename = null;
                    PdfActivity.path = null;
                    PdfActivity.openFrom = null;
                    PdfActivity.spword = null;
// The adapter is rebuilt from the source openFrom names before the row is read, so the item at
// this position comes from that list; "new" and "fileExplorer" count as recent here.
if (openFrom.contains("recent") || openFrom.contains("new") || openFrom.contains("fileExplorer")){
    recentlist = getListData("recent");
    listView.setAdapter(new CustomListAdapter(MainActivity.this, recentlist));
}
else if (openFrom.equals("Files")){
listView.setAdapter(new CustomListAdapter(MainActivity.this, fileslist));
                    }
else {
    favlist = getListData("fav");
listView.setAdapter(new CustomListAdapter(MainActivity.this, favlist));
                    }


                    // position is the listener's own argument, which hides the scroll field of the
                    // same name.
                    Country country = (Country) listView.getItemAtPosition(position);
                    // Page and night mode for the reader come from the tapped entry; the page is
                    // also sent below as the "currentpage" extra.
                    PdfActivity.pageNumber = country.getPage();
                    PdfActivity.fullScreen = "off";
                    PdfActivity.nightmode = country.getDarkMode();
                    currentListUri = country.getFlagName();

                    currentListNames = country.getCountryName();

                    String fav = country.getFavorite();
                    int currentpage = country.getPage();
                    String originalFavPdfId = String.valueOf(country.getPdfId());
                    // Kept in a static field so onResume can scroll back to this row with
                    // setSelection.
                    saveposition = position;

                    Intent send = new Intent(MainActivity.this, PdfActivity.class);
                    send.putExtra("pth", currentListUri);
                    send.putExtra("name", currentListNames);
                    send.putExtra("fav", fav);
                    // The origin extra is "Read" plus the entry's own openFrom, e.g. "ReadFiles"
                    // for a scanned entry.
                    send.putExtra("openFrom", "Read"+country.openFrom);
                    send.putExtra("originalFavPdfId",originalFavPdfId);
                    send.putExtra("currentpage", String.valueOf(currentpage));

                    // finish only schedules the teardown, so startActivity below still runs and
                    // the reader replaces this screen rather than sitting on top of it.
                    finish();

                    startActivity(send);






                }

            });


        }}

private void openGallery() {

    // When access is missing both things happen at once: the request starts and the toast is
    // shown.
    Boolean checkpermission = checkPermission();
if (!checkpermission){
requestPermission();
}
if(checkpermission){
            choosePdf();
        }
        else {
    Toast.makeText(getApplicationContext(), "Permission access is required to use this app", Toast.LENGTH_LONG).show();
        }
}

static int runpermission = 0;
    static int saveposition = 0;
    public void choosePdf() {

        // ACTION_OPEN_DOCUMENT returns a URI with read access, and the "application/pdf" type
        // limits the picker to PDFs.
        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            chooseFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooseFile.setType("application/pdf");
        startActivityForResult(chooseFile, PDF_CHOOSE_REQUEST_CODE);



    }
    /**
     * On R and later it returns true only with all-files access; otherwise it opens this app's
     * access screen, or the generic one if that intent throws, and returns false at once, so the
     * caller has to check again after the user returns. Earlier versions check read and write and
     * ask for both when either is missing.
     */
    private boolean checkPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                        startActivityForResult(intent, 2296);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 2296);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }

                return false;
            }
        } else {
            if (checkReadWritePermission()) {
                return true;
            } else {
                requestStoragePermission();
                return false;
            }
        }



}
    /**
     * Reads DISPLAY_NAME from the first row, or gives the URI's last path segment when the provider
     * has no such column. The cursor is closed before the exception is thrown, so an empty result
     * leaks nothing.
     */
    private String getFileName(Uri uri) throws IllegalArgumentException {
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
        if (returnCursor.getCount() <= 0) {
            returnCursor.close();
            throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
        }
        returnCursor.moveToFirst();
        int colIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        String fileName = colIndex < 0 ? uri.getLastPathSegment() : returnCursor.getString(colIndex);
        returnCursor.close();
        return fileName;
    }
    /**
     * Origin of the current view or document: "Files", "fav", "recent", "new" or "fileExplorer";
     * the item click chooses its source list from it.
     */
    static String openFrom = "Files";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; the 2296 settings-screen result reaches just
        // the super call.
        if (requestCode == PDF_CHOOSE_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                ArrayList<Uri> uriArray = new ArrayList<>();
                if (data != null) {
                    // With several picked items each one overwrites currentListUri and
                    // currentListNames, so the last item is the one opened.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();

                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            currentListUri = String.valueOf(uri);
                            currentListNames = getFileName(uri);
                            Log.d("filesUri [" + uri + "] : ", String.valueOf(uri));
                        }
                    } else {
                        Uri uri = data.getData();
                        Log.d("fileUri: ", String.valueOf(uri));
                        currentListUri = String.valueOf(uri);
                        currentListNames = getFileName(uri);
                    }
                }
            } catch (Exception e) {
            }


            // An exception above is swallowed, so the launch goes ahead with whatever
            // currentListUri already held.
            openFrom = "new";
            // Resets all of the reader's static fields, including the cached bytes and night mode,
            // so the new document starts with none of the previous one's state.
            PdfActivity.globalByte = null;
            PdfActivity.fileToprint = null;
            PdfActivity.currentpath = null;
            PdfActivity.filename = null;
            PdfActivity.path = null;
            PdfActivity.openFrom = null;
            PdfActivity.nightmode = false;
            PdfActivity.spword = null;



            AssetFileDescriptor assetFileDescriptor = null;
            // A document that can't be opened goes on with size 0, and the reader reports it.
            long filesize = 0;
            try {
                // The size comes from the provider's descriptor; a provider that doesn't know the
                // length reports AssetFileDescriptor.UNKNOWN_LENGTH, which is -1.
                assetFileDescriptor = this.getApplicationContext().getContentResolver().openAssetFileDescriptor(Uri.parse(currentListUri), "r");
                filesize = assetFileDescriptor.getLength();
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


                Intent send = new Intent(MainActivity.this, PdfActivity.class);
               send.putExtra("pth", currentListUri);
                send.putExtra("name", currentListNames);
                send.putExtra("openFrom", openFrom);
                send.putExtra("filesize", String.valueOf(filesize));
finish();

                startActivity(send);



        }
    }



    /**
     * Writes one string into the private "MyPref" file; apply saves in the background, so the call
     * returns before the value reaches disk.
     */
    public void savePref(String key, String value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    /**
     * Returns null for a key that was never saved, which callers turn into their defaults.
     */
    public String getPref(String key) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        return preferences.getString(key, null);
    }
    /**
     * Reads the JSON array stored under the given key in the default shared preferences, a
     * different file from MyPref, and turns it into a list of Country. Null comes back when
     * nothing parses to a list.
     */
    private List<Country> getListData(String recent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String json = prefs.getString(recent, "");

        Type type = new TypeToken<ArrayList<Country>>() {}.getType();
        List<Country> arrayList = new Gson().fromJson(json, type);


        if (arrayList != null) {


            // Reversing puts the last saved entry first: stored [A, B, C] is returned as [C, B,
            // A].
            Collections.reverse(arrayList);



        }




        return arrayList;
    }


    /**
     * On R and later it sends the user to this package's all-files access screen, or the generic
     * screen if that intent throws; the outcome is read later through checkPermission. Earlier
     * versions show the runtime prompt for write and read, in that order.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d(TAG, "requestPermission: try");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Log.e(TAG, "requestPermission: catch", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }







    }

    /**
     * Only reads state and starts nothing, unlike checkPermission2; on R and later just all-files
     * access counts, and earlier versions need both storage permissions.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int write  = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                // Indexes 0 and 1 follow the order of the requested array; since both must be
                // granted, a different order would change only which flag is which, not the
                // result.
                boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (write && read) {
                    Log.d(TAG, "onRequestPermissionsResult: External Storage permissions granted");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: External Storage permission denied");
                    Toast.makeText(MainActivity.this, "External Storage permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


static Bitmap[] Gobalbmp = null;
    @Override
    public void onResume() {
        super.onResume();


        Boolean checkpermission = checkPermission();
        // runpermission is static, so the prompt opens at most once while the process lives rather
        // than on every resume.
        if (!checkpermission && runpermission == 0){
            requestPermission();
            runpermission = 1;}


        // Parsing a missing or non-numeric value throws, and the empty catch swallows it.
        try {
            String rating = getPref("rating");
            Integer ratingstare = Integer.parseInt(rating);
            String ratingStore = getPref("ratingStop");
            Integer ratingStoreCount = Integer.parseInt(ratingStore);
        }
        catch (Exception e){}

        try {
            rated = getPref("rated");
            if (rated == null){
                rated = "false";
            }
        }
        catch (Exception e){}

// get files


MergeFilesFiles.setTextColor(Color.WHITE);

        if (!checkpermission) {
permissionText.setText("  Permission access is required");
                }
                else {
            permissionText.setText("");
        }
// The scan runs only with access, on the Files tab and with an empty list; in every other case the
// else branch restores the highlight and list for the saved tab.
if (checkpermission && tabclick.equals("Files") && fileslist.size() == 0){

    ArrayList<FileModel> pdfName = getExternalPDFFileList();

    try{
        // The first entry is resolved before the loop. If the scan is empty or that name can't be
        // read, the exception skips the loop and fileslist stays empty.
        getFileName(pdfName.get(0).fileUri);
        for (int i = 0; i <  pdfName.size(); i++) {

            Country country = new Country(String.valueOf(pdfName.get(i).displayName), "", pdfName.get(i).datemodified, false, "", 1000000000, "Files", String.valueOf(pdfName.get(i).fileUri));
            fileslist.add(country);
        }

    }
    catch (Exception e){}

bubblesort();
    listView.setAdapter(null);
    listView.setAdapter(new CustomListAdapter(MainActivity.this, fileslist));
    MergeFilesFiles.setTextColor(Color.RED);
    MergeFiles.setTextColor(Color.WHITE);
    Merge.setTextColor(Color.WHITE);
    tabclick = "Files";
    openFrom = "Files";

    if (fileslist == null){
        listView.setAdapter(null);
    }
    else {
        listView.setAdapter(new CustomListAdapter(MainActivity.this, fileslist));}

}
else{
// The Files tab keeps whatever adapter the list already has; only the highlight and origin are
// reset.
if (tabclick.equals("Files")){

    MergeFilesFiles.setTextColor(Color.RED);
    MergeFiles.setTextColor(Color.WHITE);
    Merge.setTextColor(Color.WHITE);
    openFrom = "Files";
}
    else if (tabclick.equals("recent") || (tabclick.equals("fileExplorer"))){

    if (recentlist == null){
        listView.setAdapter(null);
    }
    else {
        recentlist = getListData("recent");
        listView.setAdapter(new CustomListAdapter(MainActivity.this, recentlist));
    }

    openFrom = "recent";

    Merge.setTextColor(Color.RED);

    MergeFiles.setTextColor(Color.WHITE);
    MergeFilesFiles.setTextColor(Color.WHITE);
    savePref("openFrom",openFrom);
    tabclick = "recent";

}



    else if (tabclick.equals("favorite")){
// Favorites are read fresh here too; a null result clears the list.
favlist = getListData("fav");
    if (favlist == null){
listView.setAdapter(null);
    }
    else {
        listView.setAdapter(new CustomListAdapter(MainActivity.this, favlist));
    }

        MergeFiles.setTextColor(Color.RED);
        Merge.setTextColor(Color.WHITE);
        MergeFilesFiles.setTextColor(Color.WHITE);
        tabclick = "favorite";
        openFrom = "fav";
        savePref("openFrom","fav");
}}
// Scrolls back to the row tapped last, as stored in saveposition.
listView.setSelection(saveposition);

        // set pdf from outside
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Uri data = intent.getData();
        // When the launching intent carries a data URI, for example a PDF opened from another app,
        // the tabs are skipped and the reader starts at once with origin "fileExplorer".
        if (data != null) {
            tabclick = "fileExplorer";
            openFrom = "fileExplorer";
            PdfActivity.globalByte = null;
            PdfActivity.fileToprint = null;
            PdfActivity.currentpath = null;
            PdfActivity.filename = null;
            PdfActivity.path = null;
            PdfActivity.openFrom = null;
            PdfActivity.nightmode = false;
            PdfActivity.spword = null;

            String fileName;
            // The name is the provider's DISPLAY_NAME, or the URI's last path segment when that
            // column is absent.
            fileName = getFileName(data);
            long filesize = 0;
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                assetFileDescriptor = this.getApplicationContext().getContentResolver().openAssetFileDescriptor(data  , "r");
                filesize = assetFileDescriptor.getLength();
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent send = new Intent(MainActivity.this, PdfActivity.class);
            send.putExtra("pth", data.toString());
            send.putExtra("name", fileName);

            send.putExtra("openFrom", openFrom);
            send.putExtra("filesize", String.valueOf(filesize));
            finish();
            startActivity(send);

        }



// Runs after the tab handling and reloads favorites when the origin is "fav"; a null favlist
// clears the list instead.
if (openFrom.contains("fav")){
    if (favlist == null){
        listView.setAdapter(null);
    }
    else {favlist = getListData("fav");
    listView.setAdapter(new CustomListAdapter(MainActivity.this, favlist));

    MergeFiles.setTextColor(Color.RED);
    Merge.setTextColor(Color.WHITE);
        }
}
    }
    /**
     * Sorts fileslist newest first by comparing getDate values parsed as MM/dd/yyyy. Any exception
     * stops the sort and leaves fileslist in whatever order it had reached.
     */
    public void bubblesort() {


        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
            int n = fileslist.size();


            Date firstArrayElement = null;
            Date nextArrayElement = null;

            // Each pass i moves the oldest remaining entry to index n-1-i: with n = 3, pass 0
            // compares pairs 0-1 and 1-2, and pass 1 compares only 0-1.
            for (int i = 0; i < n - 1; i++) {
                for (int j = 0; j < n - i - 1; j++) {

                    try {
                        firstArrayElement = simpleDateFormat.parse(fileslist.get(j).getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        nextArrayElement = simpleDateFormat1.parse(fileslist.get(j + 1).getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //descending order is used.
                    if (nextArrayElement.after(firstArrayElement)) {
                        // Swapping when the later entry has the newer date gives newest first:
                        // 01/05/2020 followed by 03/01/2021 becomes 03/01/2021, 01/05/2020.
                        Country temp = fileslist.get(j);
                        fileslist.set(j, fileslist.get(j + 1));
                        fileslist.set(j + 1, temp);
                    }

                }
            }
        }
        catch (Exception e){}

    }
    /**
     * Queries the external MediaStore files collection for rows whose MIME type is the one
     * MimeTypeMap gives for "pdf", taking id, title and modification date. No sort order is
     * requested, so callers sort the result themselves.
     */
    private ArrayList<FileModel> getExternalPDFFileList() {

        Uri allFilesUri = MediaStore.Files.getContentUri("external");
        ContentResolver cr = this.getContentResolver();


        String[] filesInfo = new String[3];
        filesInfo[0] = MediaStore.Files.FileColumns._ID;
        filesInfo[1] = MediaStore.Files.FileColumns.TITLE;
        filesInfo[2] = MediaStore.Files.FileColumns.DATE_MODIFIED;


        String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String[] selectionArgs = new String[1];
        selectionArgs[0] = mimeType;
        Cursor cursor = cr.query(allFilesUri, filesInfo, selectionMimeType, selectionArgs, null);
        ArrayList<FileModel> allPdfFiles = new ArrayList<FileModel>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            final long id = cursor.getLong(cursor.getColumnIndex(filesInfo[0]));
            // Appending the row id to the collection URI gives a per-file content URI; id 42
            // yields the collection URI followed by "/42".
            Uri contentUri = Uri.parse(allFilesUri.toString()+"/"+id);
            final String name = cursor.getString(cursor.getColumnIndex(filesInfo[1]));
            // The modification date is kept as the string the cursor returns; bubblesort later
            // parses it.
            final String datemodified = cursor.getString(cursor.getColumnIndex(filesInfo[2]));
FileModel fileModel = new FileModel(name,contentUri,datemodified);
            allPdfFiles.add(fileModel);


        }
        cursor.close();
        return allPdfFiles;
    }


    @Override
    public void onBackPressed() {
        // Finishes this activity rather than running the default back handling.
        finish();
    }

    /**
     * Returns paths and display names as pairs in one flat list, most recently added first: two
     * files give [path1, name1, path2, name2].
     */
    protected ArrayList<String> getPdfList() {
        ArrayList<String> list = new ArrayList<>();
        String[] fileInfo = {
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String[] selectionArgs = new String[]{mimeType};


        Uri collection;
        // VOLUME_EXTERNAL exists from Q on, and the literal "external" covers earlier versions;
        // both name the external volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Files.getContentUri("external");
        }
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getContentResolver().query(collection, fileInfo, selectionMimeType , selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED+" DESC");) {


            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {

                final int dataCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                final int displayNameCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);

                do {

                    list.add(cursor.getString(dataCol));
                    list.add(cursor.getString(displayNameCol));
                } while (cursor.moveToNext());
            }
        }
        return list;
    }



    private MySession session ;

    /**
     * Pre-R check used by checkPermission2; both read and write must be granted.
     */
    private boolean checkReadWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean showads = false;

    /**
     * Same prompt as the pre-R branch of requestPermission, with read listed first; the answer
     * arrives in onRequestPermissionsResult under STORAGE_PERMISSION_CODE.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }
}
