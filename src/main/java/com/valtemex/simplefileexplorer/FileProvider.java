/*
 * Maps files to content URIs and serves them to other apps. On API 24 and up, toUri delegates to
 * the androidx FileProvider under a fixed authority. Below that, it registers the file in an
 * in-memory table under a random id and builds a URI of the form id/encoded-name. getFileFromUri
 * reverses that lookup, and delete, getType, openFile and query all resolve their URI through it,
 * so they find only files that toUri registered in this process.
 */
package com.valtemex.simplefileexplorer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.pelrerel.vr.GlobalApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class FileProvider extends ContentProvider
{
    /**
     * Record table keyed by the random id; it is null until onCreate runs, so toUri below API 24
     * depends on the provider being created first.
     */
    private static SparseArray fileRecords;

    public static Uri toUri(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return androidx.core.content.FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.pelrerel.vr.provider", file);
        } else {
            // register the file under a random unused id
            Random random = new Random();
            int id;
            // Redraws until the id is unused; nextInt can return a negative id, which parseInt in
            // getFileFromUri still reads, as in /-42/name.
            do {
                id = random.nextInt();
            } while (fileRecords.get(id) != null);
            FileNameRecord record = new FileNameRecord();
            record.encodedName = Uri.encode(file.getName());
            record.file = file;
            fileRecords.put(id, record);
            return Uri.parse("content://com.valtemex.simplefileexplorer.FileProvider/" + id + "/" + record.encodedName);
        }
    }

    public static String getMimeType(File file) {
        // Uses the text after the last dot, lower-cased, so Photo.JPG yields jpg; a name with no
        // dot, or an extension the map does not know, gets application/octet-stream.
        int index = file.getName().lastIndexOf('.');
        if (index >= 0) {
            String extension = file.getName().substring(index + 1).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null)
                return mime;
        }
        return "application/octet-stream";
    }

    public static File getFileFromUri(Uri uri) {
        // The encoded path /42/a%20b.txt splits into an empty element, 42 and a%20b.txt. The name
        // must match the record too, so the right id with another name returns null, and a
        // non-numeric id throws NumberFormatException.
        String[] idPart = uri.getEncodedPath().split("/");
        int id = Integer.parseInt(idPart[1]);
        FileNameRecord record = (FileNameRecord) fileRecords.get(id);
        if (record == null)
            return null;
        else if (record.encodedName.equals(idPart[2])) {
            return record.file;
        } else
            return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 when the file was removed and 0 otherwise; an unknown URI throws
        // NullPointerException instead.
        return Objects.requireNonNull(getFileFromUri(uri)).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return getMimeType(Objects.requireNonNull(getFileFromUri(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Registers the file at the given URI's path and returns its new content URI; the values
        // are not used.
        return toUri(new File(uri.getPath()));
    }

    @Override
    public boolean onCreate() {
        fileRecords = new SparseArray(1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String openMode) throws FileNotFoundException {
        File file = getFileFromUri(uri);
        if (file == null)
            throw new FileNotFoundException(uri.toString());
        openMode = openMode.toLowerCase();
        boolean read = openMode.contains("r");
        boolean write = openMode.contains("w");
        boolean truncate = openMode.contains("t");
        int mode;

        if (read && write) {
            // Both flags together give read-write access. A mode of wt gives write-only plus
            // truncate, and a mode with neither r nor w falls back to read-only.
            mode = ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_WRITE_ONLY;
        } else if (write) {
            mode = ParcelFileDescriptor.MODE_WRITE_ONLY;
        } else {
            mode = ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (truncate)
            mode |= ParcelFileDescriptor.MODE_TRUNCATE;

        return ParcelFileDescriptor.open(file, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // projection, selection, args and sort order are ignored
        File file = getFileFromUri(uri);
        if (file == null) {
            // Unknown URIs get an empty cursor with no columns rather than an exception.
            return new MatrixCursor(new String[]{}, 0);
        }
        // One row holding the name, the size in bytes, the absolute path and the last-modified
        // time in milliseconds, all as strings.
        String[] columns = {"_display_name", OpenableColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DATE_MODIFIED};
        String[] outputs = {file.getName(), String.valueOf(file.length()), file.getAbsolutePath(), String.valueOf(file.lastModified())};

        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(outputs);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    private static class FileNameRecord {
        File file;
        String encodedName;
    }
}
