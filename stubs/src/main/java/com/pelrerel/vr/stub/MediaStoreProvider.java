// Stand-in for Android's media provider (authority "media", the MediaStore), which Robolectric does
// not have. It answers queries on MediaStore.Video.Media and MediaStore.Audio.Media (a trailing
// id selects one row) from the media files found under the external storage folder at the time of
// the query: _id, _data, date_modified (s), mime_type, title (file name without extension),
// duration (ms, from an MP4/M4A's mvhd box, else 0), album (folder name), album_id, size. The
// caller's projection, selection, arguments and sort order run as SQL over those rows. Without the
// read permission for the kind asked (READ_MEDIA_VIDEO / READ_MEDIA_AUDIO) no rows are returned.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.pelrerel.vr.stub;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO = {"mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts", "flv", "wmv"};
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "ogg", "oga", "wav", "flac", "opus", "amr"};

    /** Ids stay with their path, numbered in the order the files were first seen. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        boolean audio = segments.contains("audio");
        if (!audio && !segments.contains("video")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String permission = audio ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_MEDIA_VIDEO;
        boolean allowed = getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        ArrayList<File> files = new ArrayList<>();
        if (allowed) {
            // Storage is walked afresh on every query; the real MediaStore answers from its
            // database, which lists only the files its scanner has already indexed.
            collect(Environment.getExternalStorageDirectory(), audio ? AUDIO : VIDEO, files, true);
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(a.lastModified(), b.lastModified()) : a.compareTo(b));

        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER, mime_type TEXT,"
                    + " title TEXT, duration INTEGER, album TEXT, album_id INTEGER, size INTEGER)");
            for (File file : files) {
                String path = file.getAbsolutePath();
                Long id = ids.get(path);
                // Ids live only in this provider instance's map, so a new instance numbers the
                // files again from 1; the real provider keeps ids in its database.
                if (id == null) {
                    id = (long) ids.size() + 1;
                    ids.put(path, id);
                }
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String album = file.getParentFile().getName();
                ContentValues row = new ContentValues();
                row.put("_id", id);
                row.put("_data", path);
                row.put("date_modified", file.lastModified() / 1000);
                // The MIME type is built from the extension, so mp3 gives audio/mp3 and mkv gives
                // video/mkv, where the real provider reports audio/mpeg and video/x-matroska; only
                // m4a is mapped, to audio/mp4.
                row.put("mime_type", (audio ? "audio/" : "video/") + (extension.equals("m4a") ? "mp4" : extension));
                row.put("title", name.substring(0, name.lastIndexOf('.')));
                // Duration comes only from an mvhd box, so MP3, FLAC and other non-MP4 files get
                // 0, whereas the real provider fills in their length too.
                row.put("duration", mp4Duration(file));
                row.put("album", album);
                row.put("album_id", (long) album.hashCode() & 0xffffffffL);
                row.put("size", file.length());
                db.insert("files", null, row);
            }
            String where = selection;
            String[] whereArgs = selectionArgs;
            if (segments.size() > 3) {
                where = "_id = ?" + (where == null || where.isEmpty() ? "" : " AND (" + where + ")");
                ArrayList<String> args = new ArrayList<>();
                args.add(String.valueOf(Long.parseLong(segments.get(3))));
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                whereArgs = args.toArray(new String[0]);
            }
            try (Cursor rows = db.query("files", projection, where == null || where.isEmpty() ? null : where, whereArgs, null, null, sortOrder)) {
                MatrixCursor result = new MatrixCursor(rows.getColumnNames());
                while (rows.moveToNext()) {
                    Object[] values = new Object[rows.getColumnCount()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                    }
                    result.addRow(values);
                }
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }
        } finally {
            db.close();
        }
    }

    /** Hidden folders, folders holding a .nomedia file and the apps' own Android folder are skipped. */
    private static void collect(File dir, String[] extensions, List<File> out, boolean root) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".") || (root && name.equals("Android"))) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, extensions, out, false);
            } else if (name.lastIndexOf('.') > 0
                    && Arrays.asList(extensions).contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                out.add(child);
            }
        }
    }

    /** The length in ms that an MP4's moov/mvhd box gives, 0 for anything else. */
    private static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return boxDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long boxDuration(RandomAccessFile in, long from, long to) throws IOException {
        long at = from;
        while (at + 8 <= to) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < header) {
                return 0;
            }
            String name = new String(type, StandardCharsets.ISO_8859_1);
            if (name.equals("moov")) {
                return boxDuration(in, at + header, at + size);
            }
            if (name.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(version == 1 ? 19 : 11);
                long timescale = in.readInt() & 0xffffffffL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale > 0 ? length * 1000 / timescale : 0;
            }
            at += size;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The real MediaStore accepts insert, update and delete on these tables; this stub throws
        // for all three.
        throw new UnsupportedOperationException("media files are found on storage, not inserted");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("media files are found on storage, not deleted");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("media files are found on storage, not updated");
    }
}
