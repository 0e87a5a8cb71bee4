package com.melmetro.mypdfreader;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One MediaStore row of the Files tab. MediaStore gives DATE_MODIFIED in seconds since 1970; it is
 * kept as MM/dd/yyyy, the form that MainActivity.bubblesort parses and the list shows.
 */
public class FileModel {
    String displayName;
    Uri fileUri;
    String datemodified;

    public FileModel(String displayName, Uri fileUri, String datemodified) {
        this.displayName = displayName;
        this.fileUri = fileUri;
        this.datemodified = new SimpleDateFormat("MM/dd/yyyy").format(new Date(Long.parseLong(datemodified) * 1000));
    }
}
