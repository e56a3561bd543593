/*
 * Scans the device media store for video or audio files on a background task and groups the rows
 * by parent folder path. It hands the folder map to a Callback before generating missing
 * thumbnails, reporting progress and completion along the way. The static sorting helpers order
 * MakePictureChoiceData lists by a mode read from MainActivity.loadSortType(), by count or by
 * date. Several of them strip marker rows of types 777, 775 and 779, then append a footer of type
 * 779 and, under rules that differ per method, a header of type 777. buildFolderList turns the
 * folder map into one summary row per folder, and reorderWithNotify reorders a list that backs a
 * RecyclerView adapter while sending it matching change notifications. The static helpers are
 * synchronized on the class, so at most one of them runs at a time.
 */
package com.pelrerel.vr.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.ui.MainActivity;
import com.pelrerel.vr.ui.fragment.VideoFolderListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.functions.Function0;

import mun.common.manager.LogManager;

public class VideoFolderList {
    /**
     * Orders rows by the mode read from MainActivity.loadSortType() on every comparison: AZ
     * ascending and ZA descending on the name with its first letter uppercased, DT newest date
     * first, DB oldest date first, with the id breaking date ties in the same direction. Any other
     * mode returns 0, and since Collections.sort is stable the list then keeps its order.
     */
    private static java.util.Comparator typeSortComparator = new java.util.Comparator<MakePictureChoiceData>() {

        @Override
        public int compare(MakePictureChoiceData lhs, MakePictureChoiceData rhs) {
            if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_AZ) {
                // initials outside A-Z are shifted so they sort after the letters
                char l = Character.toUpperCase(lhs.getName().charAt(0));
                // Outside A-Z, 90 is added: '1' (49) becomes 139, after 'Z' (90). An empty
                // getName() throws at charAt(0).
                if (l < 65 || l > 90) {
                    l = (char) (l + 90);
                }
                char r = Character.toUpperCase(rhs.getName().charAt(0));
                if (r < 65 || r > 90) {
                    r = (char) (r + 90);
                }
                // Only the first character is uppercased, so the rest compares case-sensitively:
                // "aB" and "Ab" become "AB" and "Ab", and since 'B' (66) is below 'b' (98), "aB"
                // sorts first.
                String ls = l + lhs.getName().substring(1);
                String rs = r + rhs.getName().substring(1);
                return ls.compareTo(rs);
            } else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_ZA) {
                char l = Character.toUpperCase(lhs.getName().charAt(0));
                if (l < 65 || l > 90) {
                    l = (char) (l + 90);
                }
                char r = Character.toUpperCase(rhs.getName().charAt(0));
                if (r < 65 || r > 90) {
                    r = (char) (r + 90);
                }
                String ls = l + lhs.getName().substring(1);
                String rs = r + rhs.getName().substring(1);
                // Same keys as AZ with the operands swapped, so the whole order is reversed and
                // non-letter initials come before letters.
                return rs.compareTo(ls);
            } else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_DT) {
                // Returning 1 when lhs is older puts newer dates first, e.g. dates 5000 and 9000
                // sort as 9000, 5000.
                if (lhs.getDate() < rhs.getDate()) {
                    return 1;
                }
                if (lhs.getDate() > rhs.getDate()) {
                    return -1;
                }
                if (lhs.getId() < rhs.getId()) {
                    return 1;
                }
                if (lhs.getId() > rhs.getId()) {
                    return -1;
                }
                return 0;
            } else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_DB) {
                // Ascending counterpart of DT: older dates come first and, on equal dates, lower
                // ids come first.
                if (lhs.getDate() < rhs.getDate()) {
                    return -1;
                }
                if (lhs.getDate() > rhs.getDate()) {
                    return 1;
                }
                if (lhs.getId() < rhs.getId()) {
                    return -1;
                }
                if (lhs.getId() > rhs.getId()) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
    };
    /**
     * Puts rows with more items first, e.g. counts 3, 7, 5 become 7, 5, 3; equal counts fall back
     * to newer date first, and rows equal on both compare as 0.
     */
    private static java.util.Comparator countSortComparator = new java.util.Comparator<MakePictureChoiceData>() {

        @Override
        public int compare(MakePictureChoiceData lhs, MakePictureChoiceData rhs) {
            if (lhs.getCount() < rhs.getCount()) {
                return 1;
            }
            if (lhs.getCount() > rhs.getCount()) {
                return -1;
            }
            if (lhs.getDate() < rhs.getDate()) {
                return 1;
            }
            if (lhs.getDate() > rhs.getDate()) {
                return -1;
            }
            return 0;
        }
    };
    /**
     * Orders rows newest date first; rows with equal dates compare as 0 and keep their relative
     * order under the stable sort.
     */
    private static java.util.Comparator dateSortComparator = new java.util.Comparator<MakePictureChoiceData>() {

        @Override
        public int compare(MakePictureChoiceData lhs, MakePictureChoiceData rhs) {
            if (lhs.getDate() < rhs.getDate()) {
                return 1;
            }
            if (lhs.getDate() > rhs.getDate()) {
                return -1;
            }
            if (lhs.getDate() < rhs.getDate()) {
                return 1;
            }
            if (lhs.getDate() > rhs.getDate()) {
                return -1;
            }
            return 0;
        }
    };


    /**
     * Receives the folder map keyed by absolute parent folder path, each value holding that
     * folder's rows after sortItems has run on them.
     */
    public interface Callback {
        void onFoldersLoaded(HashMap map);
    }

    /**
     * Called on the main thread with current as the zero-based index of the row just processed and
     * total as the number of rows.
     */
    public interface ProgressCallback {
        void onProgress(int current, int total);
    }

    /**
     * Runs the media query in doInBackground, delivers folderMap in onPostExecute, then loads
     * thumbnails in a separate background job. The same row objects sit both in folderMap and in
     * the returned list, so thumbnail paths set later are visible through both.
     */
    private static class FileGetAsyncTask extends AsyncTask<Void, Integer, ArrayList<MakePictureChoiceData>> {
        private Callback callback;
        private ProgressCallback progressCallback;
        private Context context;
        /**
         * Invoked on the main thread once every row has been through loadThumbnail; it is not
         * invoked when the query yields no rows.
         */
        private Function0 completion;
        private Cursor cursor;

        // 3 = video, 2 = audio
        private int mediaType;
        HashMap<String, ArrayList<MakePictureChoiceData>> folderMap = new HashMap<>();

        public FileGetAsyncTask(Context ctx, int mediatype, Callback callback, Function0 completionCallback, ProgressCallback progressCallback) {
            context = ctx;
            this.callback = callback;
            this.mediaType = mediatype;
            this.completion = completionCallback;
            this.progressCallback = progressCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MakePictureChoiceData> doInBackground(Void... params) {
            ArrayList<MakePictureChoiceData> videos = new ArrayList();
            try {
                // Any mediaType other than MEDIA_TYPE_VIDEO queries the audio collection.
                Uri uri = mediaType == MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // The last column is ALBUM for video and ALBUM_ID for audio; the audio album id is
                // read back by column name further down.
                String[] projection = {
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.MIME_TYPE,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.TITLE,
                        (mediaType == MEDIA_TYPE_VIDEO ?
                                MediaStore.Video.VideoColumns.ALBUM :
                                MediaStore.Audio.AudioColumns.ALBUM_ID)};
                String mSelectionClause = null;
                String[] mSelectionArgs = null;
                // Highest media-store ids come first, so each folder list starts in that order
                // until sortItems reorders it.
                String sortOrder = MediaStore.Video.Media._ID + " DESC ";
                cursor = context.getContentResolver().query(
                        uri,
                        projection,
                        mSelectionClause,
                        mSelectionArgs,
                        sortOrder);

                // An exception from the query or from these lookups jumps to the outer catch, and
                // the task then returns whatever list was built so far, possibly empty.
                int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int dateColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                int titleColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                if (cursor != null) {
                    // Each row has its own try, so one bad row is logged and skipped without
                    // stopping the scan.
                    while (cursor.moveToNext()) {
                        try {
                            int id = cursor.getInt(idColumn);
                            String data = cursor.getString(dataColumn);
                            String title = cursor.getString(titleColumn);
                            long duration = cursor.getLong(durationColumn);
                            // DATE_MODIFIED is in seconds and is scaled to milliseconds, e.g. 5
                            // becomes 5000.
                            Long date = Long.valueOf(cursor.getLong(dateColumn)) * 1000L;
                            // A path with no parent makes getParentFile() return null; the
                            // resulting exception is caught by the row's outer try and the row is
                            // skipped.
                            String parentFolderString = new File(data).getParentFile().getAbsolutePath();
                            try {
                                LogManager.log("VIDEOw", id + " /// " + date + " /// " + data);
                                // Creates the folder list the first time a path is seen; later
                                // rows from the same folder append to it.
                                if (folderMap.get(parentFolderString) == null)
                                    folderMap.put(parentFolderString, new ArrayList());
                                ArrayList<MakePictureChoiceData> folder = folderMap.get(parentFolderString);
                                MakePictureChoiceData video = new MakePictureChoiceData();
                                video.setId(id);
                                video.setData(data);
                                video.setType(mediaType);
                                video.setDate(date);
                                video.setDuration(duration);
                                // A null or empty title falls back to the file name taken from the
                                // path.
                                if (!TextUtils.isEmpty(title)) {
                                    video.setName(title);
                                } else {
                                    try {
                                        video.setName(new java.io.File(data).getName());
                                    } catch (Exception ex) {
                                        // If the file name cannot be taken, the whole path becomes
                                        // the name.
                                        video.setName(data);
                                    }
                                }
                                try {
                                    // Restores the saved playback position from the first seek
                                    // record for this path; a failed lookup leaves the seek unset.
                                    ArrayList<MakePictureChoiceData> seeks = DBManager.getInstance(context).getSeeks(video.getData());
                                    if (seeks != null && seeks.size() > 0)
                                        video.setSeek(seeks.get(0).getSeek());
                                } catch (Exception ex) {
                                }
                                try {
                                    if (mediaType == MEDIA_TYPE_AUDIO)
                                        video.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                                } catch (Exception ex) {
                                }
                                try {
                                    // Reuses a thumbnail cached earlier in the app's external
                                    // files directory, named after the hash code of the media
                                    // path; loadThumbnail writes to the same name.
                                    File thumb_file_path = new File(context.getExternalFilesDir(null), String.valueOf(video.getData().hashCode()) + ".jpg");
                                    if (thumb_file_path.exists()) video.setThumbnail(thumb_file_path.getAbsolutePath());
                                } catch (Exception e) {
                                }
                                // The row is added to its folder and to the flat list only if
                                // every step above ran without an exception escaping.
                                folder.add(video);
                                videos.add(video);
                            } catch (Exception ex) {
                                LogManager.log("VIDEOw", ex.toString());
                            }


                        } catch (Exception ex) {
                            LogManager.log("VIDEOw", ex.toString());
                        }
                    }
                    cursor.close();
                }
                // Sorts each folder using the sort mode current at this moment.
                for (String folderName : folderMap.keySet()) {
                    ArrayList<MakePictureChoiceData> folderChildren = folderMap.get(folderName);
                    sortItems(folderChildren);
                }
            } catch (Exception e) {

            }
            return videos;
        }

        @Override
        protected void onPostExecute(final ArrayList<MakePictureChoiceData> videos) {
            super.onPostExecute(videos);
            // The folder map is delivered before thumbnails are generated, so rows without a
            // cached file reach the callback with no thumbnail set.
            if (callback != null) {
                callback.onFoldersLoaded(folderMap);
            }
            if (videos.size() > 0) {
                // Thumbnails are built off the main thread, one row at a time, with progress and
                // completion posted back to the main thread; with 3 rows the calls are
                // onProgress(0, 3), onProgress(1, 3), onProgress(2, 3) and then completion.
                // progressCallback and completion must both be non-null whenever the query yields
                // rows.
                GlobalApplication.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        int totalSize = videos.size();
                        int lastIndex = 0;
                        for (final MakePictureChoiceData video : videos) {
                            loadThumbnail(video);
                            // Copied into a final local because the posted Runnable may run after
                            // lastIndex has moved on.
                            final int position = lastIndex;
                            GlobalApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressCallback.onProgress(position, totalSize);
                                }
                            });
                            lastIndex++;
                        }
                        GlobalApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                completion.invoke();
                            }
                        });
                    }
                });
            }
        }

        /**
         * Sets v's thumbnail path from, in turn, the cached JPEG, the file's embedded picture
         * written to that cache path, or for video a frame thumbnail saved as JPEG there. Every
         * failure is swallowed, so v may end up with no thumbnail.
         */
        public void loadThumbnail(MakePictureChoiceData v) {
            MediaMetadataRetriever mmr = null;
            try {
                File thumb_file_path = new File(context.getExternalFilesDir(null), String.valueOf(v.getData().hashCode()) + ".jpg");
                if (thumb_file_path.exists()) {
                    v.setThumbnail(thumb_file_path.getAbsolutePath());
                    return;
                }
                byte[] rawArt = null;
                Uri uri = Uri.parse(v.getData());
                if (!thumb_file_path.exists()) {
                    mmr = new MediaMetadataRetriever();
                    // Reads embedded artwork through the data path parsed as a Uri.
                    mmr.setDataSource(context, uri);
                    rawArt = mmr.getEmbeddedPicture();
                    if (rawArt != null) {
                        // writeBytesToFile may return a different file or null; the thumbnail is
                        // set only when the returned file exists, otherwise control falls through
                        // to the frame thumbnail.
                        thumb_file_path = VideoFolderListFragment.writeBytesToFile(rawArt, thumb_file_path);
                        if (thumb_file_path != null && thumb_file_path.exists()) {
                            v.setThumbnail(thumb_file_path.getAbsolutePath());
                            mmr.release();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Releases the retriever on every path except the early success return, which has
            // already released it.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
            try {
                if (mediaType == MEDIA_TYPE_VIDEO) {
                    Bitmap thumb = null;
                    try {
                        File thumb_file_path = new File(context.getExternalFilesDir(null), String.valueOf(v.getData().hashCode()) + ".jpg");
                        try {
                            if (thumb_file_path.exists()) {
                                v.setThumbnail(thumb_file_path.getAbsolutePath());
                            } else {
                                // From Android Q the File and Size overload is tried first with a
                                // 320x240 target; if it fails or returns null, the older
                                // path-based MINI_KIND call is used.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                    try {
                                        thumb = ThumbnailUtils.createVideoThumbnail(new File(v.getData()), new android.util.Size(320, 240), null);
                                    } catch (Exception ex) {
                                    }
                                }
                                if (thumb == null) {
                                    try {
                                        thumb = ThumbnailUtils.createVideoThumbnail(v.getData(), MediaStore.Video.Thumbnails.MINI_KIND);
                                    } catch (Exception ex) {
                                    }
                                }
                                if (thumb != null) {
                                    String path = thumb_file_path.getAbsolutePath();
                                    // The thumbnail path is set only when the JPEG save reports
                                    // success.
                                    if (VLCVideoUtils.saveBitmapAsJpeg(thumb, path)) {
                                        v.setThumbnail(path);
                                    }
                                }
                            }

                        } catch (Exception ignored) {

                        }
                    } catch (Exception ignored) {
                    }
                    // The bitmap is recycled whether or not the save succeeded, since only the
                    // file path is kept.
                    if (thumb != null) {
                        try {
                            thumb.recycle();
                        } catch (Exception ignored) {
                        }
                    }
                } else if (mediaType == MEDIA_TYPE_AUDIO) {
                    // Audio rows get no generated thumbnail here; the album id set during the scan
                    // is only read.
                    try {
                        v.getAlbumId();

                    } catch (Exception ignored) {

                    }
                }
            } catch (Throwable throwable) {
            }

        }
    }


    ;

    /**
     * Starts a new scan for the given media type; each call builds a new task because an AsyncTask
     * instance can run only once, and execute() is meant to be called from the main thread.
     */
    public static void loadFolders(Context context, int mediaType, Callback callback, Function0 completion, ProgressCallback progressCallback) {
        FileGetAsyncTask task = new FileGetAsyncTask(context, mediaType, callback, completion, progressCallback);
        task.execute();
    }

    /**
     * Same as loadFolders with the media type fixed to video.
     */
    public static void loadVideos(Context context, Callback callback, Function0 completion, ProgressCallback progressCallback) {
        FileGetAsyncTask task = new FileGetAsyncTask(context, MEDIA_TYPE_VIDEO, callback, completion, progressCallback);
        task.execute();
    }

    /**
     * Builds one folder row per non-empty folder: it copies the fields of the folder's first child
     * after sorting, names the row "<folder name> (<count>)" and attaches the children. Only the
     * map is copied and the lists are shared, so the caller's folder lists are sorted in place.
     * Folder rows come in HashMap iteration order and are not sorted here.
     */
    public static synchronized ArrayList buildFolderList(HashMap<String, ArrayList<MakePictureChoiceData>> folders) {
        HashMap<String, ArrayList<MakePictureChoiceData>> folderMapData = new HashMap();
        folderMapData.putAll(folders);
        ArrayList<MakePictureChoiceData> result = new ArrayList<MakePictureChoiceData>();
        int i = 0;
        for (String folderName : folderMapData.keySet()) {

            String cleanFolderName = folderName;
            try {
                // Keeps only the last path segment, e.g. a key of /storage/Movies becomes Movies.
                cleanFolderName = new File(folderName).getName();
            } catch (Exception ex) {
            }
            ArrayList<MakePictureChoiceData> folderChildren = folderMapData.get(folderName);
            long folderSize = folderMapData.get(folderName).size();
            // Empty folders get no row and do not count toward the header position.
            if (folderSize <= 0) continue;
            sortItems(folderChildren);
            MakePictureChoiceData first = folderChildren.get(0);
            MakePictureChoiceData f = new MakePictureChoiceData();
            f.fillFromMap(first.toMap());
            f.setName(cleanFolderName + " (" + folderSize + ")");
            f.setFolder(true);
            f.setChildren(folderChildren);
            result.add(f);
            // A single header row of type 777 is inserted right after the first folder row, so
            // with folders A (2) and B (3) the result is A (2), header, B (3).
            if (i == 0) {
                MakePictureChoiceData headerData = new MakePictureChoiceData();
                headerData.setType(777);
                headerData.setName("1");
                headerData.setId(-1);
                headerData.setDate(-1L);
                result.add(headerData);
                i++;
            } else {
                i++;
            }
        }
        return result;
    }


    /**
     * Sorts in place with typeSortComparator, so the order follows the sort mode current at the
     * time of the call.
     */
    public static synchronized void sortItems(ArrayList folderChildren) {
        java.util.Collections.sort(folderChildren, typeSortComparator);
    }

    // Marker rows (types 777, 775 and 779) are stripped before sorting; header 777 and footer 779 are re-added
    public static synchronized void reorderWithMarkers(ArrayList arrayData) {
        // Marker rows are collected first and removed afterwards, since removing inside the
        // for-each would throw ConcurrentModificationException.
        ArrayList<MakePictureChoiceData> removing = new ArrayList<MakePictureChoiceData>();
        for (MakePictureChoiceData data : (ArrayList<MakePictureChoiceData>) arrayData) {
            if (data.getType() == 777 || data.getType() == 775 || data.getType() == 779)
                removing.add(data);
        }
        for (MakePictureChoiceData data : removing) {
            arrayData.remove(data);
        }
        // The result is an optional header, then the sorted rows, then a footer; any 775 row
        // removed here is not restored.
        java.util.Collections.sort(arrayData, typeSortComparator);

        // A header is added only when MainActivity.nativeAdEnabled is positive; the footer is always
        // appended.
        if (MainActivity.nativeAdEnabled > 0) {
            MakePictureChoiceData headerData = new MakePictureChoiceData();
            headerData.setType(777);
            headerData.setName("1");
            headerData.setId(-1);
            headerData.setDate(-1L);
            arrayData.add(0, headerData);
        }
        MakePictureChoiceData footerData = new MakePictureChoiceData();
        footerData.setType(779);
        footerData.setName("1");
        footerData.setId(-1);
        footerData.setDate(-1L);
        arrayData.add(footerData);
    }

    /**
     * Locks the class, then the adapter, then the list. Marker rows are sorted together with
     * ordinary rows, and their positions are recorded in that sorted order before removal, so the
     * notifications match the list the adapter was told about.
     */
    public static synchronized void reorderWithNotify(RecyclerView.Adapter adapter, ArrayList arrayData) {
        if (adapter == null) return;
        synchronized (adapter) {
            synchronized (arrayData) {
                java.util.Collections.sort(arrayData, typeSortComparator);
                // Covers every position, markers included, before any row is removed.
                adapter.notifyItemRangeChanged(0, arrayData.size());
                ArrayList<HashMap> removings = new ArrayList<HashMap>();
                int c = 0;
                for (MakePictureChoiceData data : (ArrayList<MakePictureChoiceData>) arrayData) {
                    if (data.getType() == 777 || data.getType() == 775 || data.getType() == 779) {
                        HashMap meta = new HashMap();
                        meta.put("d", data);
                        meta.put("c", c);
                        removings.add(meta);
                    }
                    c++;
                }
                int removed = 0;
                // With markers recorded at positions 0 and 5, the calls are notifyItemRemoved(0)
                // and then notifyItemRemoved(4).
                for (HashMap data : removings) {
                    arrayData.remove(data.get("d"));
                    // positions were recorded before removal, so shift by the rows already removed
                    adapter.notifyItemRemoved(Integer.parseInt("" + data.get("c")) - removed);
                    removed++;
                }

                if (MainActivity.nativeAdEnabled > 0) {
                    MakePictureChoiceData headerData = new MakePictureChoiceData();
                    headerData.setType(777);
                    headerData.setName("1");
                    headerData.setId(-1);
                    headerData.setDate(-1L);
                    arrayData.add(0, headerData);
                    adapter.notifyItemInserted(0);
                }

                MakePictureChoiceData footerData = new MakePictureChoiceData();
                footerData.setType(779);
                footerData.setName("1");
                footerData.setId(-1);
                footerData.setDate(-1L);
                arrayData.add(footerData);
                // The footer's position is the last index after insertion, e.g. a size of 8 gives
                // 7.
                adapter.notifyItemInserted(arrayData.size() - 1);
            }
        }
    }

    /**
     * Sorts by item count, most first. Unlike reorderWithMarkers, the header is re-added whenever
     * any marker row was present, regardless of nativeAdEnabled, so a list carrying only a footer
     * gains a header.
     */
    public static synchronized void reorderByCount(ArrayList arrayData) {
        ArrayList<MakePictureChoiceData> removing = new ArrayList<MakePictureChoiceData>();
        for (MakePictureChoiceData data : (ArrayList<MakePictureChoiceData>) arrayData) {
            if (data.getType() == 777 || data.getType() == 775 || data.getType() == 779)
                removing.add(data);
        }
        for (MakePictureChoiceData data : removing) {
            arrayData.remove(data);
        }
        java.util.Collections.sort(arrayData, countSortComparator);
        if (removing.size() > 0) {
            MakePictureChoiceData headerData = new MakePictureChoiceData();
            headerData.setType(777);
            headerData.setName("1");
            headerData.setId(-1);
            headerData.setDate(-1L);
            arrayData.add(0, headerData);
        }
        MakePictureChoiceData footerData = new MakePictureChoiceData();
        footerData.setType(779);
        footerData.setName("1");
        footerData.setId(-1);
        footerData.setDate(-1L);
        arrayData.add(footerData);
    }

    /**
     * Same marker handling as reorderByCount, with rows ordered newest date first.
     */
    public static synchronized void reorderByDate(ArrayList arrayData) {
        ArrayList<MakePictureChoiceData> removing = new ArrayList<MakePictureChoiceData>();
        for (MakePictureChoiceData data : (ArrayList<MakePictureChoiceData>) arrayData) {
            if (data.getType() == 777 || data.getType() == 775 || data.getType() == 779)
                removing.add(data);
        }
        for (MakePictureChoiceData data : removing) {
            arrayData.remove(data);
        }
        java.util.Collections.sort(arrayData, dateSortComparator);
        if (removing.size() > 0) {
            MakePictureChoiceData headerData = new MakePictureChoiceData();
            headerData.setType(777);
            headerData.setName("1");
            headerData.setId(-1);
            headerData.setDate(-1L);
            arrayData.add(0, headerData);
        }
        MakePictureChoiceData footerData = new MakePictureChoiceData();
        footerData.setType(779);
        footerData.setName("1");
        footerData.setId(-1);
        footerData.setDate(-1L);
        arrayData.add(footerData);
    }
}
