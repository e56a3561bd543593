/*
 * Shows one category of video rows in a swipe-to-refresh grid, filled either from the Firebase
 * database or from the history and favourites tables in DBManager. refresh picks the source from
 * category. The server categories go through loadVideos, which sends a single-value query, arms a
 * five-second timeout and hands the snapshot to FirebaseAsyncTask, which parses, filters and sorts
 * it off the main thread. History and Favorite read DBManager in an AsyncTask and replace the list
 * wholesale. videoList is the very list the adapter shows, so each change to it is followed on the
 * main thread by notifyDataSetChanged and updateEmptyState, while the loading flag keeps swipes
 * and scroll paging from starting a second server load.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;
import com.pelrerel.vr.common.VideoFolderList;
import com.pelrerel.vr.customview.AutoFitGridRecyclerView;
import com.pelrerel.vr.customview.EndlessRecyclerOnScrollListener;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.data.parser.Parser;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.dialog.CustomAlertDialog;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.HttpListActivity;
import com.pelrerel.vr.ui.MainActivity;
import com.pelrerel.vr.ui.adapter.HttpFeedListReAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mun.common.manager.LogManager;

/**
 * Callers set the category and local mode before the view is first created, because onCreateView
 * runs the first refresh; without that the fragment loads the "server" category in local mode.
 */
public class VideoListFragment extends Fragment implements View.OnClickListener {

    /**
     * Captured in onCreateView and used by the background loaders for getContentResolver; it is
     * null until then.
     */
    Activity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoFitGridRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private HttpFeedListReAdapter adapter;
    private EndlessRecyclerOnScrollListener scrollListener;
    private View emptyView;
    final int requestCode = 111;
    /**
     * Upper bound on rows per Firebase query through limitToLast; the first server page can hold
     * one more row when the marker row is added.
     */
    final int pageSize = 100;

    /**
     * Set once onCreateView has built everything, so a recreated view reuses the same widgets,
     * adapter and list instead of reloading.
     */
    boolean viewCreated = false;
    /**
     * Chooses between the local and web tables for history and Favorite; only local rows get
     * MediaStore metadata filled in.
     */
    boolean localMode = true;

    /**
     * Handed to the adapter by reference and never replaced, only cleared and refilled, so the
     * adapter always reads the current rows.
     */
    private ArrayList videoList = new ArrayList<>();

    /**
     * Compared against the exact strings "server", "server_new", "history" and "Favorite"; any
     * other value makes refresh just stop the spinner.
     */
    private String category = "server";
    /**
     * True only while a server load is in flight: loadVideos sets it, and it is cleared by
     * FirebaseAsyncTask.onPostExecute, onCancelled or the timeout.
     */
    private boolean loading = false;

    /**
     * Paging cursor: -1 while a first load is under way, then the date of the last non-marker row
     * of the sorted page, which bounds the next server_new query.
     */
    private long lastTimestamp;
    // Made for each server load by scheduleTimeout; the other categories need none.
    private Timer timer;

    /**
     * Built with the fragment and used to carry the timeout work from the Timer thread back to
     * this thread, where views may be touched.
     */
    private Handler handler = new Handler();

    public VideoListFragment() {
    }

    /**
     * Builds the Firebase query, marks the load as running, registers a one-shot listener and arms
     * the timeout; the listener ends either in FirebaseAsyncTask or in onCancelled.
     */
    private void loadVideos(boolean firstLoad) {
        Query query = null;

        if (firstLoad) {
            query = FirebaseInstance.getDatabaseReference().child(category).child(MainActivity.language).orderByChild("count").limitToLast(pageSize);
        } else {
            query = FirebaseInstance.getDatabaseReference().child(category).child(MainActivity.language).orderByChild("count").endAt(lastTimestamp).limitToLast(pageSize);
        }

        // server_new replaces the query above: it reads the "server" node ordered by date and
        // takes the newest pageSize rows at or before lastTimestamp, which on a first load is set
        // to the current time.
        if (category.equals("server_new")) {
            if (firstLoad) {
                lastTimestamp = System.currentTimeMillis();
            }
            query = FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).orderByChild("date").endAt(lastTimestamp).limitToLast(pageSize);
        }

        if (query != null) {
            if (firstLoad) {
                // The query has already captured its end value, so overwriting the cursor here
                // does not change it; FirebaseAsyncTask sets the real cursor once the page is
                // parsed.
                this.lastTimestamp = -1;
                if (scrollListener != null) {
                    scrollListener.reset();
                }
            }

            loading = true;
            swipeRefreshLayout.setRefreshing(true);

        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing only when the answer arrives keeps the old rows on screen while the
                // first page is loading.
                if (firstLoad) {
                    videoList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Cancelling here keeps the timeout from removing the listener and clearing
                // loading while the page is still being parsed; loading stays true until
                // FirebaseAsyncTask finishes.
                if (timer != null) {
                    timer.cancel();
                }
                FirebaseAsyncTask asyncTask = new FirebaseAsyncTask();
                // The filtering and marker logic in FirebaseAsyncTask depend on whether this is
                // the first page.
                asyncTask.setFirstLoad(firstLoad);
                asyncTask.execute(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Nothing is appended on cancellation, and on a first load the old rows were never
                // cleared, so they stay visible.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (timer != null) {
                    timer.cancel();
                }

                updateEmptyState();
            }
        };

        // The listener fires at most once, after which the timeout is armed to give up on a query
        // that never answers.
        query.addListenerForSingleValueEvent(listener);
            scheduleTimeout(query, listener);
        }
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals the item's data path and copies
     * its modification time and duration. DATE_MODIFIED is in seconds, so 1,000 becomes 1,000,000
     * ms. With no matching row or any exception the item keeps its values. Called only from the
     * background loaders in refresh.
     */
    private void fillMediaMetadata(ContentResolver resolver, MakePictureChoiceData media) {
        try {
            String[] projection = {
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION
            };
            String selection = MediaStore.Video.Media.DATA + "=?";
            String[] selectionArgs = {media.getData()};

            try (Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null)) {

                if (cursor != null && cursor.moveToFirst()) {
                    long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    media.setDate(dateModified * 1000);
                    media.setDuration(duration);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Stops waiting for the query after 5 seconds if no answer has arrived.
    private void scheduleTimeout(Query query, ValueEventListener listener) {
        // Runs on the Timer's own thread, so it only stops that timer and posts the listener
        // removal and view updates to the handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is handed back to the query through removeEventListener here, so the timeout
                        // and the listener share one query object. This is why scheduleTimeout
                        // takes both arguments.
                        query.removeEventListener(listener);
                        loading = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        updateEmptyState();
                    }
                });
            }
        };
        // A cancelled Timer cannot schedule again, so each load gets its own.
        timer = new Timer();
        // Fires once, 5000 ms after the query is sent, unless onDataChange, onCancelled or
        // onDestroy cancels the timer first.
        timer.schedule(task, 5000);
    }

    /**
     * Shows the empty view unless some row has a type other than 777, 775 or 779. For example, a
     * list holding only the 777 marker shows it, while [marker, video] hides it; a null or empty
     * list also shows it.
     */
    private void updateEmptyState() {
        boolean hasMediaRow = false;
        if (videoList != null && videoList.size() > 0) {
            for (Object video : videoList) {
                MakePictureChoiceData md = (MakePictureChoiceData) video;
                if (md.getType() == 777
                        || md.getType() == 775
                        || md.getType() == 779) {
                    hasMediaRow = false;
                } else {
                    hasMediaRow = true;
                    break;
                }
            }
        }

        if (hasMediaRow) {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void refresh(boolean firstLoad) {
        // A first load while the hosting HttpListActivity is in edit mode only stops the spinner,
        // so the rows being edited are not replaced.
        if (firstLoad && getActivity() instanceof HttpListActivity && ((HttpListActivity) getActivity()).isEditMode()) {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            return;
        }
        try {
            if (adapter != null) {
                // Any reload leaves selection mode, so checked states do not carry over to new
                // rows.
                adapter.setSelectionMode(false);
            }
            if ("server".equals(category) || category.equals("server_new")) {
                loadVideos(firstLoad);
            } else if ("history".equals(category) && firstLoad) {
                AsyncTask<Void, Void, ArrayList<MakePictureChoiceData>> task = new AsyncTask<Void, Void, ArrayList<MakePictureChoiceData>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    }

                    @Override
                    protected ArrayList doInBackground(Void... voids) {
                        ArrayList<MakePictureChoiceData> videos = null;
                        try {
                            if (localMode) {
                                videos = DBManager.getInstance(GlobalApplication.getInstance()).getLocalHistory();
                                try {
                                    // Before onCreateView activity is null; the exception is
                                    // caught here, so the rows are still returned without
                                    // metadata.
                                    ContentResolver resolver = activity.getContentResolver();
                                    for (MakePictureChoiceData video : videos) {
                                        fillMediaMetadata(resolver, video);
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                videos = DBManager.getInstance(GlobalApplication.getInstance()).getWebHistory();
                            }
                            // When nativeAdEnabled is positive, a marker row of type 777 is put first,
                            // with id and date -1. Those values keep it out of the cursor lookup
                            // and the empty-state check.
                            if (MainActivity.nativeAdEnabled > 0) {
                                MakePictureChoiceData data = new MakePictureChoiceData();
                                data.setType(777);
                                data.setName("1");
                                data.setId(-1);
                                data.setDate(-1);
                                videos.add(0, data);
                            }
                            // Sorts in place after the marker is inserted, so the marker's final
                            // position is whatever reorderByCount gives it.
                            VideoFolderList.reorderByCount(videos);
                        } catch (Exception ignored) {
                        }
                        // A failure anywhere above returns whatever videos holds at that point,
                        // possibly null.
                        return videos;
                    }

                    @Override
                    protected void onPostExecute(ArrayList arrayList) {
                        super.onPostExecute(arrayList);

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // The list is cleared even when the result is null, so a failed load shows
                        // the empty view rather than stale rows.
                        if (videoList != null) {
                            videoList.clear();
                            if (arrayList != null) {
                                videoList.addAll(arrayList);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        updateEmptyState();
                    }
                };
                task.execute();
            } else if ("Favorite".equals(category)) {
                // Unlike history, favourites are reloaded on every call, first load or not, with
                // the same marker, sort and list replacement.
                AsyncTask<Void, Void, ArrayList<MakePictureChoiceData>> task = new AsyncTask<Void, Void, ArrayList<MakePictureChoiceData>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    }

                    @Override
                    protected ArrayList doInBackground(Void... voids) {
                        ArrayList<MakePictureChoiceData> videos = null;
                        try {
                            if (localMode) {
                                videos = DBManager.getInstance(GlobalApplication.getInstance()).getLocalFavorites();
                                try {
                                    ContentResolver resolver = activity.getContentResolver();
                                    for (MakePictureChoiceData video : videos) {
                                        fillMediaMetadata(resolver, video);
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                videos = DBManager.getInstance(GlobalApplication.getInstance()).getWebFavorites();
                            }
                            if (MainActivity.nativeAdEnabled > 0) {
                                MakePictureChoiceData data = new MakePictureChoiceData();
                                data.setType(777);
                                data.setName("1");
                                data.setId(-1);
                                data.setDate(-1);
                                videos.add(0, data);
                            }
                            VideoFolderList.reorderByCount(videos);
                        } catch (Exception ignored) {
                        }
                        return videos;
                    }

                    @Override
                    protected void onPostExecute(ArrayList arrayList) {
                        super.onPostExecute(arrayList);

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if (videoList != null) {
                            videoList.clear();
                            if (arrayList != null) {
                                videoList.addAll(arrayList);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        updateEmptyState();
                    }
                };
                task.execute();
            } else {
                // Categories with no loader, and history on a paging call, only stop the spinner.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Builds the view only once; later calls return the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first pass wires the views, listeners and adapter, then starts the first load.
        if (!viewCreated) {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
            }

            activity = getActivity();

            emptyView = rootView.findViewById(R.id.empty_view);

            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipe_refresh));
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LogManager.log("applog", "---------- onRefresh:");
                    // A swipe during a server load is refused, because a second query would append
                    // a second page on top of the first.
                    if (!loading) {
                        refresh(true);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            recyclerView = rootView.findViewById(R.id.recycler_view);
            layoutManager = recyclerView.getAutoFitLayoutManager();
            scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    LogManager.log("applogx", "onLoadMore :" + page);
                    // Only server_new pages by scrolling; the other categories load everything on
                    // the first refresh.
                    if (!loading && getCategory().equals("server_new")) {
                        refresh(false);
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);

            // The adapter gets videoList by reference and the category value as it is now; a later
            // setCategory does not reach the adapter.
            adapter = new HttpFeedListReAdapter(activity, category, videoList, layoutManager, recyclerView);
            adapter.setCallback(new HttpFeedListReAdapter.Callback() {
                @Override
                public void onOptionSelected(int type, int position, MakePictureChoiceData data) {
                    // Type 2 adds a favourite for server, server_new and history rows, then asks
                    // the host activity to rebuild its favourites tab.
                    if (type == 2 && (getCategory().equals("server") || getCategory().equals("history") || getCategory().equals("server_new"))) {
                        try {
                            // An http item without a page keeps its URL as the web field, as the
                            // player's star does, so it is listed with the web favourites.
                            DBManager.getInstance(getActivity()).addFavoriteWithWeb(data.getData(), data.getName(), data.getThumbnail(),
                                    HttpVideoUrlParser.isHttpUrl(data.getData()) && TextUtils.isEmpty(data.getWeb()) ? data.getData() : data.getWeb());
                        } catch (Exception ignored) {
                        }
                        Toast.makeText(getActivity(), R.string.favorite_added, Toast.LENGTH_SHORT).show();
                        // The analytics code passed differs by category: 2 for the server
                        // categories, 3 for history.
                        if (getCategory().equals("server") || getCategory().equals("server_new")) {
                            // 收藏上报
                            FirebaseAnalyticsLog.logFavoriteAdd(getActivity(), 2);
                        } else if (getCategory().equals("history")) {
                            // 收藏上报
                            FirebaseAnalyticsLog.logFavoriteAdd(getActivity(), 3);
                        }
                        if (getActivity() instanceof HttpListActivity) {
                            ((HttpListActivity) getActivity()).refreshFavoriteTab();
                        }
                    } else if (type == 1) {
                        // Type 1 copies the row's data as plain text under its name, in any
                        // category, and reports it with a code chosen by category.
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            //创建一个新的文本clip对象
                            ClipData clip = ClipData.newPlainText(data.getName(), data.getData());
                            //把clip对象放在剪贴板中
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), R.string.url_copied, Toast.LENGTH_SHORT).show();
                            if (getCategory().equals("server") || getCategory().equals("server_new")) {
                                // url复制上报
                                FirebaseAnalyticsLog.logUrlCopy(getActivity(), 1);
                            } else if (getCategory().equals("history")) {
                                // url复制上报
                                FirebaseAnalyticsLog.logUrlCopy(getActivity(), 2);
                            } else if (getCategory().equals("Favorite")) {
                                // url复制上报
                                FirebaseAnalyticsLog.logUrlCopy(getActivity(), 3);
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (type == 3 && getCategory().equals("history")) {
                        // Type 3 on history asks for confirmation, removes the row by its data
                        // value and leaves reloading to the host activity's refreshHistoryTab.
                        new CustomAlertDialog(getActivity(),
                                R.string.delete_title,
                                R.string.delete_message,
                                new CustomAlertDialog.onCustomAlertDialogItemClickListener() {
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            DBManager.getInstance(getActivity()).removeHistory(data.getData());
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (getActivity() instanceof HttpListActivity) {
                                                ((HttpListActivity) getActivity()).refreshHistoryTab();
                                            }
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                            // 移除历史上报
                                            FirebaseAnalyticsLog.logUrlHistory(getActivity(), true);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                        ).show();
                    } else if (type == 3 && getCategory().equals("Favorite")) {
                        // Type 3 on Favorite does the same against the favourites table and
                        // rebuilds the favourites tab.
                        new CustomAlertDialog(getActivity(),
                                R.string.delete_title,
                                R.string.delete_message,
                                new CustomAlertDialog.onCustomAlertDialogItemClickListener() {
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            DBManager.getInstance(getActivity()).removeFavorite(data.getData());
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (getActivity() instanceof HttpListActivity) {
                                                ((HttpListActivity) getActivity()).refreshFavoriteTab();
                                            }
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                            // 移除收藏上报
                                            FirebaseAnalyticsLog.logFavoriteRemove(getActivity(), 2);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                        ).show();
                    } else if (type == 4 && (getCategory().equals("server") || getCategory().equals("server_new"))) {
                        // Type 4 on server rows asks for confirmation, then stores the row's map,
                        // its key and the current language under a new push() child of "report",
                        // so reports never overwrite each other.
                        new CustomAlertDialog(getActivity(),
                                R.string.report_title,
                                R.string.report_message,
                                new CustomAlertDialog.onCustomAlertDialogItemClickListener() {
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            HashMap map = data.toMap();
                                            map.put("key", data.getKey());
                                            map.put("country", MainActivity.language);
                                            FirebaseInstance.getDatabaseReference().child("report").push().setValue(map);
                                            Toast.makeText(getActivity(), R.string.reported, Toast.LENGTH_SHORT).show();
                                            // 视频上报
                                            FirebaseAnalyticsLog.logUrlReport(getActivity(), data.getData());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                        ).show();
                    }
                }

                @Override
                public void onItemClick(int type, MakePictureChoiceData data) {

                }

                @Override
                public void onItemLongClick(int type, MakePictureChoiceData data) {

                }
            });
            recyclerView.setAdapter(adapter);

            // Runs only on the first creation, because viewCreated is set right after.
            refresh(true);
            viewCreated = true;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps a pending timeout from firing after the fragment is gone.
        super.onDestroy();

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns null until onCreateView has built the adapter.
     */
    public List getItems() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    public String getCategory() {
        return category;
    }

    public void setAllChecked(boolean checked) {
        if (adapter != null) {
            adapter.setAllChecked(checked);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        if (adapter != null) {
            adapter.setSelectionMode(selectionMode);
        }
    }

    public void setCategory(String category) {
        // Takes effect on the next refresh; the adapter keeps the category it was built with.
        this.category = category;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * Parses one Firebase snapshot in the background and appends the result in onPostExecute. An
     * AsyncTask runs only once, so onDataChange builds a new one for each answer and calls
     * setFirstLoad before execute.
     */
    public class FirebaseAsyncTask extends AsyncTask<DataSnapshot, Integer, Void> {
        public boolean firstLoad = false;
        /**
         * Starts empty, so a missing snapshot or a parse failure appends nothing.
         */
        private List<MakePictureChoiceData> page = new ArrayList<>();

        @Override
        protected Void doInBackground(DataSnapshot... params) {
            DataSnapshot dataSnapshot = null;
            try {
                // Executing with no arguments throws here; the exception is caught and the task
                // finishes with an empty page.
                dataSnapshot = params[0];
            } catch (Exception ignored) {
            }
            if (dataSnapshot != null) {
                try {
                    List<MakePictureChoiceData> list = Parser.parseDataList(dataSnapshot);
                    ArrayList<MakePictureChoiceData> filterList = new ArrayList<>();
                    if (list != null) {
                        // On a first page, and only when nativeAdEnabled is positive, a marker row
                        // of type 777 with id and date -1 goes in before the parsed rows.
                        if (firstLoad && MainActivity.nativeAdEnabled > 0) { // 分类第一个加入首页标识MakePictureChoiceData
                            MakePictureChoiceData data = new MakePictureChoiceData();
                            data.setType(777);
                            data.setName("1");
                            data.setId(-1);
                            data.setDate(-1);
                            filterList.add(0, data);
                        }
                        for (MakePictureChoiceData data : list) {
                            data.setHttp(true);
                            // Rows with a date of 0 or less are dropped on every page.
                            if (data.getDate() > 0) { // 视频时间大于0才显示
                                // Later pages keep only rows strictly older than the cursor. With
                                // a cursor of 5000, a row dated 5000 is dropped (endAt returns it
                                // again) and one dated 4999 is kept; first pages keep every dated
                                // row.
                                boolean olderThanCursor = !firstLoad && lastTimestamp > data.getDate();
                                if (olderThanCursor) {
                                    filterList.add(data);
                                } else if (firstLoad) {
                                    filterList.add(data);
                                }
                            }
                        }
                        // server_new pages are sorted by date and the rest by count, before the
                        // cursor is taken from the tail.
                        if (getCategory().equals("server_new")) {
                            VideoFolderList.reorderByDate(filterList);
                        } else {
                            VideoFolderList.reorderByCount(filterList);
                        }
                        if (filterList.size() > 0) {
                            // The cursor comes from the sorted tail, skipping marker rows; when no
                            // real row exists the cursor keeps its previous value.
                            MakePictureChoiceData lastItem = findLastValidItem(filterList, filterList.size() - 1);
                            if (lastItem != null) {
                                lastTimestamp = lastItem.getDate();
                            }
                        }
                        // The page is appended to videoList in onPostExecute, on the main
                        // thread, together with the adapter's notice.
                        page = filterList;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Walks back from index past rows of type 777, 775 or 779. For example, [video dated 10,
         * marker] with index 1 returns the video; a list of only markers returns null.
         */
        private MakePictureChoiceData findLastValidItem(List<MakePictureChoiceData> filterList, int index) {
            MakePictureChoiceData lastData = filterList.get(index);
            if (lastData.getType() == 777 ||
                    lastData.getType() == 775 ||
                    lastData.getType() == 779) {
                if (index - 1 >= 0) {
                    return findLastValidItem(filterList, index - 1);
                } else {
                    return null;
                }
            } else {
                return lastData;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            videoList.addAll(page);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateEmptyState();
        }

        /**
         * Must be called before execute, because doInBackground reads the flag for the marker and
         * the cursor filter.
         */
        public void setFirstLoad(boolean firstLoad) {
            this.firstLoad = firstLoad;
        }
    }

}
