/*
 * Sets up the test device's storage, with external storage, free space and a content provider
 * under the "media" authority that serves the PDFs of one folder. MediaStore queries list them and
 * picker URIs open them. files() returns the PDFs in name order, and that order fixes each
 * document's number, so adding a file that sorts earlier renumbers the ones after it.
 */
package com.melmetro.mypdfreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * The device's storage for runs under Robolectric: external storage with all-files access, room
 * on the data partition, and the PDFs of one folder served both as MediaStore files and as picked
 * documents, each at content://media/external/files/<its place in the folder, from 1>. A file
 * that isn't there is at 0, which has no row and can't be opened.
 */
public class Device {
    static File folder;

    static void setUp(File pdfFolder) {
        folder = pdfFolder;
        ShadowEnvironment.addExternalDir("sdcard");
        // Registers 1<<20 total, free and available blocks; at StatFs's 4096-byte blocks that is 4
        // GiB, room for any test file unless a test registers less.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(Storage.class, "media");
    }

    static File[] files() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".pdf"));
        // Sorting fixes each file's number; listFiles itself gives no order.
        Arrays.sort(files);
        return files;
    }

    static Uri uri(File file) {
        // indexOf gives -1 for a file not in the folder, so its uri ends in 0.
        return Uri.parse(MediaStore.Files.getContentUri("external") + "/" + (Arrays.asList(files()).indexOf(file) + 1));
    }

    public static class Storage extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "date_modified", "mime_type", "_display_name"});
            File[] files = files();
            // A numeric last segment asks for one document; any other ending, as in the collection
            // URI, lists every PDF.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            for (int i = 0; i < files.length; i++) {
                if (!one || Integer.parseInt(uri.getLastPathSegment()) == i + 1) {
                    String name = files[i].getName();
                    // date_modified is in seconds, as MediaStore gives it; FileModel multiplies it
                    // back by 1000.
                    cursor.addRow(new Object[]{i + 1, name.replace(".pdf", ""), files[i].lastModified() / 1000, "application/pdf", name});
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File[] files = files();
            int place = Integer.parseInt(uri.getLastPathSegment());
            // Place 0 or a number past the end throws, and tests then expect a toast beginning
            // with the exception's class name.
            if (place < 1 || place > files.length) {
                throw new FileNotFoundException("No document at " + uri);
            }
            return ParcelFileDescriptor.open(files[place - 1], ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: nothing is inserted, deleted or changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
