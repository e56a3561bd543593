/*
 * Runs the main screen: a five-page ViewPager (all videos, folder grid, audio folders, history,
 * Favorite) with banner and interstitial ads. Normally IntroActivity is started for a result, and
 * that result runs loadVideoFolders; a landing intent instead loads folders and forwards itself to
 * the player. loadVideoFolders scans media with VideoFolderList, shows percentage progress,
 * rebuilds MainAdapter from the folder map and registers a StorageMonitor that reloads or
 * refreshes on MediaStore changes. MainAdapter passes each refresh, check or selection request to
 * the fragments of the matching type or category, and selection mode applies only to history and
 * Favorite.
 */
package com.pelrerel.vr.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.valtemex.simplefileexplorer.Preferences;
import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.DateTimeUtil;
import com.pelrerel.vr.common.MyLifecycleObserver;
import com.pelrerel.vr.common.PermissionOk;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.common.VideoFolderList;
import com.pelrerel.vr.customview.SlidingTabLayout;
import com.pelrerel.vr.customview.SlidingTabNavigationAdapter;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.dialog.CustomAlertDialog;
import com.pelrerel.vr.dialog.OptionMenuDialog;
import com.pelrerel.vr.google_ad.ADIniter;
import com.pelrerel.vr.google_ad.ManagerUMP;
import com.pelrerel.vr.model.HouseAdTextEntry;
import com.pelrerel.vr.ui.fragment.VideoFolderListFragment;
import com.pelrerel.vr.ui.fragment.VideoListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import mun.common.manager.LogManager;

public class MainActivity extends AbstractBaseActivity {
    
    public static HouseAdTextEntry houseAdText;
	/**
	 * Read in setUpContent: a value above 0 adds a banner AdView to the layout.
	 */
	public static int bannerEnabled=1;
	public static String language = "en";
    /**
     * Sort orders; the constant's name() is what is stored in and read back from MyPreferences, so
     * a stored name must match a constant for loadSortType to parse it.
     */
    public enum SORTTPYE {
        SORT_TYPE_AZ, SORT_TYPE_ZA, SORT_TYPE_DT, SORT_TYPE_DB
    }
    /**
     * Registered by loadVideoFolders on the external video MediaStore URI, descendants included.
     * Each change either reloads all folders or refreshes the folder pages in place. Callbacks are
     * dispatched on the activity's handler.
     */
    public class StorageMonitor extends ContentObserver{
        long lastChangeTime = 0;

		public StorageMonitor(Handler handler) {
			super(handler);
		}

		/**
		 * Reads the DATA column of the first row for uri. Any failure, such as no cursor, an empty
		 * result or a missing column, is caught and yields the empty string.
		 */
		private String queryDataPath(Uri uri, ContentResolver resolver) {
			String path = "";
			Cursor cursor = null;
			try {
				String[] columns = { MediaStore.MediaColumns.DATA };
				cursor = resolver.query(uri, columns, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));

				cursor.close();
			} catch (Exception ex) {
				if (cursor != null) cursor.close();
			}
			return path;
		}

		/**
		 * Example: a new file /sdcard/Movies/Trip/a.mp4 whose parent /sdcard/Movies/Trip is not a
		 * folderMap key triggers a full loadVideoFolders. A change inside a known folder, an empty
		 * path or any exception leaves changed false, so the adapter only refreshes its folder
		 * fragments without restarting the activity.
		 */
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			boolean changed = false;
			try {
				String path = queryDataPath(uri, getContentResolver());
				try {
					// A file outside the known folders means the folder list has to be rebuilt
					if (!TextUtils.isEmpty(path) && folderMap != null) {
						if (folderMap.get(new File(path).getParent()) == null) {
							loadVideoFolders();
							changed = true;
						}
					}
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
			}
			if (!changed) {
				try {
					if (adapter != null) {
						adapter.refreshFolders(false);
					}
				} catch (Exception ex) {
				}
			}
		}
	}

    /**
     * Static, so the order outlives this activity instance; setSortType keeps it and the stored
     * preference in step, and loadSortType falls back to it when nothing is stored.
     */
    private static SORTTPYE sortType = SORTTPYE.SORT_TYPE_DT;
    /**
     * Set once an interstitial is dismissed, or in setUpContent when the stored dismissal period
     * equals DateTimeUtil.getDateAndPeriod(). While true, result 1114 neither loads nor shows
     * interstitials.
     */
    private static boolean adsSuppressed = false;
    /**
     * Counts results for request 1114. Starting at -1 makes the first result skip the ad.
     */
    private static int adCounter=-1;
    public static int nativeAdEnabled=0;
	/**
	 * Holds a loaded but unshown interstitial. adCallback clears it when the ad is dismissed or
	 * fails to show, so the next result loads a fresh one.
	 */
	private InterstitialAd interstitialAd;
    
    ProgressDialog progressDialog;
    OptionMenuDialog optionMenu;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    /**
     * Keys are folder paths, matched against File.getParent() of changed media; replaced on each
     * load in onFoldersLoaded.
     */
    HashMap folderMap;
    ProgressBar loadProgress;
    View progressLayout;
    TextView progressText;
    View playAllView;
    /**
     * Created once and reused, so unregistering before each registration keeps a single
     * registration across reloads.
     */
    StorageMonitor storageMonitor;
    private Preferences prefs;
    /**
     * Time of the first back press; a second press within 1500 ms of it finishes the activity.
     */
    private long lastBackPressTime;
    /**
     * Request code for IntroActivity; its result triggers the first folder load.
     */
    final int introRequestCode = 1111;
    /**
     * Carries posted UI work and the StorageMonitor callbacks.
     */
    final Handler handler = new Handler();
    /**
     * Null until the first load delivers folders and replaced on every reload, which is why
     * callers check it for null.
     */
    MainAdapter adapter;

    boolean folderLoaded = false;
    private boolean resumed = false;
    private final int defaultTab = 0;
    
    /**
     * Returns the base class's ActionBar unchanged, null included.
     */
    @Override
    protected ActionBar initActionBar(Toolbar toolbar) {
		ActionBar ab = super.initActionBar(toolbar);
		if (ab == null) {
			return null;
		}
		return ab;
    }

    /**
     * Registered in loadVideoFolders and unregistered in onDestroy. On the folder-list-replace
     * action, every folder fragment rebinds its adapter.
     */
    BroadcastReceiver folderReplaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	if (intent.getAction().equals("BROADCAST_INTENT_FOLDERLIST_REPLACE")) {
				if (adapter!=null) {
					adapter.refreshFolderData();
				}
			}
        }
    };

    /**
     * Called on each page change, so selection mode does not carry over to another tab.
     */
    private void resetSelection(){
		hideSelectionBar();
    }
    
    /**
     * Asks for confirmation, then deletes each checked item of the current page from the database,
     * keyed by item.getData(): history rows on the history page, favourites on the Favorite page.
     * Only a page with at least one item gets the toast, leaves selection mode and reloads its
     * list. An empty page or any exception does nothing visible.
     */
    private void removeSelectedItems(){
		new CustomAlertDialog(activity, R.string.B, R.string.z, new CustomAlertDialog.onCustomAlertDialogItemClickListener() {

			@Override
			public void onPositiveClick() {
				
				try{
					if(adapter!=null){
						int currentPage = viewPager.getCurrentItem();
						Fragment fragment = adapter.getItem(currentPage);
						if(fragment instanceof VideoListFragment){
							VideoListFragment videoListFragment = (VideoListFragment)fragment;
							String category = videoListFragment.getCategory();
							List itemList = videoListFragment.getItems();
							if(itemList!=null && itemList.size()>0){
								int size = itemList.size();
								for(int i=0;i<size;i++){
									MakePictureChoiceData item = (MakePictureChoiceData)itemList.get(i);
									if(item!=null && item.isChecked()){
										if(item.getData()!=null){
											LogManager.log("vrlog", "remove : "+item.getData());
											if(category.equals("history")){
												DBManager.getInstance(activity).removeHistory(item.getData());
											}else if(category.equals("Favorite")){
												DBManager.getInstance(activity).removeFavorite(item.getData());
											}
										}
									}
								}
								Toast.makeText(activity, R.string.A, Toast.LENGTH_SHORT).show();
								hideSelectionBar();
								videoListFragment.refresh(true);
							}
						}
					}
				}catch(Exception ex){
				}
			}
			
			@Override
			public void onNegativeClick() {
			}
		}).show();
    }
    
    /**
     * Posts a dialog only when GlobalApplication.getVersionCode() is below 1 and the last stored
     * prompt time is over a day (86400000 ms) old. Cancelling or accepting stores the current
     * time, which holds the prompt back for another day. Accepting opens this package's store page
     * through the market scheme, with a web store page as fallback when no activity handles that
     * scheme.
     */
    private void checkForUpdate() {
        if (1 > GlobalApplication.getVersionCode()) {
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            long timestamp = sharedPrefs.getLong("last_check_version_dayteon", 0);
            if (timestamp < System.currentTimeMillis() - 86400000) {
            	if(handler!=null){
	                handler.post(new Runnable() {
	                    public void run() {
	                        new AlertDialog.Builder(activity).setMessage(R.string.d)
	                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                                    @Override
	                                    public void onCancel(DialogInterface dialog) {
	                                        try {
												SharedPreferences.Editor editor = sharedPrefs.edit();
												editor.putLong("last_check_version_dayteon", System.currentTimeMillis());
												editor.apply();
											} catch (Exception ex) {}
	                                    }
	                                })
	                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        dialog.dismiss();
	                                        try {
												SharedPreferences.Editor editor = sharedPrefs.edit();
												editor.putLong("last_check_version_dayteon", System.currentTimeMillis());
												editor.apply();
											} catch (Exception ex) {}
	                                        String appPackageName = getPackageName();
	                                        try {
	                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
	                                                    + appPackageName)));
	                                        } catch (ActivityNotFoundException anfe) {
	                                            startActivity(new Intent(
	                                                    Intent.ACTION_VIEW,
	                                                    Uri.parse("https://play.google.com/store/apps/details?id="
	                                                            + appPackageName)));
	                                        }
	                                    }
	                                }).create().show();
	                    }
	                });
            	}
            }
        }
    }
    /**
     * Each sort choice stores a new SORTTPYE through setSortType and then has every folder
     * fragment rebind its adapter.
     */
    private OptionMenuDialog.OptionDialogItemClickListener optionMenuClickListener = 
    new OptionMenuDialog.OptionDialogItemClickListener() {
		
		@Override
		public void onSortAz() {
			setSortType(SORTTPYE.SORT_TYPE_ZA);
			if (adapter != null) { adapter.refreshFolderData(); }
		}
		
		@Override
		public void onSortZa() {
			setSortType(SORTTPYE.SORT_TYPE_AZ);
			if (adapter != null) { adapter.refreshFolderData(); }
		}
		
		@Override
		public void onSortDate() {
			setSortType(SORTTPYE.SORT_TYPE_DT);
			if (adapter != null) { adapter.refreshFolderData(); }
		}
		
		@Override
		public void onSortDb() {
			setSortType(SORTTPYE.SORT_TYPE_DB);
			if (adapter != null) { adapter.refreshFolderData(); }
		}
	};

    /**
     * Shared by two views. View v reuses one OptionMenuDialog, dismissing it if it is showing, and
     * reopens it only when the first tab is not refreshing. View C hides the soft keyboard from
     * the focused view, if any, before opening HttpListActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.v) {
				try {
					if (optionMenu == null) {
						optionMenu = new OptionMenuDialog(activity, R.style.b, optionMenuClickListener);
					}
					
					if (optionMenu != null && optionMenu.isShowing()) {
						optionMenu.dismiss();
					}
					if (adapter == null || !adapter.isFirstTabRefreshing()) {
						optionMenu.show();
					}
				} catch (Exception ex) {
					
				}
			} else if (v.getId() == R.id.C) {
				IBinder iBinder;
				try{
					View aView = MainActivity.this.getCurrentFocus();
					if(aView != null){
						iBinder = aView.getWindowToken();
						InputMethodManager manager = (InputMethodManager)MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(iBinder, 0);

					}
				}catch(Exception e){}
				startActivity(new Intent(activity, HttpListActivity.class));
			} 
		}
    };
    
    /**
     * Reads the stored name, defaulting to the current static sortType; Enum.valueOf throws
     * IllegalArgumentException if the stored string names no constant.
     */
    public static SORTTPYE loadSortType(){
		return SORTTPYE.valueOf(MyPreferences.Pref.getLastSortingType(GlobalApplication.getInstance(), sortType.name()));
	}
    
    /**
     * Attached to each interstitial in showInterstitial. A dismissal clears the ad, sets
     * adsSuppressed and stores the current date-and-period, which setUpContent compares on the
     * next start to keep ads off for that period. A failed show only clears the ad.
     */
    private FullScreenContentCallback adCallback = new FullScreenContentCallback(){
    	
    	@Override
    	public void onAdClicked(){
    		super.onAdClicked();
    		LogManager.log("FullScreenContentCallback", "onAdClicked");
    	}
    	
    	@Override
    	public void onAdDismissedFullScreenContent(){
    		super.onAdDismissedFullScreenContent();
    		LogManager.log("FullScreenContentCallback", "onAdDismissedFullScreenContent");
    		interstitialAd =null;
    		adsSuppressed = true;
    		MyPreferences.Pref.setAdFrontTodayTime(MainActivity.this, DateTimeUtil.getDateAndPeriod());
    	}
    	
    	@Override
    	public void onAdFailedToShowFullScreenContent(AdError adError){
    		super.onAdFailedToShowFullScreenContent(adError);
    		LogManager.log("FullScreenContentCallback", "onAdFailedToShowFullScreenContent");
    		interstitialAd = null;
    	}
    	
    	@Override
    	public void onAdImpression(){
    		super.onAdImpression();
    		LogManager.log("FullScreenContentCallback", "onAdImpression");
    	}
    	
    	@Override
    	public void onAdShowedFullScreenContent(){
    		super.onAdShowedFullScreenContent();
    		LogManager.log("FullScreenContentCallback", "onAdShowedFullScreenContent");
    	}
    };
    
    /**
     * Asks ADIniter for an interstitial. When one is ready, it is stored in interstitialAd with
     * adCallback attached before onLoaded runs, so onLoaded can show it.
     */
    private void showInterstitial(Function0 onLoaded){
    	ADIniter.getInstance(activity).loadInterstitialAd(new ADIniter.Callback(){
    		
    		@Override
    		public void onAdReady(InterstitialAd ad){
    			MainActivity.this.interstitialAd = ad;
    			MainActivity.this.interstitialAd.setFullScreenContentCallback(MainActivity.this.adCallback);
    			onLoaded.invoke();
    		}
    	});
    }

    /**
     * Updates the static field and persists its name, so later loadSortType calls and new
     * instances see the choice.
     */
    public static void setSortType(SORTTPYE type){
		sortType = type;
		MyPreferences.Pref.setLastSortingType(GlobalApplication.getInstance(), sortType.name());
	}
    
    /**
     * Shows the progress panel at 0% and starts VideoFolderList.loadVideos with three callbacks:
     * folders delivered, load finished and progress. It then registers folderReplaceReceiver.
     * Outside the try, it requests UMP consent when needed, so a failure above does not skip that.
     */
    private void loadVideoFolders() {
        try {
        	if(playAllView!=null) playAllView.setVisibility(View.GONE);
            loadProgress.setProgress(0);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText("0%");
            
            VideoFolderList.loadVideos(this, new VideoFolderList.Callback() {
		        @Override
		        public void onFoldersLoaded(final HashMap folderMap) {
		        	// Empties the map of the previous load before the new one replaces it.
		        	if(MainActivity.this.folderMap!=null) MainActivity.this.folderMap.clear();
		            setPlayAllVisible(true);
		            MainActivity.this.folderMap = folderMap;
		            // With no files no progress follows: the load ends here.
		            if(folderMap.isEmpty()) progressLayout.setVisibility(View.GONE);
                    try {
                    	folderLoaded = true;
                    	// Views are looked up again on every load, and a fresh MainAdapter
                    	// replaces any older one, so every tab is rebuilt from the new map.
                    	viewPager = findViewById(R.id.S0);
                        tabLayout = findViewById(R.id.C1);

                		adapter = new MainAdapter(activity, folderMap, getSupportFragmentManager());
				        viewPager.setAdapter(adapter);
				        // A limit of 4 with five pages keeps every page alive from any position.
				        viewPager.setOffscreenPageLimit(pageLimit);

		                // A reload keeps the pager: the listener of the last load goes first.
		                viewPager.clearOnPageChangeListeners();
		                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		                    @Override
		                    public void onPageSelected(int position) {
		                        setPlayAllVisible(true);
					            // Stores the page so the next setUpContent restores it through
					            // savedPage.
					            prefs.getPrefs().edit().putInt("pager_page", position).commit();
		                        resetSelection();
		                    }

		                    @Override
		                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		                    }

		                    @Override
		                    public void onPageScrollStateChanged(int state) {
		                    }
		                });

			            tabLayout.setSelectedIndicatorColors(new int[]{ getResources().getColor(R.color.f) });
				        tabLayout.setDistributeEvenly(true);
				        tabLayout.setTypeTextIconMulti(true);
				        tabLayout.setTabACenterAlign(false);
				        tabLayout.setWeight(true);
				        tabLayout.setViewPager(viewPager);
				        // Unregistering first avoids registering the same observer twice on a
				        // reload; any error from that call is swallowed.
				        if (storageMonitor == null) storageMonitor = new StorageMonitor(handler);
						try {
							getContentResolver().unregisterContentObserver(storageMonitor);
						} catch (Exception e) {}
						    getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, storageMonitor);
					} catch (Exception e) { }
		            // Restores the saved page without animation, 100 ms after the adapter and tabs
		            // are set.
		            handler.postDelayed(()->{
		            	try {
			                viewPager.setCurrentItem(savedPage, false);
			            } catch (Exception ex) {}
			        }, 100);
		            
		        }
			}, new Function0(){
		        @Override
		        public Object invoke(){
		        	progressLayout.setVisibility(View.GONE);
		        	if(adapter!=null) adapter.refreshFolderData();
		        	return null;
		        }
			}, new VideoFolderList.ProgressCallback(){
		        @Override
		        public void onProgress(int progress,int totalCount){
		        	// The total becomes the bar's max only on the report with progress 0. The text
		        	// rounds up: 1 of 3 gives ceil(33.3) = 34%, and 3 of 3 gives 100%.
		        	if(progress==0) loadProgress.setMax(totalCount);
		        	loadProgress.setProgress(progress);
		        	progressText.setText((int) Math.ceil(progress / (double) totalCount * 100) + "%");
		        }
			});
            
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_INTENT_FOLDERLIST_REPLACE");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                registerReceiver(folderReplaceReceiver, filter, RECEIVER_EXPORTED);
            }else{
                registerReceiver(folderReplaceReceiver,filter);
            }
        } catch (Exception ex) {}
        
        ManagerUMP.Companion.requestConsentIfNeeded(this);
    }

    /**
     * Restores t0 and clears the select-all box. v0 is hidden before the box is cleared, so the
     * checkbox listener, which acts only while v0 is visible, does not run applySelectAll. Both
     * list categories leave selection mode. History and Favorite pages then show O1 instead of v,
     * and other pages show v instead of O1.
     */
    private void hideSelectionBar(){
        try {
            findViewById(R.id.t0).setVisibility(View.VISIBLE);
            findViewById(R.id.v0).setVisibility(View.GONE);
            CheckBox check = findViewById(R.id.D);
            check.setChecked(false);
			if(adapter!=null) adapter.setListSelectionMode(false, "history");
			if(adapter!=null) adapter.setListSelectionMode(false, "Favorite");
			
			Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
			if(fragment instanceof VideoListFragment){
				VideoListFragment videoListFragment = (VideoListFragment)fragment;
				String category = videoListFragment.getCategory();
				if(category.equals("history") || category.equals("Favorite")){
					findViewById(R.id.v).setVisibility(View.GONE);
					findViewById(R.id.O1).setVisibility(View.VISIBLE);
					return;
				}
			}
			findViewById(R.id.v).setVisibility(View.VISIBLE);
			findViewById(R.id.O1).setVisibility(View.GONE);
        } catch (Exception ex) {}
    }


    /**
     * Checks or unchecks every item, but only on the history or Favorite page and only in the
     * fragment of that category.
     */
    private void applySelectAll(boolean checked){
		Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
		if(fragment instanceof VideoListFragment){
			VideoListFragment videoListFragment = (VideoListFragment)fragment;
			String category = videoListFragment.getCategory();
			if(category.equals("history")){
				if(adapter!=null) adapter.setListChecked(checked, "history");
			}else if(category.equals("Favorite")){
				if(adapter!=null) adapter.setListChecked(checked, "Favorite");
			}
		}
    }
    
    /**
     * Enters selection mode only on the history or Favorite page: swaps t0 for v0 and switches
     * that category's fragment. On other pages nothing changes.
     */
    private void showSelectionBar(){
        try {
			Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
			if(fragment instanceof VideoListFragment){
				VideoListFragment videoListFragment = (VideoListFragment)fragment;
				String category = videoListFragment.getCategory();
				if(category.equals("history") || category.equals("Favorite")){
		            findViewById(R.id.t0).setVisibility(View.GONE);
		            findViewById(R.id.v0).setVisibility(View.VISIBLE);
					if(adapter!=null) adapter.setListSelectionMode(true, category);
				}
			}
        } catch (Exception ex) {}
    }

    /**
     * Selection mode is judged by v0's visibility; the select-all listener relies on this.
     */
    public boolean isSelectionBarVisible() {
        return findViewById(R.id.v0) != null && findViewById(R.id.v0).getVisibility() == View.VISIBLE;
    }

    /**
     * Lets other classes refresh one tab's title with its visible item count.
     */
    public void updateFolderTab(String folderPath){
    	if(adapter!=null) adapter.updateFolderTitle(folderPath);
    }
    
    public void setPlayAllVisible(boolean visible) {
    	if(playAllView!=null) playAllView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Initial page, read from the pager_page preference in setUpContent and applied after each
     * folder load.
     */
    int savedPage = 0;
    private final int pageLimit = 4;
    /**
     * Tracks pause state; the deferred interstitial is shown only while it reports not paused.
     */
    private MyLifecycleObserver lifecycleObserver = new MyLifecycleObserver();
    /**
     * Tab order is fixed: 0 is the combined video list, 1 the folder grid, 2 the audio folders, 3
     * history and 4 Favorite. fragments, pageIcons and pageTitles must stay in this same order and
     * length.
     */
    class MainAdapter extends SlidingTabNavigationAdapter{
    	private ArrayList fragments = new ArrayList();
    	public ArrayList pageTitles = new ArrayList();
    	public ArrayList pageIcons = new ArrayList();
    	/**
    	 * Builds all five fragments from the folder map at once. The first tab merges every
    	 * folder's items into one list sorted by VideoFolderList.sortItems, the second gets
    	 * VideoFolderList.buildFolderList(map), and the audio tab has setAutoLoad(true) with no
    	 * items added here. Titles come from the folder fragments in list order as title(count),
    	 * so a tab with 12 visible items reads name(12). The two fixed strings for history and
    	 * Favorite are appended after them, which is why those two pages must stay last.
    	 */
    	public MainAdapter(final Context context, HashMap<String, ArrayList<MakePictureChoiceData>> map, FragmentManager fm){
    		super(context, fm);
    		
    		pageTitles.clear();
    		pageIcons.clear();
    		
    		fragments.clear();
    		
    		VideoFolderListFragment videoListFragment = new VideoFolderListFragment();
    		videoListFragment.setFilter(MainActivity.this.getResources().getString(R.string.I), "");
    		for(Iterator<String> iter = map.keySet().iterator();iter.hasNext();){
    			String path = iter.next();
				ArrayList<MakePictureChoiceData> imageList = map.get(path);
				videoListFragment.addItems(imageList);
			}
			if(videoListFragment.getItemList()!=null){
				VideoFolderList.sortItems(videoListFragment.getItemList());
			}
			fragments.add(0, videoListFragment);
			pageIcons.add(0);
			
			videoListFragment = new VideoFolderListFragment();
			videoListFragment.setUseFolderScan(true);
			videoListFragment.setFilter(MainActivity.this.getResources().getString(R.string.e), "");
			videoListFragment.addItems(VideoFolderList.buildFolderList(map));
			fragments.add(videoListFragment);
			pageIcons.add(0);

			videoListFragment = new VideoFolderListFragment();
			videoListFragment.setUseFolderScan(true);
			videoListFragment.setAudioMode();
			videoListFragment.setAutoLoad(true);
			videoListFragment.setFilter(MainActivity.this.getResources().getString(R.string.e), "");
			
			fragments.add(videoListFragment);
			pageIcons.add(R.drawable.G);
			
			VideoListFragment historyFragment = new VideoListFragment();
			historyFragment.setCategory("history");
            fragments.add(historyFragment);
            pageIcons.add(0);
			
			VideoListFragment favoriteFragment = new VideoListFragment();
			favoriteFragment.setCategory("Favorite");
            fragments.add(favoriteFragment);
            pageIcons.add(0);
            
            
			try{
	    		if(pageTitles!=null) pageTitles.clear();
	    		if(fragments!=null){
		    		Iterator itr = fragments.iterator();
		    		while(itr.hasNext()){
		    			Object obj = itr.next();
		    			if(obj instanceof VideoFolderListFragment){
		    				VideoFolderListFragment videoListFolderFragment = (VideoFolderListFragment)obj;
		    				pageTitles.add(videoListFolderFragment.getTitle() + "("+videoListFolderFragment.countVisibleItems()+")");
		    			}
		    		}

		    		pageTitles.add(context.getString(R.string.G));
		    		pageTitles.add(context.getString(R.string.F));
	    		}
			}catch(Exception ex){}
    	}
    	/**
    	 * The position indexes fragments directly, so it must be below the fragment count.
    	 */
    	@Override
    	protected Fragment createFragment(int position) {
    		return (Fragment) fragments.get(position);
    	}
    	
    	/**
    	 * Unboxes the stored id; it is 0 for every tab except the audio tab.
    	 */
    	@Override
    	public int getTabIconRes(int tabPosition) {
    		return (Integer) pageIcons.get(tabPosition);
    	}
    	/**
    	 * True while the first tab's fragment reports refreshing; the option menu stays closed
    	 * then.
    	 */
    	public boolean isFirstTabRefreshing(){
    		if(fragments!=null && fragments.size()>0){
    			if(fragments.get(0) instanceof VideoFolderListFragment){
    				return ((VideoFolderListFragment)fragments.get(0)).isRefreshing();
    			}
    		}
    		return false;
    	}
    	public void reloadAll(){
    		refreshFolders(true);
    	}
    	/**
    	 * With restartActivity true and PermissionOk.hasPermission returning true for request code
    	 * 1112, it starts a new MainActivity and stops. Otherwise, including when that check
    	 * returns false, each VideoFolderListFragment gets onPermissionsChanged. The history and
    	 * Favorite pages, being VideoListFragment, are not touched.
    	 */
    	public void refreshFolders(boolean restartActivity){
    		if (restartActivity) {
    	    	if(PermissionOk.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 1112)) {
    	    		startActivity(new Intent(activity, MainActivity.class));
    	    		return;
    	    	}
    		}
    		Iterator itr = fragments.iterator();
    		while(itr.hasNext()){
    			Object obj = itr.next();
    			if(obj instanceof VideoFolderListFragment){
    				VideoFolderListFragment videoListFolderFragment = (VideoFolderListFragment)obj;
					videoListFolderFragment.onPermissionsChanged();
				}
			}
    	}
    	/**
    	 * The tab count comes from the titles list, not from fragments, so both lists must have
    	 * the same length.
    	 */
    	@Override
    	public int getCount() {
    		return pageTitles.size();
    	}
    	@Override
    	public CharSequence getPageTitle(int position) {
    		return (CharSequence) pageTitles.get(position);
    	}
    	/**
    	 * Applies to every VideoListFragment whose category equals the argument; an unknown
    	 * category matches none.
    	 */
    	public void setListChecked(boolean checked, String category){
    		if(fragments!=null){
    			Iterator itr = fragments.iterator();
    			while(itr.hasNext()){
    				Object obj = itr.next();
    				if(obj instanceof VideoListFragment){
    					VideoListFragment videoListFragment = (VideoListFragment)obj;
    					if(videoListFragment.getCategory().equals(category)){
    						videoListFragment.setAllChecked(checked);
    					}
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Reloads the history and Favorite lists.
    	 */
    	public void refreshLists(){
    		Iterator itr = fragments.iterator();
    		while(itr.hasNext()){
    			Object obj = itr.next();
    			if(obj instanceof VideoListFragment){
    				((VideoListFragment)obj).refresh(true);
    			}
    		}
    	}
    	
    	/**
    	 * Rebinds each folder fragment's adapter; used after sort changes, replace broadcasts and
    	 * load completion.
    	 */
    	public void refreshFolderData(){
    		Iterator itr = fragments.iterator();
    		while(itr.hasNext()){
    			Object obj = itr.next();
    			if(obj instanceof VideoFolderListFragment){
    				VideoFolderListFragment videoListFolderFragment = (VideoFolderListFragment)obj;
    				videoListFolderFragment.refreshAdapter();
    			}
    		}
    	}
    	
    	/**
    	 * Uses the same category matching as setListChecked, but toggles selection mode instead of
    	 * check marks.
    	 */
    	public void setListSelectionMode(boolean checked, String category){
    		if(fragments!=null){
    			Iterator itr = fragments.iterator();
    			while(itr.hasNext()){
    				Object obj = itr.next();
    				if(obj instanceof VideoListFragment){
    					VideoListFragment videoListFragment = (VideoListFragment)obj;
    					if(videoListFragment.getCategory().equals(category)){
    						videoListFragment.setSelectionMode(checked);
    					}
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Finds the folder fragment whose filter path equals folderPath and retitles its tab as
    	 * title(count). The index advances for every fragment, not only folder ones, so it equals
    	 * the tab position.
    	 */
    	public synchronized void updateFolderTitle(String folderPath){
    		String title="";
    		int tabindex = 0;
    		Iterator itr = fragments.iterator();
    		
    		while(itr.hasNext()){
    			Object obj = itr.next();
    			if(obj instanceof VideoFolderListFragment){
    				VideoFolderListFragment videoListFolderFragment = (VideoFolderListFragment)obj;
    				if(folderPath.equals(videoListFolderFragment.getFilterPath())){
    					title = videoListFolderFragment.getTitle() + "("+videoListFolderFragment.countVisibleItems()+")";
    					break;
    				}
    			}
    			tabindex++;
    		}
    		if(tabLayout!=null){
    			tabLayout.setTabTitle(tabindex, title);
    		}
    	}
    	
    	/**
    	 * Plays the first tab's list. Only items whose type is not 777, 775 or 779 and that are
    	 * not http are queued, and the start position is counted within that filtered list.
    	 * Example: items [http X, local B, local C] with C last played give the queue [B, C],
    	 * starting at 1.
    	 */
    	public void playVideos(){
    		try{
				String videoPath = MyPreferences.Pref.getLastPlayVideo(activity);
				if(fragments!=null && fragments.size()>0){
					int index = 0;
					if(fragments.get(0) instanceof VideoFolderListFragment){
						ArrayList resultList = ((VideoFolderListFragment)fragments.get(0)).getItemList();
						
						// With a stored last video, playback starts at that item. If the path
						// matches no item, all items are queued from position 0 as below.
						if(!TextUtils.isEmpty(videoPath)){
							// Start at the last played video
							int position = 0;
							for(Iterator iter=resultList.iterator();iter.hasNext();){
								MakePictureChoiceData item = (MakePictureChoiceData)iter.next();
								if(item.getType()!=777 && item.getType()!=775 && item.getType()!=779 && !TextUtils.isEmpty(videoPath) && item.getData().equals(videoPath)){
									ArrayList videoItems = new ArrayList();
									for(Iterator nestedIter=resultList.iterator();nestedIter.hasNext();){
										MakePictureChoiceData other = (MakePictureChoiceData)nestedIter.next();
										if(!other.isHttp() && other.getType()!=777 && other.getType()!=775 && other.getType()!=779){
											videoItems.add(other);
											if(other==item){
												position = index;
											}
											index++;
										}
									}
									if(videoItems.size()>0){
										Intent intent = new Intent(activity, Utils.getVideoPlayActivityClass());
										intent.putParcelableArrayListExtra("ids", videoItems);
										intent.putExtra("position", position);
										startActivity(intent);
									}
									return;
								}
								position++;
							}
						}
						
						// With no stored path, or one that matches no item, all playable local
						// items are queued from position 0.
						ArrayList videoItems = new ArrayList();
						for(Iterator iter=resultList.iterator();iter.hasNext();){
							MakePictureChoiceData item = (MakePictureChoiceData)iter.next();
							if(item.getType()!=777 && item.getType()!=775 && item.getType()!=779 && !item.isHttp()){
								videoItems.add(item);
							}
						}
						
						if(videoItems.size()>0){
							Intent intent = new Intent(activity, Utils.getVideoPlayActivityClass());
							intent.putParcelableArrayListExtra("ids", videoItems);
							intent.putExtra("position", 0);
							startActivity(intent);
						}
					}
				}
			}catch(Exception ex){}
    	}
    }

    @Override
    protected void onPreCreate(final Bundle savedInstanceState){
    }
 
    /**
     * Order matters here: prefs must exist before savedPage is read and before any page change
     * writes pager_page, and the progress and play-all views are looked up before a load can use
     * them.
     */
    @Override
    protected void setUpContent(Bundle savedInstanceState) {
    	setContentView(R.layout.g);
    	prefs = new Preferences();
        prefs.init(MainActivity.this);
    	savedPage = prefs.getPrefs().getInt("pager_page", 0);
    	
    	getLifecycle().addObserver(lifecycleObserver);
        sendFinishBroadcast();
        initActionBar((Toolbar) findViewById(R.id.H1));
        setAppBarExpanded(true);
		if (MyPreferences.Pref.getAdFrontTodayTime(this, "x").equals(DateTimeUtil.getDateAndPeriod())) {
			adsSuppressed = true;
		}
        progressLayout = findViewById(R.id.l1);
        loadProgress = findViewById(R.id.n1);
        progressText = findViewById(R.id.I1);
        playAllView = findViewById(R.id.l);
        playAllView.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View view){
        		if(adapter!=null) adapter.playVideos();
        	}
        });
        findViewById(R.id.v).setOnClickListener(clickListener);
        findViewById(R.id.C).setOnClickListener(clickListener);
        findViewById(R.id.O1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectionBar();
			}
		});
        
        findViewById(R.id.h).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSelectionBar();
			}
		});
        
        findViewById(R.id.o).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeSelectedItems();
			}
		});
        
        // Ignored outside selection mode, as judged by isSelectionBarVisible.
        CheckBox check = findViewById(R.id.D);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isSelectionBarVisible()){
					applySelectAll(isChecked);
				}
			}
		});
        progressDialog = new ProgressDialog(this);
        final Intent intent = getIntent();
        // A landing intent skips the intro. The folder load and the forward to the player are
        // posted to run after setUpContent returns, and the player receives a copy of this intent
        // with only its target class changed. Otherwise, the intro's result starts the load in
        // onActivityResult.
        if (intent != null && intent.getBooleanExtra("isLanding", false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    loadVideoFolders();
                    final Intent videoIntent = new Intent(intent);
                    videoIntent.setClass(MainActivity.this, Utils.getVideoPlayActivityClass());
                    startActivity(videoIntent);
                }
            });

        } else {
    		startActivityForResult(new Intent(this, IntroActivity.class), introRequestCode);
        }

		// The banner is a standard-size AdView that fills the width of FrameLayout j0 and is
		// requested with ADIniter's request builder.
		if(bannerEnabled > 0){
			FrameLayout bannerLayout = findViewById(R.id.j0);
			BaseAdView mAdView = new AdView(this);
			AdSize size = AdSize.BANNER;
			mAdView.setAdSize(size);
			mAdView.setAdUnitId(ADIniter.bannerAdUnitId);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bannerLayout.addView(mAdView, layoutParams);

			AdRequest adRequest = ADIniter.createAdRequestBuilder().build();
			mAdView.loadAd(adRequest);
		}
		checkForUpdate();

		// From API 33 on, the notification permission is requested with code 1001, which
		// onRequestPermissionsResult does not branch on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{ android.Manifest.permission.POST_NOTIFICATIONS }, 1001);
			}
		}
    }
    
    /**
     * For 1112, a denied first result goes to PermissionOk.onDenied, and in either case the
     * adapter reloads through reloadAll. For 1115, the media read permissions asked after the
     * intro, the folder fragments refresh without a restart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if(requestCode == 1112){
				if(grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
					PermissionOk.onDenied(activity, 1112);
				}
				if(adapter != null) adapter.reloadAll();
			}else if(requestCode == 1115) {
				if(adapter != null) adapter.refreshFolders(false);
			}
	}
    
    /**
     * Handles three request codes: the intro result starts the first load and, from API 33, asks
     * for video and audio read permissions (answered as 1115); 1112 reloads; 1114 drives the
     * interstitial.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == introRequestCode) {
			loadVideoFolders();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            	ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO}, 1115);
            }
		}else if(requestCode == 1112) {
            if(adapter != null) adapter.reloadAll();
		}else if(requestCode == 1114){
			// The interstitial is shown once every five results
			boolean showAd = adCounter==0;
			// Trace: the counter runs -1, 0, 1, 2, 3, 4, then back to 0, so ads fall on the 2nd,
			// 7th and 12th results. With no ad loaded, one is fetched on every unsuppressed result
			// but shown only if this result's showAd was true and the activity is not paused when
			// it arrives. Otherwise the loaded ad waits for a result with showAd.
			if(!adsSuppressed && interstitialAd==null){
				showInterstitial(new Function0<Unit>(){
					
					@Override
					public Unit invoke(){
						if(showAd && interstitialAd!=null && !lifecycleObserver.isPaused()){
							interstitialAd.show(MainActivity.this);
						}
						return null;
					}
				});
			}else{
				if(!adsSuppressed){
					if(showAd){
						if(interstitialAd!=null){
							interstitialAd.show(this);
						}
					}
				}
			}
			adCounter++;
			if(adCounter>4){
				adCounter = 0;
			}
		}
    }
    
    /**
     * Example: two presses 1000 ms apart finish the activity. At 2000 ms apart, the second press
     * only shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime < System.currentTimeMillis() - 1500) {
            Toast.makeText(this, R.string.k, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
        	finish();
        	super.onBackPressed();
        }
    }

    /**
     * Each unregister has its own try, so a failure in one skips neither the other nor
     * super.onDestroy. The receiver is registered only once a folder load has run.
     */
    @Override
    protected void onDestroy() {
    	try	{
    		if (storageMonitor != null) {
    			getContentResolver().unregisterContentObserver(storageMonitor);
    		}
    	} catch(Exception e){
    	}

    	try	{
			unregisterReceiver(folderReplaceReceiver);
		} catch(Exception e){
		}
    	super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed=true;
        // History and favourites may have changed in the player or a folder screen.
        if(adapter!=null) adapter.refreshLists();
    }


}
