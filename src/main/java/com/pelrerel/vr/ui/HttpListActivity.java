/*
 * Hosts a tabbed browser of video lists (YouTube, server, history, favorite and an optional fifth
 * server page), a bottom navigation bar kept in step with the pager, and a URL box that launches
 * the video player. The pager's page-change listener records currentTab, and every edit,
 * select-all, delete and refresh action reads it to pick which page in MainAdapter to forward to.
 * Edit mode is not a field: it is whether view v0 is visible, switched on in onClick and off in
 * resetEditState. Returns from the player under request code 1114 drive an interstitial-ad
 * rotation. A broadcast sent during setup makes other running instances of this activity close
 * themselves.
 */
package com.pelrerel.vr.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.customview.SlidingTabLayout;
import com.pelrerel.vr.customview.SlidingTabNavigationAdapter;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.dialog.CustomAlertDialog;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.google_ad.ADIniter;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.fragment.VideoListFragment;
import com.pelrerel.vr.ui.fragment.YouTubeListFragment;

import java.util.ArrayList;
import java.util.List;

import mun.common.manager.LogManager;

/**
 * Uses activity, instanceId and getActivity from its base class, and receives all of its button
 * taps through the onClick it implements as a View.OnClickListener.
 */
public class HttpListActivity extends AbstractBaseActivity implements View.OnClickListener {

    //EditText
    private EditText urlEditText;
    //Tab
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    MainAdapter adapter;
    //Handler etc.
    Handler adHandler = new Handler();
    boolean initialized = false;
    //로딩
    ProgressDialog progressDialog;
    //BottomNavigationView
    BottomNavigationView bottomNavigation;
    //interstitialAd
    private InterstitialAd interstitialAd;
    private boolean pendingRefresh = false;
    // counts returns from the player; the interstitial is shown on every fifth one
    private int interstitialCounter = 0;

    /**
     * Nothing runs before content setup; all wiring happens in setUpContent.
     */
    @Override
    protected void onPreCreate(final Bundle savedInstanceState) {
    }

    /**
     * Called from the delayed Runnable in onActivityResult, so the ad shown is whichever one is
     * stored when the Runnable runs, not when the result arrived.
     */
    private InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1114 is the request code searchUrlFromInput uses to start the player, so only returns
        // from the player count toward the ad rotation.
        if (requestCode == 1114) {
            // The check runs before the increment below, and the counter cycles 0,1,2,3,4,0. So
            // the ad fires on the third return from the player and then on every fifth one after
            // it: the 3rd, 8th, 13th and so on.
            if (interstitialCounter == 2) {
                if (adHandler != null) {
                    // Posting with a 100 ms delay defers the show until after onActivityResult has
                    // returned. Once an ad is shown, a new one is requested, and its callback
                    // stores it through setInterstitialAd for the next turn.
                    adHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getInterstitialAd() != null) {
                                    getInterstitialAd().show(HttpListActivity.this);
                                    ADIniter.getInstance(activity).loadInterstitialAd(new ADIniter.Callback() {
                                        @Override
                                        public void onAdReady(InterstitialAd interstitialAd) {
                                            setInterstitialAd(interstitialAd);
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }, 100);
                }
            }
            if (++interstitialCounter > 4) {
                interstitialCounter = 0;
            }
        }
    }

    private void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Starts at the server index, but setupViews resets it to the YouTube index to match the
     * pager's first page. After that, only onPageSelected changes it.
     */
    private int currentTab = MainAdapter.tabServer;


    /**
     * Builds the page titles and fragments once, in its constructor. Its per-position helpers act
     * only when the page at that position is a VideoListFragment, so calls for the YouTube page
     * (position 0) or for a position past the end are silently ignored.
     */
    static class MainAdapter extends SlidingTabNavigationAdapter {

        /**
         * These tab indexes are static, so they are shared by every adapter and reassigned each
         * time one is constructed; the activity reads them to map currentTab to a list page.
         */
        public static int tabYouTube = 0;
        public static int tabServer = 1;
        public static int tabHistory = 2;
        public static int tabFavorite = 3;
        public static int tabServerNew = 4;
        public ArrayList titles;
        private ArrayList fragments = new ArrayList();

        public MainAdapter(Context context, FragmentManager fm) {
            super(context, fm);
            titles = new ArrayList();
            titles.clear();
            fragments.clear();

            // The order of the adds fixes each page's position. The index assigned after each add
            // must equal the list size minus one, or the activity's lookups will reach the wrong
            // fragment.
            titles.add(context.getString(R.string.nav_youtube));
            fragments.add(new YouTubeListFragment());
            tabYouTube = 0;

            // The server, history and favorite pages all use VideoListFragment and differ only in
            // the category string; each runs with local mode off.
            titles.add(context.getString(R.string.H));
            VideoListFragment serverList = new VideoListFragment();
            serverList.setLocalMode(false);
            serverList.setCategory("server");

            fragments.add(serverList);
            tabServer = 1;

            titles.add(context.getString(R.string.G));
            VideoListFragment historyList = new VideoListFragment();
            historyList.setLocalMode(false);
            historyList.setCategory("history");
            fragments.add(historyList);
            tabHistory = 2;

            titles.add(context.getString(R.string.F));
            VideoListFragment favoriteList = new VideoListFragment();
            favoriteList.setLocalMode(false);
            favoriteList.setCategory("Favorite");
            fragments.add(favoriteList);
            tabFavorite = 3;


            try {
                // The fifth page is added only when isExtraTabEnabled returns true. Otherwise
                // tabServerNew keeps the value 4 while only four fragments exist, so the size
                // guards in the helpers turn every call for that index into a no-op.
                if (isExtraTabEnabled()) {
                    titles.add(context.getString(R.string.H));
                    VideoListFragment serverNewList = new VideoListFragment();
                    serverNewList.setLocalMode(false);
                    serverNewList.setCategory("server_new");
                    fragments.add(serverNewList);
                    tabServerNew = 4;
                }
            } catch (Exception e) {
            }


        }

        @Override
        public int getTabIconRes(int position) {
            // No page supplies an icon resource id.
            return 0;
        }


        /**
         * Returns whatever getItems gives for that page, or null for the YouTube page or a missing
         * index. The delete handler treats the entries as MakePictureChoiceData.
         */
        public List getVideoList(int position) {
            if (fragments != null && fragments.size() > position && fragments.get(position) instanceof VideoListFragment) {
                return ((VideoListFragment) fragments.get(position)).getItems();
            } else {
                return null;
            }
        }

        /**
         * Used by the select-all checkbox, with the same guards as getVideoList.
         */
        public void setAllChecked(boolean isChecked, int position) {
            if (fragments != null && fragments.size() > position && fragments.get(position) instanceof VideoListFragment) {
                ((VideoListFragment) fragments.get(position)).setAllChecked(isChecked);
            }
        }

        /**
         * Forwards the flag to setSelectionMode on that page's fragment.
         */
        public void setEditMode(boolean v, int position) {
            if (fragments != null && fragments.size() > position && fragments.get(position) instanceof VideoListFragment) {
                ((VideoListFragment) fragments.get(position)).setSelectionMode(v);
            }
        }


        @Override
        protected Fragment createFragment(int position) {
            // Returns the instance built in the constructor rather than a new one. Its category
            // and local-mode settings therefore stay with it, and later calls through fragments
            // reach this same object.
            return ((Fragment) fragments.get(position));
        }

        @Override
        public int getCount() {
            // The page count is the number of titles; the constructor adds a title and a fragment
            // together for each page.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        /**
         * Calls refresh(true) on that page's fragment, with the same guards as the other helpers.
         */
        public void refreshTab(int tabIndex) {
            if (fragments != null && fragments.size() > tabIndex && fragments.get(tabIndex) instanceof VideoListFragment) {
                ((VideoListFragment) fragments.get(tabIndex)).refresh(true);
            }
        }
    }

    /**
     * Read through isExtraTabEnabled by both the adapter constructor and setupViews, so the
     * pager's fifth page and the bottom bar's E0 item are kept or dropped together.
     */
    private static boolean showExtraTab;

    private static boolean isExtraTabEnabled() {
        return showExtraTab;
    }

    /**
     * Wires the pager, tab strip and bottom bar so each drives the other: selecting a page sets
     * currentTab and the bar item, and tapping a bar item moves the pager. Two separate try blocks
     * keep a failure in the pager setup from stopping the bottom-bar setup.
     */
    private void setupViews() {
        try {
            currentTab = MainAdapter.tabYouTube;
            initialized = true;
            viewPager = (ViewPager) findViewById(R.id.S0);
            tabLayout = (SlidingTabLayout) findViewById(R.id.C1);

            adapter = new MainAdapter(activity, getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // A limit of 5 covers every page, including the optional fifth, so the pager keeps all
            // of them alive while the user swipes between them.
            viewPager.setOffscreenPageLimit(5);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentTab = position;
                    // Leaving a page while in edit mode hides the selection toolbar and turns off
                    // selection on every list page, so checked items never carry over to another
                    // tab.
                    if (isEditMode()) {
                        resetEditState();
                    }
                    // The O1 control, which onClick uses to enter edit mode, is offered only on
                    // the history and favorite pages.
                    if (currentTab == MainAdapter.tabHistory || currentTab == MainAdapter.tabFavorite) {
                        findViewById(R.id.O1).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.O1).setVisibility(View.GONE);
                    }

                    try {
                        if (bottomNavigation != null) {
                            // Positions map to bar items as 0→L0, 1→F0, 2→C0, 3→G0, 4→E0, and the
                            // bar listener below uses the same mapping in reverse. Any other
                            // position leaves -1, which is passed on as the item id.
                            int itemId_tab = -1;
                            if (position == 0) {
                                itemId_tab = R.id.L0;
                            } else if (position == 1) {
                                itemId_tab = R.id.F0;
                            } else if (position == 2) {
                                itemId_tab = R.id.C0;
                            } else if (position == 3) {
                                itemId_tab = R.id.G0;
                            } else if (position == 4) {
                                itemId_tab = R.id.E0;
                            }
                            bottomNavigation.setSelectedItemId(itemId_tab);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.f));
            tabLayout.setDistributeEvenly(true);
            tabLayout.setTypeAText(true);
            tabLayout.setTabACenterAlign(false);
            tabLayout.setWeight(true);
            tabLayout.setViewPager(viewPager);
        } catch (Exception e) {
        }
        try {
            bottomNavigation = (BottomNavigationView) findViewById(R.id.N0);
            try {
                // Without the extra tab, E0 is removed so that the bar matches the four-page
                // pager.
                if (!isExtraTabEnabled()) {
                    bottomNavigation.getMenu().removeItem(R.id.E0);
                }
            } catch (Exception e) {
            }
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Returning true marks the tapped item as selected; an unknown item or an
                    // exception returns false, and the selection stays unchanged.
                    try {
                        if (item.getItemId() == R.id.L0) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(0);
                            return true;
                        } else if (item.getItemId() == R.id.F0) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(1);
                            return true;
                        } else if (item.getItemId() == R.id.C0) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(2);
                            return true;
                        } else if (item.getItemId() == R.id.G0) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(3);
                            return true;
                        } else if (item.getItemId() == R.id.E0) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(4);
                            return true;
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }


    }

    /**
     * A matching uid is this instance's own announcement and is ignored. A different uid, a
     * missing uid or a null intent closes this activity.
     */
    BroadcastReceiver httpFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getStringExtra("uid") == null || !instanceId.equals(intent.getStringExtra("uid"))) {
                finish();
            }
        }
    };

    @Override
    protected ActionBar initActionBar(Toolbar toolbar) {
        ActionBar actionBar = super.initActionBar(toolbar);
        if (actionBar == null) {
            return null;
        }
        return actionBar;
    }


    @Override
    protected void setUpContent(Bundle savedInstanceState) {


        setContentView(R.layout.e);

        // The receiver is registered before the broadcast is sent. Any earlier instance that is
        // still registered receives a uid that differs from its own and finishes, while this
        // instance ignores its own message.
        IntentFilter httpFinishFilter = new IntentFilter();
        httpFinishFilter.addAction("vr.Http.finish.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(httpFinishReceiver, httpFinishFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(httpFinishReceiver, httpFinishFilter);
        }
        Intent httpFinishIntent = new Intent("vr.Http.finish.action");
        httpFinishIntent.putExtra("uid", instanceId);
        sendBroadcast(httpFinishIntent);

        initActionBar((Toolbar) findViewById(R.id.H1));
        setAppBarExpanded(true);

        //로딩
        progressDialog = new ProgressDialog(HttpListActivity.this);
        // Every button here shares onClick, which dispatches on the view id.
        findViewById(R.id.f).setOnClickListener(this);

        findViewById(R.id.O1).setOnClickListener(this);
        findViewById(R.id.h).setOnClickListener(this);
        findViewById(R.id.o).setOnClickListener(this);

        findViewById(R.id.C).setOnClickListener(this);
        findViewById(R.id.i).setOnClickListener(this); // 텍스트 지우기 버튼 연결
        findViewById(R.id.a0).setOnClickListener(this);

        ((CheckBox) findViewById(R.id.D)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isEditMode()) {
                    if (getCurrentTab() == MainAdapter.tabHistory) {
                        setHistoryChecked(isChecked);
                    } else if (getCurrentTab() == MainAdapter.tabFavorite) {
                        setFavoriteChecked(isChecked);
                    } else if (getCurrentTab() == MainAdapter.tabServer) {
                        setServerChecked(isChecked);
                    } else if (getCurrentTab() == MainAdapter.tabServerNew) {
                        setServerNewChecked(isChecked);
                    }
                }
            }

        });

        //URL edit
        urlEditText = (EditText) findViewById(R.id.K);
        // Only the IME send action starts a search, but true is returned for every action, so
        // other editor actions are consumed as well.
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent ev) {
                if (id == EditorInfo.IME_ACTION_SEND) {
                    searchUrlFromInput();
                }
                return true;
            }
        });
        // EditText에 변화가 있을 때마다 호출되어 x 버튼을 제어합니다.
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 텍스트가 있으면 x 버튼을 VISIBLE로, 없으면 GONE으로 설정
                if (s.length() > 0) {
                    findViewById(R.id.i).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.i).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Needs the views inflated by setContentView above.
        setupViews();

//        INTERTITIAL FULL AD
        ADIniter.getInstance(this).loadInterstitialAd(new ADIniter.Callback() {
            @Override
            public void onAdReady(InterstitialAd interstitialAd) {
                setInterstitialAd(interstitialAd);
            }
        });

        // The banner is built in code only when MainActivity.bannerEnabled is positive; otherwise
        // j0 stays empty.
        if (MainActivity.bannerEnabled > 0) {

//           BANNER
            FrameLayout bannerContainer = findViewById(R.id.j0);

            AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER); // 320x50
            banner.setAdUnitId(ADIniter.bannerAdUnitId);

            bannerContainer.addView(
                    banner,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            AdRequest adRequest = ADIniter
                    .createAdRequestBuilder()
                    .build();


            banner.loadAd(adRequest);
        }


    }

    //Edit 상태 체크
    public boolean isEditMode() {
        // In this class, onClick makes v0 visible and resetEditState hides it; a missing v0 counts
        // as not editing.
        return findViewById(R.id.v0) != null
                && findViewById(R.id.v0).getVisibility() == View.VISIBLE;
    }

    //Edit 상태 변경 시
    public void setFavoriteEditMode(boolean v) {
        // Each of these four methods forwards to one fixed page index, and the adapter ignores the
        // call when that index holds no VideoListFragment.
        if (adapter != null) {
            adapter.setEditMode(v, MainAdapter.tabFavorite);
        }
    }

    public void setHistoryEditMode(boolean v) {
        if (adapter != null) {
            adapter.setEditMode(v, MainAdapter.tabHistory);
        }
    }

    public void setServerEditMode(boolean v) {
        if (adapter != null) {
            adapter.setEditMode(v, MainAdapter.tabServer);
        }
    }

    public void setServerNewEditMode(boolean v) {
        if (adapter != null) {
            adapter.setEditMode(v, MainAdapter.tabServerNew);
        }
    }

    /**
     * Hides the selection toolbar, unchecks select-all and turns selection off on every list page,
     * not just the current one, so it can be called from any tab.
     */
    public void resetEditState() {
        findViewById(R.id.u0).setVisibility(View.VISIBLE);
        findViewById(R.id.v0).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.D)).setChecked(false);
        setFavoriteEditMode(false);
        setHistoryEditMode(false);
        setServerEditMode(false);
        setServerNewEditMode(false);

    }

    public void setFavoriteChecked(boolean v) {
        if (adapter != null) {
            adapter.setAllChecked(v, MainAdapter.tabFavorite);
        }
    }

    public void setHistoryChecked(boolean v) {
        if (adapter != null) {
            adapter.setAllChecked(v, MainAdapter.tabHistory);
        }
    }

    public void setServerChecked(boolean v) {
        if (adapter != null) {
            adapter.setAllChecked(v, MainAdapter.tabServer);
        }
    }

    public void setServerNewChecked(boolean v) {
        if (adapter != null) {
            adapter.setAllChecked(v, MainAdapter.tabServerNew);
        }
    }

    //back key action
    @Override
    public void onBackPressed() {
        // The first press only leaves edit mode; a press outside edit mode closes the activity.
        if (isEditMode()) {
            resetEditState();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshFavoriteTab() {
        // The refresh helpers share the adapter's guards, so refreshServerNewTab does nothing when
        // the fifth page is absent.
        if (adapter != null) {
            adapter.refreshTab(MainAdapter.tabFavorite);
        }
    }

    public void refreshHistoryTab() {
        if (adapter != null) {
            adapter.refreshTab(MainAdapter.tabHistory);
        }
    }

    public void refreshServerTab() {
        if (adapter != null) {
            adapter.refreshTab(MainAdapter.tabServer);
        }
    }

    public void refreshServerNewTab() {
        if (adapter != null) {
            adapter.refreshTab(MainAdapter.tabServerNew);
        }
    }

    /**
     * Starts the parser screen with no extras and expects no result.
     */
    private void openParserWebview() {
        Intent intent = new Intent(getActivity(), ParserWebviewActivity.class);
        startActivity(intent);
    }

    private int getCurrentTab() {
        return currentTab;
    }


    @Override
    public void onClick(View v) {


        // Swaps the toolbars, then turns on selection for the current list page only. On the
        // YouTube page the toolbar still switches, but no list enters selection mode.
        if (v.getId() == R.id.O1) {
            findViewById(R.id.u0).setVisibility(View.GONE);
            findViewById(R.id.v0).setVisibility(View.VISIBLE);
            if (getCurrentTab() == MainAdapter.tabHistory) {
                setHistoryEditMode(true);
            } else if (getCurrentTab() == MainAdapter.tabFavorite) {
                setFavoriteEditMode(true);
            } else if (getCurrentTab() == MainAdapter.tabServer) {
                setServerEditMode(true);
            } else if (getCurrentTab() == MainAdapter.tabServerNew) {
                setServerNewEditMode(true);
            }
        }

        // These are independent ifs rather than else-ifs. Each id matches one branch, and only the
        // h branch returns early.
        if (v.getId() == R.id.f) {
            finish();
        }

        // h acts only in edit mode; outside it, a tap on h matches no branch and does nothing.
        if (v.getId() == R.id.h && isEditMode()) {
            resetEditState();
            return;
        }
        if (v.getId() == R.id.o) {
            // After confirmation, deletes the checked items of the current page. History and
            // favorite rows are removed through DBManager by their data. Server rows are removed
            // asynchronously from Firebase under server/<language>/<key> using the item's key, and
            // any error is only logged.
            CustomAlertDialog alert = new CustomAlertDialog(activity, R.string.B, R.string.z, new CustomAlertDialog.onCustomAlertDialogItemClickListener() {
                @Override
                public void onPositiveClick() {
                    try {
                        if (adapter != null) {
                            // A null or empty list, which includes the YouTube page, skips the
                            // toast, the reset and the refresh entirely.
                            List li = adapter.getVideoList(getCurrentTab());
                            if (li != null && li.size() > 0) {
                                for (MakePictureChoiceData o : (List<MakePictureChoiceData>) li) {
                                    if (o != null && o.isChecked() && o.getData() != null) {
                                        LogManager.debug("munxx", "remove : " + o.getData());
                                        if (getCurrentTab() == MainAdapter.tabHistory) {
                                            DBManager.getInstance(activity).removeHistory(o.getData());
                                        } else if (getCurrentTab() == MainAdapter.tabFavorite) {
                                            DBManager.getInstance(activity).removeFavorite(o.getData());
                                        } else if (getCurrentTab() == MainAdapter.tabServer || getCurrentTab() == MainAdapter.tabServerNew) {
                                            FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).child(o.getKey()).removeValue(new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (databaseError != null && databaseError.getMessage() != null) {
                                                        LogManager.debug("munxx", "remove : " + databaseError.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                // This runs right after the loop, without waiting for the Firebase
                                // removals to complete. The edit state is cleared before the page
                                // is refreshed.
                                Toast.makeText(activity, R.string.A, Toast.LENGTH_SHORT).show();
                                resetEditState();
                                if (getCurrentTab() == MainAdapter.tabHistory) {
                                    refreshHistoryTab();
                                } else if (getCurrentTab() == MainAdapter.tabFavorite) {
                                    refreshFavoriteTab();
                                } else if (getCurrentTab() == MainAdapter.tabServer) {
                                    refreshServerTab();
                                } else if (getCurrentTab() == MainAdapter.tabServerNew) {
                                    refreshServerNewTab();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onNegativeClick() {
                }
            });
            alert.show();
        }

        if (v.getId() == R.id.C) {
            searchUrlFromInput();
        }

        if (v.getId() == R.id.a0) {
            openParserWebview();
        }

        // x 버튼 클릭 시 EditText 내용 지우기
        if (v.getId() == R.id.i) {
            // Emptying K makes the TextWatcher see length 0, which hides this clear button again.
            try {
                EditText ed = ((EditText) findViewById(R.id.K));
                ed.setText("");
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // setUpContent stopped before reaching registration, so the call is wrapped.
            unregisterReceiver(httpFinishReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume leaves edit mode. History and favorite are reloaded each time; the server
        // pages are not.
        resetEditState();
        try {
            refreshHistoryTab();
        } catch (Exception e) {
        }
        try {
            refreshFavoriteTab();
        } catch (Exception e) {
        }
    }

    /**
     * Reads K and trims it. Blank input does nothing, and input that is not an HTTP URL shows a
     * toast. A valid URL starts the player activity supplied by Utils, with the URL as its data,
     * under request code 1114, whose result drives the ad counter.
     */
    private void searchUrlFromInput() {
        String url = "";
        try {
            url = ((EditText) findViewById(R.id.K)).getText().toString();
            if (url != null && !"".equals(url.trim())) {
                if (HttpVideoUrlParser.isHttpUrl(url.trim())) {


                    Intent intent = new Intent(activity, Utils.getVideoPlayActivityClass());
                    intent.setData(Uri.parse(url.trim()));
                    startActivityForResult(intent, 1114);
                    // The search is logged only after the player has been started.
                    FirebaseAnalyticsLog.logUrlSearch(activity);
                } else {
                    Toast.makeText(activity, R.string.t, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }

}
