/*
 * Shows YouTube search results in an auto-fitting grid and pages through them. The search field,
 * search button, swipe-to-refresh and endless scroll listener all end in loadVideos. A clearing
 * load restarts from the first page, and a non-clearing load asks for the page named by pageToken.
 * The loading flag is set when a request is issued and cleared in its success or error callback,
 * and it blocks any new load while one is pending. Results are appended to items, the list the
 * adapter was built over, and tapping an item opens VideoPlayActivity with that video's watch URL.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrerel.vr.R;
import com.pelrerel.vr.customview.AutoFitGridRecyclerView;
import com.pelrerel.vr.customview.EndlessRecyclerOnScrollListener;
import com.pelrerel.vr.http.RequestListener;
import com.pelrerel.vr.http.request.GetYoutubeSearch;
import com.pelrerel.vr.ui.ParserWebviewActivity;
import com.pelrerel.vr.ui.VideoPlayActivity;
import com.pelrerel.vr.ui.adapter.YoutubeListReAdapter;
import com.pelrerel.vr.youtube.data.YoutubeData;
import com.pelrerel.vr.youtube.data.YoutubeItem;

import java.util.ArrayList;

import mun.common.manager.LogManager;

public class YouTubeListFragment extends Fragment implements View.OnClickListener {

    boolean viewCreated = false;

    Activity activity;

    private View rootView;

    private AutoFitGridRecyclerView gridView;

    private YoutubeListReAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Holds the loaded results in display order; onItemClick casts entries back to YoutubeItem.
     */
    private ArrayList items = new ArrayList();

    /**
     * Continuation token for the next page. When it is empty, a non-clearing load stops with a
     * last-page toast until a clearing load fetches the first page again.
     */
    private String pageToken = "";

    private ProgressDialog progressDialog;
    /**
     * Default query, which the R.string.b resource replaces each time the view is created.
     */
    private String searchQuery = "안무 영상";
    private String searchFilter = "";


    /**
     * Every load trigger checks this flag before starting, so taps, refreshes and scroll events
     * during a request are ignored or answered with a wait message.
     */
    private boolean loading = false;
    private boolean hasMorePages = true;

    private long lastRequestTime = 0;

    private GetYoutubeSearch searchRequest;

    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerOnScrollListener scrollListener;

    private Handler handler = new Handler();


    private String imageExtensions = "jpg,jpeg,ljpg,gif,png,bmp";


    /**
     * Runs loadVideos and drops any exception it throws, so a failure does not escape the UI
     * callbacks that call it.
     */
    private synchronized void loadVideosSafely(boolean doClear) {
        try {
            loadVideos(doClear);
        } catch (Exception e) {
        }
    }

    /**
     * Issues one search request for searchQuery, either restarting from the first page or
     * continuing from pageToken, and merges the answer into items in the callbacks.
     */
    private synchronized void loadVideos(final boolean doClear) {

        if (!isAdded()) {
            return;
        }

        // On first display pageToken is still empty, so only a clearing load can fetch the first
        // page.
        if (!doClear && TextUtils.isEmpty(pageToken)) {
            Toast.makeText(getActivity(), "Last Page!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (loading) {
            return;
        }
        loading = true;


        LogManager.debug("munzz", "getImageVideos : " + doClear);
        if (doClear) {
            // With the token emptied, the request built below asks for the first page.
            pageToken = "";
            gridView.getLayoutManager().scrollToPosition(0);
        }

        // 이전 요청이 있으면 취소하고 새 요청 생성
        if (searchRequest == null) {
            searchRequest = new GetYoutubeSearch(getActivity(), searchQuery, pageToken, searchFilter);
        } else {
            try {
                // A failed cancel is ignored so that a new request is still built.
                searchRequest.cancel();
            } catch (Exception e) {
            }
            searchRequest = new GetYoutubeSearch(getActivity(), searchQuery, pageToken, searchFilter);
        }

        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Each callback checks isAdded because it can arrive after the fragment has left its
        // activity, when getActivity no longer supplies a context.
        searchRequest.execute(new RequestListener<YoutubeData>() {
            @Override
            public void onCancelled() {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String resultCode, String message, String errMessage) {

                // The request is over even when no view shows it, so later searches may run.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // After an error the token stays empty, so scrolling further shows the last-page
                // toast instead of retrying; a refresh or new search starts over.
                pageToken = "";

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onSuccess(String resultCode, YoutubeData result) {
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // The token is emptied before the result is read, so a null result or null item
                // list leaves no next page.
                pageToken = "";

                // Old items are dropped only once the new first page has arrived, so the grid
                // keeps the previous results while the request runs; the scroll listener is reset
                // along with the list.
                if (doClear) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (scrollListener != null) {
                        scrollListener.reset();
                    }
                }

                if (result != null && result.getItems() != null) {
                    // This token names the page the next load-more will fetch; if the result gives
                    // an empty one, that load stops at the last-page check.
                    pageToken = result.getNextPageToken();

                    LogManager.debug("munzz", "resultOk : " + doClear + ", " + result.getItems().size());
                    if (items != null) {
                        items.addAll(result.getItems());
                    }
                } else {
                    LogManager.debug("munzz", "resultOk : " + doClear + ", size null ");
                    Toast.makeText(getActivity(), "end Result", Toast.LENGTH_SHORT).show();
                }


                try {
                    if (!doClear && result != null) {
                        result.getItems();
                    }
                } catch (Exception e) {
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    /**
     * Returns false without launching anything when the item or its video id is missing.
     */
    private boolean playVideo(YoutubeItem data) {

        if (data == null || TextUtils.isEmpty(data.getVideoId()))
            return false;

        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + data.getVideoId().trim()));

        if (!TextUtils.isEmpty(data.getTitle())) {
            intent.putExtra("title", data.getTitle());
        }
        startActivityForResult(intent, 1114);
        return true;


    }

    private void openParserWebview(String url) {
        Intent intent = new Intent(getActivity(), ParserWebviewActivity.class) ;
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view recreation, so the layout is inflated once. The listeners
        // below are attached again on every call, the scroll listener in place of the last one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.t, container, false);
        }


        activity = getActivity();
        // Each view creation resets the query to this resource, so a query typed earlier is
        // replaced before the initial load below.
        searchQuery = getString(R.string.b);

        EditText searchText = rootView.findViewById(R.id.P1);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
                // Only the keyboard search action starts a search and is consumed by returning
                // true; other actions go to the default handling.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    String newQuery = ((EditText) rootView.findViewById(R.id.P1)).getText().toString();
                    // While a load is pending the typed query is not stored, so the user must
                    // search again after the wait message.
                    if (!loading) {
                        searchQuery = newQuery;
                        loadVideosSafely(true);
                    } else {
                        Toast.makeText(getActivity(), "Wait...", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParserWebview("");
            }
        });


        rootView.findViewById(R.id.d0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the keyboard search action: read the field, then start a clearing
                // load unless one is pending.
                String newQuery = ((EditText) rootView.findViewById(R.id.P1)).getText().toString();
                if (!loading) {
                    searchQuery = newQuery;
                    loadVideosSafely(true);
                } else {
                    Toast.makeText(getActivity(), "Wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        progressDialog = new ProgressDialog(getActivity());

        // 스와이프 리프레시 레이아웃 설정
        swipeRefreshLayout = rootView.findViewById(R.id.E1);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.k));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogManager.debug("mun", "---------- onRefresh:");
                // A refresh while loading only hides the spinner; the pending request still
                // finishes and hides it again itself.
                if (!loading) {
                    loadVideosSafely(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false); // 로딩 중이면 리프레시 취소
                }
            }
        });

        gridView = (AutoFitGridRecyclerView) rootView.findViewById(R.id.y0);
        layoutManager = gridView.getAutoFitLayoutManager();
        // The kept grid drops the scroll listener an earlier view creation added.
        if (scrollListener != null) {
            gridView.removeOnScrollListener(scrollListener);
        }

        // Fetches the next page when the listener calls onLoadMore; the page number it passes is
        // only logged, since pageToken decides which page is requested.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            int lastPosition = 0;

            @Override
            public void onLoadMore(int page) {
                LogManager.debug("munx", "onLoadMore :" + page);
                if (!loading) {
                    loadVideosSafely(false);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Looks up the adapter position of the first attached child for logging; any
                    // exception here is ignored.
                    int position = gridView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    LogManager.debug("mun", "position +== " + (lastPosition = position));

                } catch (Exception e) {
                }
            }

        };

        // Built again on every view creation, over the same items list that loadVideos fills, with
        // the current query and the grid's layout manager.
        adapter = new YoutubeListReAdapter(activity, searchQuery, items, layoutManager, gridView);

        adapter.setCallback(new YoutubeListReAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                try {
                    // A position outside items or an entry of another type throws, and the
                    // exception is dropped so the tap does nothing.
                    YoutubeItem data = (YoutubeItem) items.get(position);
                    if (data != null) {
                        playVideo(data);
                    }
                } catch (Exception e) {
                }
            }
        });

        // 어댑터 설정
        gridView.setAdapter(adapter);
        // 스크롤 리스너 추가
        gridView.addOnScrollListener(scrollListener);

        // 초기 데이터 로드 - 첫 페이지만 로드
        loadVideosSafely(true);
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fragment가 파괴될 때 리프레시 표시 정리

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            // Hides a spinner left on by a request whose callback has not run yet.
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adapter != null) {
                // Redraws the grid on resume, so it reflects changes a callback made to items
                // while the fragment was paused; exceptions are dropped.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
}
