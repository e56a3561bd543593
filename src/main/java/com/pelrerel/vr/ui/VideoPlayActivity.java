/*
 * Runs a full-screen video player screen. It reads either a playlist of MakePictureChoiceData or a
 * single URI from the launching intent and prepares each item on a StartVideoAsyncTask. After a
 * short countdown, or at once in popup mode, it installs VLCServicePlayerFragment or
 * VLCServicePlayer2Fragment in the container. Button clicks go through onControlClicked to the
 * current playerFragment, and button state lives in view tags ("0"/"1", or "0"/"1"/"2" for repeat)
 * that other methods read back. Two broadcast receivers let a newer instance finish older ones and
 * let the player service stop playback or refresh the play/pause icon. The controls slide away
 * three seconds after the last showControlsTask post.
 */
package com.pelrerel.vr.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;
import com.pelrerel.vr.common.AnimUtils;
import com.pelrerel.vr.common.PermissionOk;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.common.VLCVideoUtils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.adapter.CheckBoxListReAdapter;
import com.pelrerel.vr.ui.fragment.VLCBaseFragment;
import com.pelrerel.vr.ui.fragment.VLCServicePlayer2Fragment;
import com.pelrerel.vr.ui.fragment.VLCServicePlayerFragment;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import kotlin.jvm.functions.Function0;

import mun.common.manager.LogManager;

/**
 * Implements View.OnClickListener so that every control registered in setUpContent reaches
 * onControlClicked by its view id.
 */
public class VideoPlayActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Distortion scale slider; its progress p becomes the scale (p + 70) / 100, and it is shown
     * only while glass mode is on.
     */
    private SeekBar scaleBar;

    /**
     * The fragment currently placed in the container. It is null before the first
     * showPlayer/showPlayer2 call and after a stop, so every forwarding call checks it first.
     */
    VLCBaseFragment playerFragment;

    /**
     * Raw list whose elements are cast to MakePictureChoiceData. It comes from the "ids" extra or
     * is built as a one-item list from the intent URI.
     */
    ArrayList playlist;

    private View overlayView;

    private ImageButton glassButton;
    private ImageButton mode360Button;

    /**
     * One timestamp shared by play/pause, previous, next, 360 and glass: a click within 700 ms of
     * the last accepted one is dropped, even when it is on a different one of these buttons.
     */
    private long lastClickTime;
    /**
     * Request code for the subtitle file picker; onActivityResult acts only on results carrying
     * this code.
     */
    final int subtitleRequestCode = 123;
    /**
     * Seek bar whose max is set to the duration by setDuration, so progress is in the same unit;
     * setTimeText formats it as milliseconds.
     */
    protected SeekBar progressBar;
    private AppCompatTextView currentTimeText;
    private AppCompatTextView durationText;
    private ImageButton playPauseButton;
    private ImageButton mirrorButton;

    private ImageButton repeatModeButton;

    private ImageView favoriteImage;
    private DownloadManager downloadManager;

    /**
     * Read from the "popupMode" extra; when true, onPostExecute skips the countdown and opens the
     * player chosen by the saved last play mode.
     */
    private boolean popupMode = false;

    /**
     * Captured in setUpContent and reapplied by onWindowFocusChanged to restore immersive full
     * screen.
     */
    private View decorView;
    private int uiFlags;


    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; it
     * carries the show/hide tasks and the play/pause refresh.
     */
    private Handler controlsHandler = new Handler();

    /**
     * Swaps the container's content for the given fragment. commitAllowingStateLoss lets this run
     * even after state is saved, for example when the countdown ends in the background, at the
     * cost of that change not surviving a restore.
     */
    private void replaceFragment(Fragment cartFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.M, cartFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Finishes this instance on any finish broadcast except one whose "uid" equals this instance's
     * instanceId; a null intent or a missing uid also finishes it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getStringExtra("uid") != null && instanceId.equals(intent.getStringExtra("uid"))) return;
            }

            finish();
        }
    };


    /**
     * Formats milliseconds as HH:mm:ss in UTC so that no time zone offset is added: 3,725,000 ms
     * gives "01:02:05". HH is hour of day, so 25 hours shows as "01:00:00". On any error the text
     * stays unchanged.
     */
    private void setTimeText(AppCompatTextView targetView, long time) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(time);
            targetView.setText(dateFormat.format(date));
        } catch (Exception e) {

        }
    }

    /**
     * Playlist position of the item being played; playNext and playPrevious wrap it at both ends.
     */
    private int currentIndex = 0;


    /**
     * Runs runModeChoice 100 ms later on the inherited handler; each run reschedules itself until
     * the bar is full, so the 19 steps from progress 1 to 20 take about 1.9 s.
     */
    private void scheduleRunMode() {
        handler.postDelayed(runModeChoice, 100);
    }

    /**
     * Example: with three items and index 2, the index becomes 3, wraps to 0, and the first item
     * is loaded again.
     */
    private void playNext() {
        currentIndex++;
        if (playlist != null && currentIndex >= playlist.size()) {
            currentIndex = 0;
        }

        if (playlist != null && playlist.size() > currentIndex) {
            // The constructor argument feeds onPreExecute and the execute argument feeds
            // doInBackground, so both get the same item.
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Cancels any pending countdown so that its onComplete cannot open a second player. Unlike
     * showPlayer, it leaves orientation alone, hides the 360, glass and projection buttons, and
     * saves last play mode as false so the next countdown preselects this player.
     */
    private void showPlayer2(MakePictureChoiceData pictureChoice) {
        try {
            handler.removeCallbacks(runModeChoice);
        } catch (Exception e) {

        }
        findViewById(R.id.q1).setVisibility(View.GONE);
        playerFragment = new VLCServicePlayer2Fragment();
        ((VLCServicePlayer2Fragment) playerFragment).setPictureChoice(pictureChoice);
        replaceFragment(playerFragment);
        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }

        mode360Button.setVisibility(View.GONE);
        glassButton.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);

        MyPreferences.Pref.setLastPlayMode(this, false);
    }

    /**
     * Example: at index 0 the index becomes -1 and wraps to the last item, size() - 1.
     */
    private void playPrevious() {
        currentIndex--;
        if (playlist != null && currentIndex < 0) {  // 현재 인덱스가 0 미만일 경우
            currentIndex = playlist.size() - 1;  // 마지막 인덱스로 설정
        }

        if (playlist != null && playlist.size() > currentIndex) {
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Reloads the current item through a fresh task; used for single-item repeat and when resume
     * is not possible.
     */
    private void playCurrent() {
        if (playlist != null && playlist.size() > currentIndex) {
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Forces landscape before installing VLCServicePlayerFragment and saves last play mode as
     * true, the value onPostExecute reads to preselect this option.
     */
    private void showPlayer(MakePictureChoiceData pictureChoice) {
        try {
            handler.removeCallbacks(runModeChoice);
        } catch (Exception e) {

        }

        findViewById(R.id.q1).setVisibility(View.GONE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        playerFragment = new VLCServicePlayerFragment();
        ((VLCServicePlayerFragment) playerFragment).setPictureChoice(pictureChoice);
        replaceFragment(playerFragment);

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }

        MyPreferences.Pref.setLastPlayMode(this, true);
    }

    /**
     * Applies the 360 state without saving it or logging it. It is used to restore the saved
     * preference at start-up; toggleMode360 is the path that persists the change.
     */
    private void setMode360State(boolean mode360) {
        // The tag written here is what toggleMode360 and onPostExecute read back, so it must match
        // the drawable shown.
        if (!mode360) {
            mode360Button.setTag("0");
            mode360Button.setBackgroundResource(R.drawable.o);
            if (playerFragment != null) playerFragment.setMode360(false);
        } else {
            mode360Button.setTag("1");
            mode360Button.setBackgroundResource(R.drawable.p);
            if (playerFragment != null) playerFragment.setMode360(true);
        }

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * The id checks are separate ifs, and an id matches at most one of them. A debounce return
     * leaves the whole method.
     */
    private void onControlClicked(int id) {
        if (id == R.id.Z0) {
            // Drops the click when the previous accepted click was under 700 ms ago.
            if (lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            // Tag "1" means playing, as set by setPlayPauseState, so the click pauses; any other
            // tag, including none, resumes.
            if (playPauseButton.getTag() != null && playPauseButton.getTag().equals("1")) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
        // Mirror state is only in the tag and the fragment; it is not saved, and onPostExecute
        // turns it off for each new item.
        if (id == R.id.k1) {
            if (mirrorButton != null) {
                if (mirrorButton.getTag() != null && "1".equals(mirrorButton.getTag())) {
                    mirrorButton.setBackgroundResource(R.drawable.k);
                    mirrorButton.setTag("0");

                    if (playerFragment != null) playerFragment.setMirrored(false);
                } else {
                    mirrorButton.setBackgroundResource(R.drawable.l);
                    mirrorButton.setTag("1");
                    if (playerFragment != null) playerFragment.setMirrored(true);
                }
            }
        }

        // Cycles the tag 0 → 1 → 2 → 0 and saves the new mode; autoAdvance reads this tag when
        // deciding what to play next.
        if (id == R.id.j1) {
            if (repeatModeButton != null) {
                if (repeatModeButton.getTag() != null) {
                    if (repeatModeButton.getTag().equals("0")) {
                        // 현재 모드가 반복 없음인 경우, 한 곡 반복 모드로 변경
                        repeatModeButton.setBackgroundResource(R.drawable.j);
                        repeatModeButton.setTag("1");  // 한 곡 반복 모드 설정
                        MyPreferences.Pref.setRepeatMode(this, 1);  // 한 곡 반복 설정
                    } else if (repeatModeButton.getTag().equals("1")) {
                        // 현재 모드가 한 곡 반복 모드인 경우, 전체 반복 모드로 변경
                        repeatModeButton.setBackgroundResource(R.drawable.i);
                        repeatModeButton.setTag("2");  // 전체 반복 모드 설정
                        MyPreferences.Pref.setRepeatMode(this, 2);  // 전체 반복 설정
                    } else if (repeatModeButton.getTag().equals("2")) {
                        // 현재 모드가 전체 반복 모드인 경우, 반복 없음으로 변경
                        repeatModeButton.setBackgroundResource(R.drawable.h);
                        repeatModeButton.setTag("0");  // 반복 없음 모드 설정
                        MyPreferences.Pref.setRepeatMode(this, 0);  // 반복 없음 설정
                    }
                }
            }

            // Posting showControlsTask keeps the controls visible and restarts their three-second
            // hide timer.
            if (controlsHandler != null) controlsHandler.post(showControlsTask);
        }


        if (id == R.id.W0) {
            if (lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();
            playPrevious();
        }

        if (id == R.id.X0) {
            if (lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();
            playNext();
        }
        // The g button toggles the controls and the f button closes the screen.
        if (id == R.id.g) {
            toggleControls();
        }
        if (id == R.id.f) {
            finish();
        }

        if (id == R.id.q) {
            // Switches to popup only when PermissionOk.requestOverlayPermission returns true for
            // request code 1; otherwise this click does nothing more.
            if (PermissionOk.requestOverlayPermission(this, 1)) {
                if (playerFragment != null) {
                    playerFragment.switchToPopup();
                }
            }
        }

        // languages and codePages are parallel string arrays: the label at index i selects the
        // code page at index i.
        if (id == R.id.A) {
            String[] languages = getResources().getStringArray(R.array.a);
            String[] codePages = getResources().getStringArray(R.array.b);

            // ids becomes the index of the current subtitle encoding, matched without case; if the
            // third code page matches, ids is 2. With no match, a null encoding or any error, it
            // falls back to 0.
            int ids = 0;
            try {
                if (playerFragment != null) {
                    String codepage = playerFragment.getPictureChoice().getSubEncode();
                    boolean found = false;
                    for (String s : codePages) {
                        if (s.toUpperCase().equals(codepage.toUpperCase())) {
                            found = true;
                            break;
                        } else {
                            ids++;
                        }
                    }
                    // 일치하는 코드 페이지가 없으면 첫 항목 선택
                    if (!found) ids = 0;
                }
            } catch (Exception e) {
                ids = 0;
            }

            ArrayList<String> itemList = new ArrayList<>();
            Collections.addAll(itemList, languages);
            CheckBoxListReAdapter adapter = new CheckBoxListReAdapter(getActivity(), ids, itemList);

            ViewGroup frameLayout = new FrameLayout(getActivity());
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
            frameLayout.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.o).setView(frameLayout);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Scrolls after show() so the preselected encoding is in view when the list is long.
            recyclerView.getLayoutManager().scrollToPosition(ids);

            adapter.setCallback(new CheckBoxListReAdapter.Callback() {
                @Override
                public void onItemClick(int pos) {
                    if (alertDialog != null) alertDialog.dismiss();
                    // The bound check ignores a tap on a label that has no matching code page.
                    if (codePages != null && pos < codePages.length) {
                        if (playerFragment != null) playerFragment.setSubtitleEncoding(codePages[pos]);
                    }
                }
            });
        }

        // Two-item menu anchored to the button: item 0 opens the file picker, and any other item
        // asks the fragment for its subtitle tracks.
        if (id == R.id.B) {
            ArrayList<String> itemList = new ArrayList<>();
            itemList.add(getString(R.string.p));
            itemList.add(getString(R.string.r));

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemList);
            final ListPopupWindow popup = new ListPopupWindow(getActivity());

            popup.setAnchorView(findViewById(R.id.B));
            popup.setAdapter(adapter);
            popup.setModal(false);
            popup.setWidth(Utils.dpToPx(getActivity(), 150.0F));

            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    popup.dismiss();

                    if (position == 0) {
                        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                        // The picker receives the current playlist item under "data"; its result
                        // returns through onActivityResult with subtitleRequestCode.
                        intent.putExtra("data", (Parcelable) playlist.get(currentIndex));
                        startActivityForResult(intent, subtitleRequestCode);
                    } else {
                        if (playerFragment != null) playerFragment.showSubtitleTracks();
                    }
                }
            });
            popup.show();
        }


        // Seeks 10,000 ms forward (n) or back (r) through the fragment and keeps the controls up.
        if (id == R.id.n) {
            if (playerFragment != null) playerFragment.seekBy(10000);

            if (controlsHandler != null) {
                controlsHandler.post(showControlsTask);
            }
        }

        if (id == R.id.r) {
            if (playerFragment != null) playerFragment.seekBy(-10000);

            if (controlsHandler != null) {
                controlsHandler.post(showControlsTask);
            }
        }

        if (id == R.id.u) {
            // Steps through the fixed orientations LANDSCAPE → REVERSE_PORTRAIT →
            // REVERSE_LANDSCAPE → PORTRAIT → LANDSCAPE. Sensor landscape goes to portrait, sensor
            // portrait goes to landscape, and any other value goes to portrait.
            int current = getRequestedOrientation();
            if (current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == current) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == current) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == current) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else {
                            if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == current) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == current) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (id == R.id.k) {
            // The favorite title and thumbnail prefer the fragment's VideoInfo and fall back to
            // the playlist item's own name and thumbnail.
            MakePictureChoiceData pictureChoiceData = (MakePictureChoiceData) playlist.get(currentIndex);

            String title = pictureChoiceData.getName();
            String thum = pictureChoiceData.getThumbnail();

            if (playerFragment != null) {
                VideoInfo vdfInfo = playerFragment.getVideoInfo();
                if (vdfInfo != null && vdfInfo.getTitle() != null) {
                    title = vdfInfo.getTitle();
                }

                if (vdfInfo != null && vdfInfo.getThumbnail() != null) {
                    thum = vdfInfo.getThumbnail();
                }
            }

            ArrayList data = DBManager.getInstance(activity).getFavorites(pictureChoiceData.getData());
            // Existing rows for this data key mean the click removes the favorite (icon q);
            // otherwise it adds one (icon r). This matches the icons onPostExecute sets.
            if (data != null && data.size() > 0) {
                favoriteImage.setImageResource(R.drawable.q);
                DBManager.getInstance(activity).removeFavorite(pictureChoiceData.getData());
                Toast.makeText(activity, R.string.x, Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsLog.logFavoriteRemove(activity, 1);
            } else {
                favoriteImage.setImageResource(R.drawable.r);
                // The last argument is the web page for http items, taken from getWeb() when it is
                // non-empty and otherwise from the URL itself, and "" for local files.
                DBManager.getInstance(activity).addFavoriteWithWeb(pictureChoiceData.getData(), title, thum, (HttpVideoUrlParser.isHttpUrl(pictureChoiceData.getData()) ? (!TextUtils.isEmpty(pictureChoiceData.getWeb()) ? pictureChoiceData.getWeb() : pictureChoiceData.getData()) : ""));
                Toast.makeText(activity, R.string.s, Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsLog.logFavoriteAdd(activity, 1);
            }
        }

        if (id == R.id.s) {
            // Picks a projection: the three labels map by index to the three codes passed to the
            // fragment's selectProjection.
            final int[] codes = {201, 202, 213};
            String[] strings = {getString(R.string.i), getString(R.string.h), getString(R.string.j)};

            new AlertDialog.Builder(activity).setItems(strings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int code = codes[which];
                    playerFragment.selectProjection(code);
                }
            }).create().show();
        }

        // Debounced like play/pause, then toggles 360 through the path that saves and logs.
        if (id == R.id.V) {
            if (lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            toggleMode360();
        }

        // Debounced, then toggles glass mode through the path that saves and logs.
        if (id == R.id.i0) {
            if (lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            toggleGlassMode();
        }

        // Shows the current video URI, and its neutral button queues a DownloadManager request for
        // it into the public Downloads folder.
        if (id == R.id.X) {
            if (playerFragment != null) {
                final Uri uri = playerFragment.getVideoUri();
                if (uri != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(uri.toString()).setTitle("Down");
                    builder.setNeutralButton("down", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The download service is looked up on first use and kept for later
                            // downloads.
                            if (downloadManager == null) {
                                // DOWNLOAD_SERVICE 로써 다운로드 서비스 생성
                                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            }
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setTitle("Down");
                            request.setDescription(uri.toString());

                            // On Android Q and later the file goes straight into Downloads with a
                            // prefixed timestamp name. Older versions create a subfolder first and
                            // name the file by timestamp alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MXVR_" + System.currentTimeMillis() + ".mp4");
                            } else {
                                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/MXVR");
                                folder.mkdirs();
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/MXVR", System.currentTimeMillis() + ".mp4");
                            }
                            downloadManager.enqueue(request);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Flips the 360 state and also saves it and logs it, unlike setMode360State.
     */
    private void toggleMode360() {
        // Concatenating with "" turns a missing tag into "null", so an untagged button counts as
        // off.
        boolean mode360 = "1".equals("" + mode360Button.getTag());
        if (mode360) {
            mode360Button.setTag("0");
            mode360Button.setBackgroundResource(R.drawable.o);
            if (playerFragment != null) playerFragment.setMode360(false);

            MyPreferences.Pref.set360Mode(this, false);
            FirebaseAnalyticsLog.logClick360(activity, false);
        } else {
            mode360Button.setTag("1");
            mode360Button.setBackgroundResource(R.drawable.p);
            if (playerFragment != null) playerFragment.setMode360(true);

            MyPreferences.Pref.set360Mode(this, true);
            FirebaseAnalyticsLog.logClick360(activity, true);
        }

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Flips glass mode, saves it and logs it. The scale bar is shown only while glass mode is
     * on.
     */
    private void toggleGlassMode() {
        // Same tag test as toggleMode360: only the tag "1" counts as on.
        boolean glass = "1".equals("" + glassButton.getTag());
        if (glass) {
            glassButton.setTag("0");
            glassButton.setBackgroundResource(R.drawable.s);

            if (playerFragment != null) playerFragment.setGlassMode(false);
            if (scaleBar != null) scaleBar.setVisibility(View.GONE);
            MyPreferences.Pref.setGlassMode(this, false);
            FirebaseAnalyticsLog.logClickGlass(activity, false);
        } else {
            glassButton.setTag("1");
            glassButton.setBackgroundResource(R.drawable.t);

            if (playerFragment != null) playerFragment.setGlassMode(true);
            if (scaleBar != null) scaleBar.setVisibility(View.VISIBLE);
            MyPreferences.Pref.setGlassMode(this, true);
            FirebaseAnalyticsLog.logClickGlass(activity, true);
        }

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Drawable n stands for playing and m for paused. Posting showControlsTask makes each state
     * change keep the controls on screen.
     */
    private void updatePlayPauseIcon() {
        if (playPauseButton.getTag() != null && playPauseButton.getTag().equals("1")) {
            playPauseButton.setBackgroundResource(R.drawable.n);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.m);
        }

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Uses the same tag-to-drawable mapping as the repeat click cycle; an unknown tag leaves the
     * background as it is.
     */
    private void updateRepeatModeIcon() {
        if (repeatModeButton != null && repeatModeButton.getTag() != null) {
            // 모드에 따라서 아이콘 변경
            if (repeatModeButton.getTag().equals("0")) {
                // 반복 없음
                repeatModeButton.setBackgroundResource(R.drawable.h);
            } else if (repeatModeButton.getTag().equals("1")) {
                // 한 곡 반복
                repeatModeButton.setBackgroundResource(R.drawable.j);
            } else if (repeatModeButton.getTag().equals("2")) {
                // 전체 반복
                repeatModeButton.setBackgroundResource(R.drawable.i);
            }
        }
    }

    /**
     * Applies glass mode without saving or logging; setUpContent uses it to restore the
     * preference.
     */
    private void setGlassModeState(boolean glass) {
        if (!glass) {
            glassButton.setTag("0");
            glassButton.setBackgroundResource(R.drawable.s);
            if (playerFragment != null) playerFragment.setGlassMode(false);
            if (scaleBar != null) scaleBar.setVisibility(View.GONE);
        } else {
            glassButton.setTag("1");
            glassButton.setBackgroundResource(R.drawable.t);
            if (playerFragment != null) playerFragment.setGlassMode(true);
            if (scaleBar != null) scaleBar.setVisibility(View.VISIBLE);
        }

        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }
    /**
     * Decides what follows the current item from the repeat tag: "1" replays it, "2" moves on with
     * wrap-around, and "0" or a missing tag plays nothing. Controls are shown in every case.
     */
    public void autoAdvance() {
        if (repeatModeButton != null && repeatModeButton.getTag() != null) {
            if (!repeatModeButton.getTag().equals("0")) { // "0"이 아닌 경우에만 실행

                if (repeatModeButton.getTag().equals("1")) {
                    // 한 곡 반복: 현재 곡 다시 재생
                    playCurrent();
                } else if (repeatModeButton.getTag().equals("2")) {
                    // 전체 반복: 다음 곡으로 이동
                    playNext();
                }
            }
        }

        // UI 갱신 (항상 실행)
        if (controlsHandler != null) {
            controlsHandler.post(showControlsTask);
        }
    }


    /**
     * Returns the intent's data URI, or null when there is no intent or no data.
     */
    protected Uri getIntentUri() {
        Intent activityIntent = getIntent();
        if (activityIntent == null) return null;
        if (activityIntent.getData() != null)
            return activityIntent.getData();

        return null;
    }

    /**
     * The duration becomes the seek bar maximum, so later setProgressTime values must use the same
     * unit; it is also written to the duration label.
     */
    public void setDuration(int duration) {
        if (progressBar != null) progressBar.setMax(duration);
        try {
            setTimeText(durationText, duration);
        } catch (Exception e) {

        }
    }

    /**
     * Moves the seek bar and the elapsed-time label; a null label only makes setTimeText's caught
     * error leave it unchanged.
     */
    public void setProgressTime(int currentPosition) {
        if (progressBar != null) progressBar.setProgress(currentPosition);
        try {
            setTimeText(currentTimeText, currentPosition);
        } catch (Exception e) {

        }
    }

    /**
     * Sets mirroring from outside. Without mirrorButton, nothing happens, not even on the
     * fragment.
     */
    public void setMirrorState(boolean mirrored) {
        if (mirrorButton != null) {
            if (mirrored) {
                mirrorButton.setBackgroundResource(R.drawable.l);
                mirrorButton.setTag("1");
                if (playerFragment != null) playerFragment.setMirrored(true);
            } else {
                mirrorButton.setBackgroundResource(R.drawable.k);
                mirrorButton.setTag("0");
                if (playerFragment != null) playerFragment.setMirrored(false);
            }
        }
    }

    /**
     * Pauses the fragment first, then sets the tag to "0" and the icon.
     */
    public void pausePlayback() {
        if (playerFragment != null) playerFragment.pausePlayback();
        setPlayPauseState(false);
    }

    /**
     * Marks the state as playing before acting. If there is no fragment, or it reports it cannot
     * resume, the current item is reloaded through a new task.
     */
    public void resumePlayback() {
        setPlayPauseState(true);

        if (playerFragment != null && playerFragment.isResumable()) {
            playerFragment.resumePlayback();
        } else {
            playCurrent();
        }
    }

    /**
     * The single place that writes the play/pause tag; updatePlayPauseIcon then redraws from that
     * tag.
     */
    public void setPlayPauseState(boolean playing) {
        if (playing) {
            playPauseButton.setTag("1");
        } else {
            playPauseButton.setTag("0");
        }

        updatePlayPauseIcon();
    }

    /**
     * Shows or hides the view with id A; any lookup failure is swallowed.
     */
    public void setLoadingVisible(boolean visible) {
        try {
            if (visible) {
                findViewById(R.id.A).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.A).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the title when it is non-empty, and otherwise the last path segment of url:
     * "/sdcard/Movies/clip.mp4" shows "clip.mp4". With neither, the label is cleared.
     */
    public void setTitle2(String title, String url) {
        String file = "";

        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    file = (new File(url)).getName();
                } catch (Exception e) {
                    file = "";
                }
            } else {
                file = "";
            }
        } else {
            file = title;
        }

        ((TextView) findViewById(R.id.W1)).setText(file);
    }

    /**
     * Decides by the visibility of the G1 view, which the show and hide tasks slide in and out.
     */
    public void toggleControls() {
        if (findViewById(R.id.G1).getVisibility() == View.VISIBLE) {
            if (controlsHandler != null) controlsHandler.post(hideControlsTask);
        } else {
            if (controlsHandler != null) controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Nothing is needed before content setup here.
     */
    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        // The receiver is registered before the broadcast is sent, so this instance also hears its
        // own uid; finishReceiver ignores it.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("vr.Player.finish.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(finishReceiver, filter2, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter2);
        }

        // Tells older player instances to finish; they see a uid other than their own.
        Intent ints5 = new Intent("vr.Player.finish.action");
        ints5.putExtra("uid", instanceId);
        sendBroadcast(ints5);

        try {
            decorView = getWindow().getDecorView();
            // Keeps the current flags and adds sticky immersive, fullscreen and hidden navigation;
            // onWindowFocusChanged applies the result.
            uiFlags = getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } catch (Exception e) {

        }

        setContentView(R.layout.i);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        currentTimeText = findViewById(R.id.a1);
        durationText = findViewById(R.id.Y0);

        progressBar = findViewById(R.id.o1);

        seekListener = new SeekBarListener();
        progressBar.setOnSeekBarChangeListener(seekListener);

        findViewById(R.id.q).setOnClickListener(this);
        findViewById(R.id.A).setOnClickListener(this);
        findViewById(R.id.B).setOnClickListener(this);
        findViewById(R.id.u).setOnClickListener(this);
        findViewById(R.id.X).setOnClickListener(this);
        findViewById(R.id.n).setOnClickListener(this);
        findViewById(R.id.r).setOnClickListener(this);
        playPauseButton = findViewById(R.id.Z0);
        playPauseButton.setOnClickListener(this);
        // Starts paused, with tag "0" and the paused icon.
        setPlayPauseState(false);

        mirrorButton = findViewById(R.id.k1);
        mirrorButton.setTag("0");
        mirrorButton.setOnClickListener(this);

        repeatModeButton = findViewById(R.id.j1);  // 반복 모드 버튼
        repeatModeButton.setOnClickListener(this);
        // The saved repeat mode int becomes the tag string, so 2 becomes "2".
        repeatModeButton.setTag("" + MyPreferences.Pref.getRepeatMode(this));
        updateRepeatModeIcon();

        findViewById(R.id.W0).setOnClickListener(this);
        findViewById(R.id.X0).setOnClickListener(this);
        findViewById(R.id.f).setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);

        favoriteImage = findViewById(R.id.k);
        favoriteImage.setOnClickListener(this);

        overlayView = findViewById(R.id.s);
        overlayView.setOnClickListener(this);

        glassButton = findViewById(R.id.i0);
        mode360Button = findViewById(R.id.V);

        // glass and 360 are restored before scaleBar is looked up, so setGlassModeState skips the
        // slider step; the slider's visibility is set from the same preference just below.
        setGlassModeState(MyPreferences.Pref.isGlassMode(this));
        setMode360State(MyPreferences.Pref.is360Mode(this));

        glassButton.setOnClickListener(this);
        mode360Button.setOnClickListener(this);

        scaleBar = findViewById(R.id.p1);
        if (scaleBar != null) {
            // Range 0..45 maps to the scale (progress + 70) / 100, that is 0.70..1.15. The start
            // value 27 gives 0.97. The listener is attached after setProgress, so this start value
            // is not sent to the player.
            scaleBar.setMax(45);
            // Sets progress 27 before the listener exists, so the player gets no scale until the
            // user moves the slider.
            scaleBar.setProgress(45 - 18);
        }

        if (MyPreferences.Pref.isGlassMode(this)) {
            scaleBar.setVisibility(View.VISIBLE);
        } else {
            scaleBar.setVisibility(View.GONE);
        }

        // Both a change and the end of a drag push the scale: progress 45 gives 1.15 and progress
        // 0 gives 0.70.
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (playerFragment != null) playerFragment.setDistortionScale(((float) (seekBar.getProgress() + 70)) / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerFragment != null) playerFragment.setDistortionScale(((float) (seekBar.getProgress() + 70)) / 100);
            }
        });

        if (getIntent() != null) {
            // Reads the URI before the playlist, so the single-URI path is used only when the
            // "ids" list is missing or empty.
            Uri intentUri = getIntentUri();

            playlist = getIntent().getParcelableArrayListExtra("ids");
            popupMode = getIntent().getBooleanExtra("popupMode", false);

            if (playlist != null && playlist.size() > 0) {
                // An out-of-range "position" falls back to the first item: with three items and
                // position 5, index 0 is played.
                currentIndex = getIntent().getIntExtra("position", 0);
                try {
                    if (playlist.size() > currentIndex) {

                        new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));

                    } else if (playlist.size() > 0) {
                        currentIndex = 0;
                        new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            } else if (intentUri != null) {

                // Builds a one-item playlist from the URI plus the "title", "web" and "thum"
                // extras, so all later code can index playlist the same way.
                playlist = new ArrayList<>();

                String location = intentUri.toString();
                String name = getIntent().getStringExtra("title");
                String web = getIntent().getStringExtra("web");
                String thum = getIntent().getStringExtra("thum");

                MakePictureChoiceData data = new MakePictureChoiceData();
                data.setData(location);
                data.setName(name);
                if (!TextUtils.isEmpty(web)) data.setWeb(web);
                if (!TextUtils.isEmpty(thum)) {
                    data.setThumbnail(thum);

                    LogManager.debug("mun", "thum : " + thum);
                }

                playlist.add(data);

                currentIndex = 0;
                new StartVideoAsyncTask(data).execute((MakePictureChoiceData) playlist.get(currentIndex));
            } else {
                LogManager.debug("mun", "sibal");
            }
        }


        try {
            // Registered after loading starts. Registration errors are ignored, which leaves the
            // player-service controls without effect on this screen.
            IntentFilter playerFilter = new IntentFilter();
            playerFilter.addAction(VlcPlayerService.STOP_ACTION);
            playerFilter.addAction(VlcPlayerService.SWITCH_VIDEO_ACTION);
            playerFilter.addAction(VlcPlayerService.PLAY_PAUSE_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(playerReceiver, playerFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(playerReceiver, playerFilter);
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the picked subtitle only for this request code, a RESULT_OK and a non-empty
        // "sub_mrl" path.
        if (requestCode == subtitleRequestCode && resultCode == RESULT_OK && data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("sub_mrl"))) {
                playerFragment.setSubtitleFile(new File(data.getStringExtra("sub_mrl")));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops and destroys the fragment by hand, then drops the reference. Errors are swallowed
        // so that finish() still runs.
        try {
            if (playerFragment != null) {
                playerFragment.stopAndReset();

                try {
                    playerFragment.onDestroy();
                } catch (Throwable e) {

                }

                playerFragment = null;
            }
        } catch (Throwable e) {

        }

        finish();
    }

    @Override
    public void onClick(View view) {
        // Every registered control ends up here, identified only by its view id.
        onControlClicked(view.getId());
    }


    /**
     * Kept as a field so the same listener instance stays attached to the progress bar.
     */
    private SeekBarListener seekListener;

    /**
     * During a user drag, each change cancels the pending hide and seeks at once. Releasing seeks
     * again and re-arms the hide three seconds later.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgressTime also moves the bar, and without this check
            // that would loop back into the player.
            if (fromUser) {
                try {
                    if (controlsHandler != null && hideControlsTask != null)
                        controlsHandler.removeCallbacks(hideControlsTask);

                    if (playerFragment != null)
                        playerFragment.seekToTime(seekBar.getProgress());

                    setTimeText(currentTimeText, progress);

                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                LogManager.debug("mun", "SeekBarListener :: " + seekBar.getProgress());

                if (playerFragment != null)
                    playerFragment.seekToTime(seekBar.getProgress());
                if (controlsHandler != null && hideControlsTask != null)
                    controlsHandler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Slides the top and bottom control views in only if they are hidden, then removes any pending
     * hide and posts a new one, so each post extends visibility by three seconds.
     */
    private Runnable showControlsTask = new Runnable() {
        public void run() {
            try {
                if (findViewById(R.id.G1).getVisibility() != View.VISIBLE) {
                    AnimUtils.slideInFromTop(findViewById(R.id.G1), true);
                    AnimUtils.slideInFromBottom(findViewById(R.id.f1), true);
                }

                if (controlsHandler != null) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Slides both control views out only if the top one is visible, so a repeated hide does
     * nothing.
     */
    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            try {
                if (findViewById(R.id.G1).getVisibility() == View.VISIBLE) {
                    AnimUtils.slideOutToTop(findViewById(R.id.G1), true);
                    AnimUtils.slideOutToBottom(findViewById(R.id.f1), true);
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so one failed unregister does not skip the others.
        // Removing runModeChoice stops a countdown that would otherwise open a player on a dead
        // activity.
        super.onDestroy();

        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(playerReceiver);
        } catch (Exception e) {

        }

        try {
            handler.removeCallbacks(runModeChoice);
        } catch (Exception e) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags when focus returns, for example after a dialog closes,
        // because the system bars can reappear while focus is elsewhere.
        if (hasFocus) {
            try {
                decorView.setSystemUiVisibility(uiFlags);
            } catch (Exception e) {

            }
        }
    }

    /**
     * onPreExecute shows or hides the navigation buttons, doInBackground probes local files off
     * the main thread, and onPostExecute configures the screen and starts the player or the
     * countdown.
     */
    private class StartVideoAsyncTask extends AsyncTask<MakePictureChoiceData, Integer, MakePictureChoiceData> {
        MakePictureChoiceData data;

        public StartVideoAsyncTask(MakePictureChoiceData data) {
            this.data = data;
        }

        @Override
        protected MakePictureChoiceData doInBackground(MakePictureChoiceData... params) {
            MakePictureChoiceData pictureChoice = null;

            try {
                pictureChoice = params[0];
            } catch (Exception e) {

            }

            // Only non-http items with a location are probed for duration, and a failed probe
            // still lets the item play.
            if (pictureChoice != null && pictureChoice.getData() != null && !HttpVideoUrlParser.isHttpUrl(pictureChoice.getData())) {
                try {
                    VLCVideoUtils.extractVideoDuration(getActivity(), pictureChoice);
                } catch (Throwable error) {

                }
            }

            return pictureChoice;
        }

        @Override
        protected void onPostExecute(MakePictureChoiceData pictureChoice) {
            super.onPostExecute(pictureChoice);

            // Hides the loading view even when no item came back.
            setLoadingVisible(false);

            if (pictureChoice != null) {
                LogManager.debug("mun", "StartVideoAsyncTask : " + pictureChoice.getData());

                // The item carries the current 360 and glass tags, with mirror off, into the
                // fragment through setPictureChoice.
                pictureChoice.setModeMirror(false);

                if ("1".equals("" + mode360Button.getTag())) {
                    pictureChoice.setMode360(true);
                } else {
                    pictureChoice.setMode360(false);
                }

                if ("1".equals("" + glassButton.getTag())) {
                    pictureChoice.setModeVr(true);
                } else {
                    pictureChoice.setModeVr(false);
                }

                final MakePictureChoiceData finalPictureChoice = pictureChoice;

                setTitle2(pictureChoice.getName(), pictureChoice.getData());


                // http items get no repeat, previous or next buttons but get download. Local items
                // get the opposite and are saved as the last played video.
                if (pictureChoice.getData() != null && HttpVideoUrlParser.isHttpUrl(pictureChoice.getData())) {
                    repeatModeButton.setVisibility(View.GONE);
                    findViewById(R.id.W0).setVisibility(View.GONE);
                    findViewById(R.id.X0).setVisibility(View.GONE);
                    findViewById(R.id.X).setVisibility(View.VISIBLE);

                    if (favoriteImage != null) {
                        favoriteImage.setVisibility(View.VISIBLE);

                        ArrayList data = DBManager.getInstance(activity).getFavorites(pictureChoice.getData());
                        if (data != null && data.size() > 0) {
                            favoriteImage.setImageResource(R.drawable.r);
                        } else {
                            favoriteImage.setImageResource(R.drawable.q);
                        }
                    }
                    FirebaseAnalyticsLog.logUrlVideoLoad(activity);
                } else {
                    favoriteImage.setVisibility(View.VISIBLE);
                    ArrayList data = DBManager.getInstance(activity).getFavorites(pictureChoice.getData());
                    if (data != null && data.size() > 0) {
                        favoriteImage.setImageResource(R.drawable.r);
                    } else {
                        favoriteImage.setImageResource(R.drawable.q);
                    }
                    repeatModeButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.W0).setVisibility(View.VISIBLE);
                    findViewById(R.id.X0).setVisibility(View.VISIBLE);
                    findViewById(R.id.X).setVisibility(View.GONE);

                    MyPreferences.Pref.setLastPlayVideo(getActivity(), pictureChoice.getData());
                    FirebaseAnalyticsLog.logLocalVideoLoad(activity);
                }
                // Each load resets the mirror button to off.
                if (mirrorButton != null) {
                    mirrorButton.setBackgroundResource(R.drawable.k);
                    mirrorButton.setTag("0");
                }

                // Rebinding on each load makes both choice buttons open the newest item: d opens
                // showPlayer and c opens showPlayer2.
                findViewById(R.id.d).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayer(finalPictureChoice);
                    }
                });
                findViewById(R.id.c).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayer2(finalPictureChoice);
                    }
                });

                // The saved last play mode decides which choice starts checked, and the
                // countdown's onComplete follows that check unless the user changes it.
                boolean iLast = MyPreferences.Pref.isLastPlayMode(VideoPlayActivity.this);
                AppCompatCheckedTextView popupVideo = findViewById(R.id.c);
                AppCompatCheckedTextView fullVideo = findViewById(R.id.d);

                fullVideo.setChecked(iLast);
                popupVideo.setChecked(!iLast);

                if (popupMode) {
                    if (iLast) {
                        showPlayer(finalPictureChoice);
                    } else {
                        showPlayer2(finalPictureChoice);
                    }
                } else {
                    // Countdown: a bar with max 20 starts at 1 and label "1", and RunModeChoice
                    // advances it every 100 ms until it is full.
                    ProgressBar loadingBar = findViewById(R.id.n1);
                    loadingBar.setMax(20);
                    loadingBar.setProgress(1);

                    TextView tv = findViewById(R.id.I1);
                    tv.setText("1");

                    runModeChoice = new RunModeChoice();
                    runModeChoice.onComplete = new Function0() {
                        @Override
                        public Object invoke() {
                            AppCompatCheckedTextView leftText = findViewById(R.id.c);
                            AppCompatCheckedTextView rightText = findViewById(R.id.d);

                            // Calls showPlayer2 when the c option is checked and showPlayer
                            // otherwise.
                            if (leftText.isChecked()) {
                                showPlayer2(finalPictureChoice);
                            } else {
                                showPlayer(finalPictureChoice);
                            }
                            return null;
                        }
                    };

                    scheduleRunMode();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Adjusts the buttons before the background step so http items never briefly show
                // repeat, previous or next.
                if (this.data != null && this.data.getData() != null && HttpVideoUrlParser.isHttpUrl(this.data.getData())) {
                    repeatModeButton.setVisibility(View.GONE);
                    findViewById(R.id.W0).setVisibility(View.GONE);
                    findViewById(R.id.X0).setVisibility(View.GONE);
                } else {
                    repeatModeButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.W0).setVisibility(View.VISIBLE);
                    findViewById(R.id.X0).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The countdown in progress; it is replaced on each load and removed from the handler by
     * showPlayer, showPlayer2 and onDestroy.
     */
    private RunModeChoice runModeChoice;

    /**
     * Each run adds one step and shows floor(progress / max × 100) percent, so step 10 of 20 shows
     * "50%". At max it invokes onComplete, and otherwise it schedules itself again.
     */
    private class RunModeChoice implements Runnable{

        public Function0 onComplete;

        @Override
        public void run() {

            ProgressBar loadingBar = findViewById(R.id.n1);

            loadingBar.setProgress(loadingBar.getProgress()+1);
            TextView tv = findViewById(R.id.I1);
            tv.setText("" + (int)Math.floor(((float)loadingBar.getProgress() / (float)loadingBar.getMax())*100f)+"%");

            if (loadingBar.getMax() == loadingBar.getProgress()){
                if (onComplete != null) onComplete.invoke();
            } else {
                scheduleRunMode();
            }
        }
    }


    /**
     * Milliseconds the controls stay up after the last show, or after a seek drag ends.
     */
    private final static int HIDE_CONTROLS_DELAY = 3000;

    /**
     * STOP_ACTION tears the fragment down as back does and finishes. PLAY_PAUSE_ACTION is
     * coalesced so that broadcasts within 400 ms of each other lead to a single icon refresh.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        // Reads the fragment's actual playing state and sets the tag and icon from it, not from
        // the broadcast.
        Runnable playPauseUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    LogManager.debug("munx", "VideoPlayActivity : Receiver : " + playerFragment.isPlaying());
                    if (playerFragment != null && playerFragment.isPlaying()) {
                        setPlayPauseState(true);  // 현재 재생 중인 경우
                    } else {
                        setPlayPauseState(false);  // 일시 정지된 경우
                    }
                } catch (Exception error) {

                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(VlcPlayerService.STOP_ACTION)) {
                try {
                    if (playerFragment != null) {
                        playerFragment.stopAndReset();

                        try {
                            playerFragment.onDestroy();
                        } catch (Throwable e) {

                        }

                        playerFragment = null;
                    }
                } catch (Throwable e) {

                }

                finish();
            } else if (intent.getAction().equals(VlcPlayerService.PLAY_PAUSE_ACTION)) {
                if (controlsHandler != null) {
                    controlsHandler.removeCallbacks(playPauseUpdater);
                    controlsHandler.postDelayed(playPauseUpdater, 400);
                }
            }
        }
    };

}
