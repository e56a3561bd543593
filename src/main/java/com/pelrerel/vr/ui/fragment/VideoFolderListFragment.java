/*
 * Lists the device's video or audio files from MediaStore, or their folders, in a grid with
 * pull-to-refresh, and fills in durations and thumbnails in the background. A load runs loadSafely
 * and then loadFiles. That either hands off to VideoFolderList for a folder listing, or starts a
 * FileGetAsyncTask that queries MediaStore, builds one row per file, appends the rows to the
 * shared items list and then makes thumbnails. When that task ends it starts a second background
 * task that fetches VLC thumbnails for the rows it just loaded. The main thread and these worker
 * threads share the items list, guarded by locking on it, and adapter redraws are posted to the
 * main-thread handler.
 */
package com.pelrerel.vr.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrerel.vr.R;
import com.pelrerel.vr.common.PermissionOk;
import com.pelrerel.vr.common.VLCVideoUtils;
import com.pelrerel.vr.common.VideoFolderList;
import com.pelrerel.vr.customview.AutoFitGridRecyclerView;
import com.pelrerel.vr.customview.EndlessRecyclerOnScrollListener;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.ui.MainActivity;
import com.pelrerel.vr.ui.adapter.FeedListReAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import kotlin.jvm.functions.Function0;

import mun.common.manager.LogManager;

/**
 * The view is inflated once and kept in rootView, so the adapter, listeners and items outlive the
 * fragment's view being torn down and shown again.
 */
public class VideoFolderListFragment extends Fragment implements View.OnClickListener {

    final int requestCode = 111;
    final int pageSize = 20;
    /**
     * Set at the end of the first onCreateView. Once true, later onCreateView calls return the
     * retained rootView without rebuilding views, adapter or listeners.
     */
    boolean viewCreated = false;

    View rootView;

    private AutoFitGridRecyclerView recyclerView;
    private FeedListReAdapter adapter;
    /**
     * Holds MakePictureChoiceData rows, both media files and marker rows of type 775, 777 or 779.
     * The list object is also the lock the background tasks and refreshAdapter synchronize on, so
     * it must not be swapped for another list while tasks run.
     */
    private ArrayList items = new ArrayList<>();
    private EndlessRecyclerOnScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    Activity activity;
    /**
     * True from loadFiles or onPreExecute until FileGetAsyncTask.onPostExecute. While it is true,
     * loadFiles returns at once and a pull-to-refresh stops its spinner instead of reloading. The
     * folder-scan branch never sets it.
     */
    private boolean loading = false;
    /**
     * Upper bound for the MediaStore query, which takes only rows whose _id is below it. A refresh
     * resets it, and each pass stores the id of the cursor's last row when that row is kept, so a
     * load without refresh continues below the rows already listed.
     */
    private long lastId;
    private String title = "local";
    /**
     * Empty means every file. Otherwise the query and the depth check in doInBackground keep only
     * files directly inside this folder.
     */
    private String folderPath = "";
    private RecyclerView.LayoutManager layoutManager;
    private boolean autoLoad = false;
    /**
     * Picks the branch in loadFiles: true lists folders through VideoFolderList, false lists files
     * through FileGetAsyncTask.
     */
    private boolean useFolderScan = false;

    /**
     * Video by default, audio after setAudioMode. It selects the content URI, the projection's
     * last column, the type given to each row, and whether generateThumbnail renders a video
     * frame.
     */
    private int mediaType = MEDIA_TYPE_VIDEO;

    /** 파일 로딩용 AsyncTask */
    private FileGetAsyncTask loadTask;

    /**
     * Copies srcList's rows while holding srcList's own lock, so a producer that also locks
     * srcList cannot change it mid-copy. A null items is replaced with a new list first.
     */
    public void addItems(ArrayList srcList) {
        if (items == null) {
            items = new ArrayList();
        }
        synchronized (srcList) {
            items.addAll(srcList);
        }
    }

    /**
     * Shows the permission notice when PermissionOk reports the write-storage permission as
     * missing and hides it otherwise. It never starts a load, and it needs emptyView, so it only
     * works once onCreateView has run.
     */
    public void updateEmptyView() {
        boolean ok = PermissionOk.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1112);
        if (!ok) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public ArrayList getItemList() {
        return items;
    }

    /**
     * 775, 777, 779 타입 항목을 제외한 항목 수를 반환한다.
     */
    public int countVisibleItems() {
        if (items == null) return 0;
        // Counts over a snapshot taken under the lock, so the loop does not race with background
        // appends. For example, ten items of which one is the 777 marker give 9.
        ArrayList list = new ArrayList<>();
        synchronized (items) {
            list.addAll(items);
        }
        int headerSize = 0;
        for (Object di : list) {
            MakePictureChoiceData d = (MakePictureChoiceData) di;
            if (d.getType() == 777 || d.getType() == 775 || d.getType() == 779)
                headerSize++;
        }
        return list.size() - headerSize;
    }

    public String getTitle() {
        return title;
    }

    public String getFilterPath() {
        return folderPath;
    }

    private View emptyView;
    /**
     * A pull reloads from scratch unless a load is running. In that case the spinner is stopped at
     * once and the running load carries on.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogManager.log("vrapp", "---------- onRefresh:");
            if (!loading)
                loadSafely(true);
            else
                refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!viewCreated) {
            if (rootView == null)
                rootView = inflater.inflate(R.layout.p, container, false);

            activity = getActivity();

            emptyView = rootView.findViewById(R.id.p0);
            // The permission button asks for access according to the API level. Android 13 and up
            // request the media-read permissions at runtime, 11 and 12 open the app's settings
            // screen, and older versions go through PermissionOk for write-storage.
            rootView.findViewById(R.id.p).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        // Android 13+
                        ActivityCompat.requestPermissions(requireActivity(),
                                new String[]{
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.READ_MEDIA_AUDIO
                                },
                                1112);
                    } else if (Build.VERSION.SDK_INT >= 30) {
                        // Android 11~12
                        PermissionOk.goToAppSettings(getActivity(), 1112);

                    } else {
                        // Only this branch reloads by itself, once permission is granted. After
                        // the other two, a reload needs onPermissionsChanged or a pull, because
                        // onRequestPermissionsResult and onActivityResult only log.
                        PermissionOk.checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1112, new PermissionOk.permissionCallback() {
                            @Override
                            public void onRequestNeeded(Runnable onRequest) {
                                onRequest.run();
                            }

                            @Override
                            public void onGranted() {
                                loadSafely(true);
                            }
                        });
                    }
                }
            });


            refreshLayout = rootView.findViewById(R.id.E1);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.a));
            refreshLayout.setOnRefreshListener(mOnRefreshListener);

            recyclerView = rootView.findViewById(R.id.y0);


            layoutManager = recyclerView.getAutoFitLayoutManager();
            // Scroll paging is not wired, since onLoadMore only logs. The onScrolled override
            // shows the main activity's play-all control when the list moves back up and hides it
            // when the list moves further down.
            scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                int lastPosition = 0;

                @Override
                public void onLoadMore(int current_page) {
                    LogManager.log("vrappx", "onLoadMore :" + current_page);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Adapter position of the first laid-out child. If it drops since the last
                    // call, say from 5 to 3, play-all is shown; if it rises, say from 3 to 5, it
                    // is hidden; an unchanged position leaves it alone.
                    int position = VideoFolderListFragment.this.recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    // An empty list has no first position: it neither shows nor hides.
                    if (position == RecyclerView.NO_POSITION) return;
                    // Exceptions from the activity call are dropped so scrolling never fails, and
                    // lastPosition is still updated afterwards.
                    try {

                        if (lastPosition > position) {
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).setPlayAllVisible(true);
                        } else if (lastPosition < position) {
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).setPlayAllVisible(false);
                        }

                    } catch (Exception e) {
                    }
                    lastPosition = position;
                    LogManager.log("vrapp", "position +== " + position);

                }
            };
            recyclerView.addOnScrollListener(scrollListener);

            // The adapter is handed the items list object, so changes to items are followed by a
            // notify on the main thread. Title is passed only here, so a later setFilter does not
            // reach the adapter's title.
            adapter = new FeedListReAdapter(activity, title, items, layoutManager, recyclerView);
            recyclerView.setAdapter(adapter);

            adapter.setCallback(new FeedListReAdapter.Callback() {
                @Override
                public void onItemClick(int position) {
                    try {
                        selectedPosition = position;

                    } catch (Exception e) {
                    }

                }
            });

            // With autoLoad set before the view exists, the first load starts here. Otherwise only
            // the permission notice is updated, and the list waits for a pull or
            // onPermissionsChanged.
            if (autoLoad)
                loadSafely(true);
            else
                updateEmptyView();

            viewCreated = true;
        }

        return rootView;
    }

    private int selectedPosition;

    /**
     * Must be called before a load. It switches the query to audio files, tags new rows with the
     * audio type and skips the video frame step in generateThumbnail.
     */
    public void setAudioMode() {
        mediaType = MEDIA_TYPE_AUDIO;
    }

    /**
     * Reports false before the view exists, when refreshLayout is still null.
     */
    public boolean isRefreshing() {
        if (refreshLayout != null) {
            return refreshLayout.isRefreshing();
        }
        return false;
    }

    /**
     * folderPath takes effect on the next load. Title takes effect only when set before
     * onCreateView hands it to the adapter.
     */
    public void setFilter(String title, String folderPath) {
        this.title = title;
        this.folderPath = folderPath;
    }

    /**
     * Reorders the rows and notifies the adapter through VideoFolderList while holding the items
     * lock, so a background append cannot interleave with the reorder.
     */
    public synchronized void refreshAdapter() {
        synchronized (items) {
            if (items != null) VideoFolderList.reorderWithNotify(adapter, items);
        }
    }

    public void setUseFolderScan(boolean use) {
        this.useFolderScan = use;
    }

    /**
     * Read only in onCreateView, so setting it after the view was created has no effect.
     */
    public void setAutoLoad(boolean on) {
        this.autoLoad = on;
    }

    /**
     * Public entry for reloading once permissions change. It asks for a refresh load, which clears
     * the list and queries again, subject to the same checks as any other load.
     */
    public void onPermissionsChanged() {
        LogManager.log("vrapp", "onPermissionsChange");
        loadSafely(true);
    }

    /**
     * 날짜 내림차순 정렬.
     */
    public Comparator comparator = new Comparator<MakePictureChoiceData>() {
        @Override
        public int compare(MakePictureChoiceData d1, MakePictureChoiceData d2) {
            if (d1.getDate() < d2.getDate())
                return 1;
            else if (d1.getDate() > d2.getDate())
                return -1;
            else
                return 0;
        }
    };

    /** 예외 삼킴 래퍼 */
    private synchronized void loadSafely(boolean refresh) {
        try {
            loadFiles(refresh);
        } catch (Exception e) {
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that built the fragment.
     * The background tasks post adapter updates through it so they run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Checks run in order. A running file load blocks a second one, then a missing permission
     * shows the notice and stops the spinner, and only after that is the folder or file branch
     * chosen.
     */
    private synchronized void loadFiles(boolean refresh) {
        if (loading) return;

        if (!PermissionOk.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1112)) {
            emptyView.setVisibility(View.VISIBLE);
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (useFolderScan) {
            // The folder branch finishes through callbacks. onFoldersLoaded replaces every item
            // with the folder rows, stops the spinner, updates the folder tab and redraws. The
            // second callback only redraws while the fragment is attached, and progress reports
            // are ignored.
            VideoFolderList.loadFolders(
                    activity,
                    mediaType,
                    new VideoFolderList.Callback() {
                        @Override
                        public void onFoldersLoaded(HashMap folders) {
                            ArrayList list = VideoFolderList.buildFolderList(folders);
                            if (items != null) {
                                synchronized (items) {
                                    items.clear();
                                    items.addAll(list);
                                }
                            }
                            if (refreshLayout != null) refreshLayout.setRefreshing(false);
                            try {
                                if (getActivity() instanceof MainActivity)
                                    ((MainActivity) getActivity()).updateFolderTab(folderPath);
                            } catch (Exception e) {
                            }
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    },
                    new Function0() {
                        @Override
                        public Object invoke() {
                            if (isAdded() && adapter != null) adapter.notifyDataSetChanged();
                            return null;
                        }
                    },
                    new VideoFolderList.ProgressCallback() {
                        @Override
                        public void onProgress(int scanned, int total) {
                        }
                    });
            // Returns without touching loading, so the flag does not keep folder scans from
            // overlapping.
            return;
        }

        loading = true;
        if (loadTask == null) {
            loadTask = new FileGetAsyncTask(getActivity(), refresh);
        } else {
            // 이전 태스크를 취소하고 새로 생성
            try {
                // An AsyncTask object can run only once, so each load needs a fresh task. The
                // previous reference is cancelled with interruption before it is replaced.
                loadTask.cancel(true);
            } catch (Exception ignored) {
            }
            loadTask = new FileGetAsyncTask(getActivity(), refresh);
        }
        // Runs on the shared thread pool rather than the default serial executor, so this task
        // does not queue behind other AsyncTasks such as the thumbnail task.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * Main Load Data
     */

    public class FileGetAsyncTask extends AsyncTask<Void, Integer, ArrayList<MakePictureChoiceData>> {
        private Context context;
        /**
         * Opened by onPreExecute on the main thread, then read and closed by doInBackground. It is
         * null when the query failed; doInBackground then logs the error and loads nothing.
         */
        private Cursor cursor;
        /**
         * True clears items and resets lastId in onPreExecute. False appends the next rows below
         * lastId.
         */
        private boolean refresh;

        public FileGetAsyncTask(Context context, boolean refresh) {
            this.context = context;
            this.refresh = refresh;
        }

        /**
         * Runs after the main load. A second background task walks a snapshot of items, skips
         * markers and folders, and fetches a VLC thumbnail for each row whose path is among the
         * rows this load returned. With 40 rows already listed and 20 new ones, only the 20 are
         * processed. Nothing runs for a null or empty result.
         */
        private void refreshThumbnails(ArrayList<MakePictureChoiceData> resultList) {
            if (resultList != null && resultList.size() > 0) {
                AsyncTask<Void, Integer, Void> thumbnailTask = new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            ArrayList itemsList = new ArrayList();
                            synchronized (items) {
                                itemsList.addAll(items);
                            }
                            for (Object item : itemsList) {

                                MakePictureChoiceData itemData = (MakePictureChoiceData) item;

                                try {
                                    if (itemData.getType() == 777 || itemData.getType() == 775 || itemData.getType() == 779)
                                        continue;

                                    if (itemData.isFolder()) {
                                        continue;
                                    }

                                    boolean found = false;

                                    // Linear search by path: each listed row is compared with
                                    // every returned row, so the work grows with the product of
                                    // the two sizes.
                                    for (Object mcData : resultList) {
                                        MakePictureChoiceData data = (MakePictureChoiceData) mcData;

                                        if (itemData.getData().equals(data.getData())) {
                                            found = true;
                                            break;
                                        }

                                    }
                                    if (found) {
                                        fetchVlcThumbnail(itemData);

                                    }
                                } catch (Exception e) {
                                }
                            }
                            // The redraw is posted to the main thread once every thumbnail has
                            // been fetched. onPostExecute then redraws again and updates the
                            // folder tab.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            try {
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);

                        if (adapter != null) {
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        }

                        try {
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).updateFolderTab(folderPath);
                        } catch (Exception e) {
                        }
                    }
                };

                thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected ArrayList<MakePictureChoiceData> doInBackground(Void... voids) {

            HashMap<String, String> sourceMap = new HashMap<String, String>();
            ArrayList<MakePictureChoiceData> mcDataList = new ArrayList<>();
            try {
                int idColumn = cursor.getColumnIndex("_id");
                int dataColumn = cursor.getColumnIndex("_data");
                int dateColumn = cursor.getColumnIndex("date_modified");
                int durationColumn = cursor.getColumnIndex("duration");
                int titleColumn = cursor.getColumnIndex("title");

                int countOfFiles = cursor.getCount();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                for (int i = 0; i < countOfFiles; i++) {

                    // A cursor closed meanwhile leaves the remaining iterations doing nothing.
                    if (!cursor.isClosed()) {

                        cursor.moveToPosition(i);

                        int id = cursor.getInt(idColumn);
                        String fileData = cursor.getString(dataColumn);
                        String fileName = cursor.getString(titleColumn);


                        // MediaStore's date_modified is in seconds and is scaled to milliseconds,
                        // so 1,500 becomes 1,500,000.
                        long fileDate = cursor.getLong(dateColumn) * 1000;
                        long fileDuration = cursor.getLong(durationColumn);

                        try {
                            if (!TextUtils.isEmpty(folderPath)) {
                                boolean noTrailingSlash = !folderPath.endsWith("/");
                                // Keeps only files directly inside folderPath and drops files in
                                // its subfolders, since the LIKE filter in the query matches the
                                // text anywhere in the path. For example, "/s/Movies" splits into
                                // 3 parts and "/s/Movies/a.mp4" into 4, so it is kept;
                                // "/s/Movies/x/a.mp4" has 5 parts and is skipped. "/s/Movies/"
                                // keeps its trailing empty part, 4, and needs no extra one.
                                if (fileData.split("/").length != folderPath.split("/", -1).length + (noTrailingSlash ? 1 : 0)) {
                                    continue;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Rows without a path are skipped.
                        if (!TextUtils.isEmpty(fileData)) {

                            // Only the cursor's final row updates lastId, and only when it passes
                            // the depth check and has a path. Rows arrive in descending _id order,
                            // so this is the smallest id in the pass.
                            if (countOfFiles - 1 == i)
                                lastId = id;

                            switch (mediaType) {
                                case MEDIA_TYPE_AUDIO:
                                case MEDIA_TYPE_VIDEO:
                                    MakePictureChoiceData mcData = new MakePictureChoiceData();

                                    mcData.setId(id);
                                    mcData.setData(fileData);
                                    // The row type equals the media type (2 or 3). This keeps media rows
                                    // apart from the 775, 777 and 779 marker types.
                                    mcData.setType(mediaType);
                                    mcData.setDate(fileDate);
                                    mcData.setDuration(fileDuration);

                                    try {

                                        // The name falls back from the MediaStore title to the
                                        // last part of the path, and to the whole path if building
                                        // that name throws.
                                        if (!TextUtils.isEmpty(fileName)) {
                                            mcData.setName(fileName);
                                        } else {
                                            File f = new File(fileData);
                                            mcData.setName(f.getName());
                                        }
                                    } catch (Exception e) {
                                        mcData.setName(fileData);
                                    }
                                    try {
                                        // Values stored earlier through DBManager win over
                                        // MediaStore's. A positive stored seek position is
                                        // restored, and a positive stored duration replaces the
                                        // MediaStore duration. Only the first stored row is used,
                                        // and failures here are ignored.
                                        ArrayList<MakePictureChoiceData> list = DBManager.getInstance(getActivity()).getSeeks(mcData.getData());
                                        if (list != null && list.size() > 0 && list.get(0).getSeek() > 0) {
                                            mcData.setSeek(list.get(0).getSeek());
                                        }

                                        if (list != null && list.size() > 0 && list.get(0).getDuration() > 0) {
                                            mcData.setDuration(list.get(0).getDuration());
                                        }
                                    } catch (Exception e) {
                                    }
                                    // A stored rotation other than -1 is applied. This lookup has
                                    // no inner try, so an exception from it reaches the outer
                                    // catch, which logs it and stops reading the remaining rows.
                                    ArrayList<MakePictureChoiceData> list2 = DBManager.getInstance(getActivity()).getRotations(mcData.getData());
                                    if (list2 != null && list2.size() > 0 && list2.get(0).getRotation() != -1) {
                                        LogManager.log("vrappx", "rrrrrrrr :" + list2.get(0).getRotation());
                                        mcData.setRotation(list2.get(0).getRotation());
                                    }
                                    mcDataList.add(mcData);

                                // Cases 2 and 3 fall through to here. Any other media type adds no item.
                                default:
                                    break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                LogManager.log("vrappx", "doInBackground :" + e);
            } finally {
                // The rows are read: the cursor opened in onPreExecute is done with.
                if (cursor != null) cursor.close();
            }

            // This pass's rows are arranged by reorderWithMarkers and appended under the lock on
            // the worker thread. The adapter is not notified here; the runnable posted below does
            // that on the main thread.
            if (items != null) {
                VideoFolderList.reorderWithMarkers(mcDataList);
                synchronized (items) {
                    items.addAll(mcDataList);
                }
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 목록이 3개보다 많으면 3번 위치에 777 타입 항목 삽입
                            MakePictureChoiceData marker = new MakePictureChoiceData();
                            // The marker has id -1 and date -1, and countVisibleItems and the
                            // thumbnail loops skip it. With six rows it goes to index 3, making
                            // seven. With three rows none is added. Each pass posts one, so a pass
                            // without refresh can add another.
                            marker.setType(777);
                            marker.setName("1");
                            marker.setId(-1);
                            marker.setDate(-1);

                            synchronized (items) {
                                if (items.size() > 3) {
                                    items.add(3, marker);
                                }
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            try {
                // Thumbnail work walks a snapshot, so rows added or removed meanwhile are not
                // seen. It covers every media row in items, including rows from earlier passes,
                // and skips markers and folder rows.
                ArrayList tempList = new ArrayList();
                synchronized (items) {
                    tempList.addAll(items);
                }
                for (Object item : tempList) {
                    MakePictureChoiceData video = (MakePictureChoiceData) item;
                    try {
                        if (video.getType() == 777 || video.getType() == 775 || video.getType() == 779)
                            continue;
                        if (video.isFolder()) {
                            continue;
                        }
                        try {
                            if (sourceMap.get(video.getData()) != null) {
                                continue;
                            }
                        } catch (Exception e) {
                        }
                        generateThumbnail(video);
                    } catch (Exception e) {
                        LogManager.log("vrappx", "doInBackground2 :" + e);
                    }
                }

                // Redraws on the main thread once this pass's durations and thumbnails are filled
                // in.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                try {
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                LogManager.log("vrappx", "doInBackground3 :" + e);
            }

            return mcDataList;
        }

        @Override
        protected void onPostExecute(ArrayList<MakePictureChoiceData> resultList) {
            // Runs on the main thread. It clears loading so the next load can start, stops the
            // spinner, and only then starts the VLC thumbnail task.
            loading = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            LogManager.log("vrapp", "remove????? onPostExecute " + countVisibleItems());

            refreshThumbnails(resultList);
        }

        /**
         * Three steps for one row, each skipping work already done. A missing duration is read
         * with MediaMetadataRetriever and stored through DBManager.addSeek. An embedded picture is
         * written to the cache file when that file is missing. For video only, a frame is rendered
         * when the duration is known and the cache file is still missing. Each step swallows its
         * own errors.
         */
        public boolean generateThumbnail(MakePictureChoiceData data) {
            MediaMetadataRetriever retriever = null;
            try {
                Uri videoUri = Uri.parse(data.getData());

                // 1. 시간 조회
                if (data.getDuration() <= 0) {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getActivity(), videoUri);
                    try {
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long time = Long.parseLong(duration);
                        if (time > 0) {
                            data.setDuration(time);
                            DBManager.getInstance(getActivity()).addSeek(data.getData(), data.getDuration(), data.getSeek());
                        }
                    } catch (Exception e) {
                    }

                }

                // 2. 썸네일 조회
                File outputFile = null;
                try {
                    // The cache file sits in the app's external files directory and is named after
                    // the decimal hash of the path, so a negative hash gives a name starting with
                    // a minus sign. Step 3 and fetchVlcThumbnail build the same name.
                    outputFile = new File(activity.getExternalFilesDir(null), String.valueOf(data.getData().hashCode()) + ".jpg");

                    // 이미 존재하면 생략
                    if (!outputFile.exists()) {

                        // Reuses the retriever from step 1 when that step ran.
                        if (retriever == null) {
                            retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(getActivity(), videoUri);
                        }
                        byte[] thumbnailData = retriever.getEmbeddedPicture();
                        if (thumbnailData != null) {
                            File savedFile = writeBytesToFile(thumbnailData, outputFile);
                            if (savedFile != null && savedFile.exists()) {
                                data.setThumbnail(savedFile.getAbsolutePath());
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The retriever is released only when it was created. An exception thrown before
                // this point releases it in the catch below.
                if (retriever != null)
                    retriever.release();
            } catch (Exception e) {
                try {
                    if (retriever != null) retriever.release();
                } catch (Exception ignored) {
                }
            }

            // 3. 동영상 썸네일 생성
            try {
                File outputFile = new File(activity.getExternalFilesDir(null), String.valueOf(data.getData().hashCode()) + ".jpg");
                if (mediaType == MEDIA_TYPE_VIDEO) {
                    Bitmap thumb = null;
                    try {

                        if (data.getDuration() > 0 && !outputFile.exists()) {
                            // On Android 10 and up the content resolver is asked for a 320 by 240
                            // thumbnail first. ThumbnailUtils is the fallback when that fails and
                            // the only way on older versions. A frame that is made is saved as a
                            // JPEG.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    thumb = VideoFolderListFragment.this.requireActivity().getContentResolver().loadThumbnail(
                                            Uri.parse(data.getData()),
                                            new Size(320, 240),
                                            null
                                    );
                                } catch (Exception ignored) {
                                }
                            }
                            if (thumb == null) {
                                try {
                                    thumb = ThumbnailUtils.createVideoThumbnail(data.getData(), MediaStore.Images.Thumbnails.MINI_KIND);
                                } catch (Exception ignored) {
                                }
                            }
                            if (thumb != null) {
                                String out = outputFile.getAbsolutePath();
                                if (saveBitmap(thumb, out)) {
                                    data.setThumbnail(out);
                                }
                            }
                        }

                        // Leaves early when no frame was made; the finally block still runs.
                        if (thumb == null)
                            return false;

                    } catch (Exception e) {
                        LogManager.log("vrapp", "createVideoThumbnail : " + e.toString());
                    } finally {
                        // The bitmap is recycled once saved, freeing its pixels. The row keeps the
                        // file path, not the bitmap.
                        if (thumb != null) {
                            try {
                                thumb.recycle();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (mediaType == MEDIA_TYPE_AUDIO) {
                    data.getName();
                }
            } catch (Throwable e) {
            }


            return false;
        }

        /**
         * Returns true only when the cached file is reused. After regeneration, or on any
         * exception, it returns false. A positive duration is stored together with the row's
         * current seek through DBManager.addSeek.
         */
        public boolean fetchVlcThumbnail(MakePictureChoiceData data) {
            try {
                File outputFile = new File(activity.getExternalFilesDir(null), String.valueOf(data.getData().hashCode()) + ".jpg");
                // The cached file is reused only when the duration is also known. Otherwise VLCVideoUtils
                // regenerates the thumbnail, which can fill in the duration, and that duration is
                // then stored.
                if (outputFile.exists() && data.getDuration() > 0) {
                    data.setThumbnail(outputFile.getAbsolutePath());
                    return true;
                }
                VLCVideoUtils.saveVideoThumbnail(getActivity(), data, outputFile);
                if (data.getDuration() > 0) {
                    DBManager.getInstance(getActivity()).addSeek(data.getData(), data.getDuration(), data.getSeek());
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Writes the bitmap as a quality-100 JPEG to path and returns true once the stream is
         * closed. A missing directory or a write error is logged and gives false.
         */
        public boolean saveBitmap(Bitmap bitmap, String path) {

            boolean result = false;
            try {
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                result = true;
            } catch (FileNotFoundException e) {
                LogManager.log("FileNotFoundException", e.getMessage());
            } catch (IOException e) {
                LogManager.log("IOException", e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = true;
            if (refreshLayout != null) refreshLayout.setRefreshing(true);
            try {
                if (refresh) {
                    synchronized (items) {
                        items.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // The current time in seconds is the starting bound, so the first query
                        // takes every row whose _id lies below it.
                        lastId = System.currentTimeMillis() / 1000;
                        if (scrollListener != null) {
                            scrollListener.reset();
                        }
                    }
                }
                // Uses the Video column names for both media types. The last column is the album
                // for video and the album id for audio.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        mediaType == MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.ALBUM : MediaStore.Audio.Media.ALBUM_ID
                };
                String selection = "";
                String[] selectionArgs = null;
                if (!TextUtils.isEmpty(folderPath)) {
                    // With folderPath "/s/Movies", the selection becomes "_data like ? and _id <
                    // N" with the argument "%/s/Movies/%".
                    selection += MediaStore.Video.Media.DATA + " like ? and ";
                    // The folder text is bound as an argument, not concatenated, so quotes in a
                    // path do not break the SQL. The folder is bound with its separator, so a
                    // sibling folder whose name starts the same does not match; the % wildcards
                    // still let subfolders through, which is why doInBackground checks the depth
                    // afterwards.
                    selectionArgs = new String[]{"%" + folderPath + (folderPath.endsWith("/") ? "" : "/") + "%"};
                }
                // lastId is appended as a plain number. The "_id DESC" order below returns the
                // highest ids first.
                selection += MediaStore.Video.Media._ID + " < " + lastId;
                Uri contentUri = mediaType == MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                // A failed query is only logged and leaves cursor null.
                cursor = activity.getContentResolver().query(contentUri, projection, selection, selectionArgs, "_id DESC");

            } catch (Exception e) {
                LogManager.log("vrappx", "onPreExecute :" + e);
            }
        }
    }


    /**
     * Returns outputFile after writing and flushing the bytes, or null for null bytes or an IO
     * error. The try-with-resources closes the stream on both paths.
     */
    public static File writeBytesToFile(byte[] bytes, File outputFile) {
        if (bytes == null) return null;

        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(bytes);
            fos.flush();
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a spinner left running by an unfinished load. Background tasks are not cancelled
        // here and can still post updates.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs; no reload starts from here.
        if (requestCode == 1112) {
            LogManager.log("vrapp", "onActivityResult : MY_PERMISSIONS_REQUESTS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so thumbnails and durations filled in by background work while
        // the fragment was hidden show up.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 권한요청 결과
        if (requestCode == 1112) {
            LogManager.log("vrapp", "onRequestPermissionsResult : MY_PERMISSIONS_REQUESTS");
        }
    }

}
