/*
 * Full-screen video player activity that builds a playlist from its launching intent, prepares
 * each entry in a background AsyncTask and then swaps in a new VLCMDFragment to play it. Button
 * clicks, the two seek bars and the fragment's callbacks (setDuration, setPlaybackPosition,
 * onPlaybackCompleted) all meet here. The play, repeat, 360 and glass states live as "0"/"1"/"2"
 * string tags on their buttons, and other methods read those tags rather than the preferences. One
 * Handler runs showControlsTask and hideControlsTask, so most controls show the G1 and f1 views
 * and then hide them again 3000 ms later. On start the activity broadcasts its instanceId so that
 * any other open instance finishes.
 */
package com.pelrerel.vr.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;
import com.pelrerel.vr.common.AnimUtils;
import com.pelrerel.vr.common.DateTimeUtil;
import com.pelrerel.vr.common.VLCVideoUtils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.fragment.VLCMDFragment;

import java.io.File;
import java.util.ArrayList;

import mun.common.manager.LogManager;

public class ExoActivity extends AbstractBaseActivity implements OnClickListener {

    /**
     * Time of the last accepted tap on play, previous, next, 360 or glass. All five buttons share
     * it, so a tap on any of them within 700 ms of an accepted tap on another is also dropped.
     */
    private long lastClickTime;
    private ImageButton playButton, repeatButton; 
    private ImageButton glassButton;
    private ImageButton mode360Button;
    private ImageView favoriteIcon;
    /**
     * Raw list whose entries are cast to MakePictureChoiceData wherever they are read. It is
     * filled from the "ids" extra or holds one entry built from the intent URI.
     */
    ArrayList playlist;
    private TextView qualityText;
    
    
    /**
     * Its max comes from setDuration and its progress from setPlaybackPosition, and on release its
     * progress goes straight to seekTo, so all three must use the same unit.
     */
    protected SeekBar progressBar;
    /**
     * Visible only while glass mode is on. Its 0..45 range is mapped to the value passed to
     * setDistortionScale.
     */
    private SeekBar overlaySeekBar;
    private SeekBarListener seekBarListener;
    
    /**
     * Replaced by a new instance each time StartVideoAsyncTask finishes, and null before the first
     * video is ready or after back is pressed, which is why every use checks for null.
     */
    VLCMDFragment playerFragment;

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }
    /**
     * Built once in setUpContent and applied in onWindowFocusChanged, not at creation.
     */
    private View decorView;
    private int uiFlags;

    /**
     * Posts to the handler instead of running the task directly, so the animation runs after the
     * current click has been handled.
     */
    public void toggleControlsVisibility() {
        if(findViewById(R.id.G1).getVisibility() == View.VISIBLE) {
            if (controlsHandler != null) {
                controlsHandler.post(hideControlsTask);
            }
        } else {
            if (controlsHandler != null) {
                controlsHandler.post(showControlsTask);
            }
        }
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {

        // The receiver is registered before the broadcast is sent, so this instance also receives
        // its own broadcast. The uid check in finishReceiver is what keeps it open.
        IntentFilter durationFilter = new IntentFilter();
        durationFilter.addAction("vr.Player.finish.action");
        // From SDK 26 the overload that takes a receiver flag is used, with RECEIVER_EXPORTED.
        // Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(finishReceiver, durationFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver,  durationFilter);
        }

        // Close any other player instance that is still open
        Intent intent = new Intent("vr.Player.finish.action");
        // Every receiving instance compares this uid with its own instanceId and finishes when
        // they differ.
        intent.putExtra("uid", instanceId);
        sendBroadcast(intent);

        try {

            // Adds hide-navigation, fullscreen and sticky-immersive flags to the current
            // visibility. If this throws, decorView stays null and the later setSystemUiVisibility
            // call catches that too.
            decorView = getWindow().getDecorView();
            uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } catch (Exception ex) {

        }

        setContentView(R.layout.a);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        favoriteIcon = (ImageView) findViewById(R.id.k);
        favoriteIcon.setOnClickListener(this);


        progressBar = (SeekBar)findViewById(R.id.o1);
        seekBarListener = new SeekBarListener();
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        qualityText = (TextView)findViewById(R.id.s);
        qualityText.setOnClickListener(this);
        qualityText.setVisibility(View.VISIBLE);

        overlaySeekBar = (SeekBar)findViewById(R.id.p1);
        
        if(overlaySeekBar != null) {

            // Progress p becomes a scale of (p + 70) / 100. The start value 27 gives 0.97, and the
            // range ends 0 and 45 give 0.70 and 1.15. The fragment receives the value only when
            // the user releases the bar.
            int max = 45;
            int progress = 27;

            overlaySeekBar.setMax(max);
            overlaySeekBar.setProgress(progress);

        }

        // This anonymous subclass overrides only onStopTrackingTouch. It keeps the parent's
        // onProgressChanged, so dragging this bar also cancels the pending hide, but releasing it
        // neither seeks nor reposts the hide.
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    LogManager.log("xxx", "onStopTrackingTouch");
                    if (playerFragment != null) {
                        float alpha = (seekBar.getProgress() + 70) / 100.0f;
                        playerFragment.setDistortionScale(alpha);
                    }

                    LogManager.log("xxx", "onStopTrackingTouch : " + seekBar.getProgress());

                } catch (Exception ex) {

                }
            }
        });

        
        playButton = (ImageButton)findViewById(R.id.Z0);
        playButton.setOnClickListener(this);
        // Starts with tag "0", so the first tap on play goes to startPlayback. It also posts
        // showControlsTask through updatePlayButtonIcon.
        setPlayingState(false);
        
        repeatButton = (ImageButton)findViewById(R.id.j1);
        repeatButton.setOnClickListener(this);
        // The stored int becomes a string tag, for example 2 becomes "2". A value other than 0, 1
        // or 2 matches no branch in updateRepeatIcon, onClick or onPlaybackCompleted.
        repeatButton.setTag("" + MyPreferences.Pref.getRepeatMode(this));
        updateRepeatIcon();

        glassButton = (ImageButton) findViewById(R.id.i0);
        mode360Button = (ImageButton) findViewById(R.id.V);
        // The glass button follows the glass-mode preference and the 360 button follows
        // the 360 preference. StartVideoAsyncTask reads these tags, not the preferences, when it
        // prepares each video.
        applyGlassModeState(MyPreferences.Pref.isGlassMode(this));
        applyMode360State(MyPreferences.Pref.is360Mode(this));

        glassButton.setOnClickListener(this);
        mode360Button.setOnClickListener(this);
        findViewById(R.id.c0).setOnClickListener(this);
        findViewById(R.id.W0).setOnClickListener(this);
        findViewById(R.id.X0).setOnClickListener(this);

        findViewById(R.id.f).setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);

        // The b0 button appears only on N (API 24) and above, where enterPictureInPictureMode
        // exists. The inner check repeats this for the call site.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            findViewById(R.id.b0).setVisibility(View.VISIBLE);
            findViewById(R.id.b0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        enterPictureInPictureMode();
                    }
                }
            });

        } else {

            findViewById(R.id.b0).setVisibility(View.GONE);
        }

        if(getIntent() != null) {

            Uri uri = getIntentUri();

            // A playlist in the "ids" extra takes precedence over the intent's data URI.
            playlist = getIntent().getParcelableArrayListExtra("ids");
            if (playlist != null && playlist.size() > 0) {

                // An out-of-range position falls back to the first entry. For example, with 3
                // entries and position 5, playback starts at index 0.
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
                } catch (Exception ex) {

                    // Any failure while starting the first video closes the screen.
                    finish();
                }

            } else if(uri != null) {

                // This playlist has one entry, so playNext and playPrevious both wrap back to that
                // same entry.
                playlist = new ArrayList();

                String name = uri.toString();
                MakePictureChoiceData data = new MakePictureChoiceData();
                data.setData(name);

                playlist.add(data);

                new StartVideoAsyncTask(data).execute(data);

            } else {

                LogManager.log("appdev", "sibal");
            }

        }
    }

    /**
     * Shared listener for progressBar. Its onProgressChanged also runs for the overlay bar through
     * the anonymous subclass.
     */
    class SeekBarListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {

            try {

                // setProgress calls from setPlaybackPosition also reach this method, with fromUser
                // false. Only a user drag cancels the pending hide, so the controls stay up while
                // dragging.
                if(fromUser) {
                    if(controlsHandler != null && hideControlsTask != null) {
                        controlsHandler.removeCallbacks(hideControlsTask);
                    }
                }

            } catch (Exception ignored) {

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            try {

                LogManager.log("appdev", "SeekBarListener :: " + seekBar.getProgress());

                if (playerFragment != null) {
                    // Seeks once, on release, rather than on every progress change during the
                    // drag. It then restarts the 3000 ms hide timer.
                    playerFragment.seekTo((int) seekBar.getProgress());
                }

                if(controlsHandler != null && hideControlsTask != null) {
                    controlsHandler.postDelayed(hideControlsTask, 3000);
                }
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Each teardown step has its own catch, so a failing releasePlayer still lets onDestroy
        // run. Nulling the field makes later callbacks skip the fragment.
        try {
            if (playerFragment != null) {
                try {
                    playerFragment.releasePlayer();
                } catch (Throwable ignored) {
                }

                try {
                    playerFragment.onDestroy();
                } catch (Throwable ignored) {
                }

                playerFragment = null;
            }
        } catch (Throwable ignored) {

        }

        finish();
    }

    /**
     * One listener serves every button, and the branches are chosen by view id. Only one id
     * matches per call, so the order of the branches does not matter.
     */
    @Override
    public void onClick(View v) {

        // Play/Pause
        if (v.getId() == R.id.Z0) {
            // Debounce example: after a tap accepted at t=10000, a tap at t=10600 gives 10000 >=
            // 9900 and returns. A tap at t=10701 gets through.
            if(lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            // Tag "1" means playing, as set by setPlayingState, so this tap pauses. Any other tag,
            // including null, starts playback.
            if(playButton.getTag() != null && playButton.getTag().equals("1")) {
                pausePlayback();
            } else {
                startPlayback();
            }

        }

        // Repeat
        if (v.getId() == R.id.j1) {
            /**
             * 0 - 반복안함
             * 1 - 한곡 반복
             * 2 - 전체 반복
             */

            if(repeatButton != null && repeatButton.getTag() != null) {
                // Cycles 0 to 1 to 2 and back to 0, saving each step to the preference. The icons
                // match updateRepeatIcon, so a restarted screen shows the same icon.
                if (repeatButton.getTag().equals("0")) {
                    repeatButton.setBackgroundResource(R.drawable.j);
                    repeatButton.setTag("1");

                    MyPreferences.Pref.setRepeatMode(this, 1);
                } else if (repeatButton.getTag().equals("1")) {
                    repeatButton.setBackgroundResource(R.drawable.i);
                    repeatButton.setTag("2");

                    MyPreferences.Pref.setRepeatMode(this, 2);
                } else if(repeatButton.getTag().equals("2")) {
                    repeatButton.setBackgroundResource(R.drawable.h);
                    repeatButton.setTag("0");

                    MyPreferences.Pref.setRepeatMode(this, 0);
                }
            }

            // Shows the controls and pushes the hide timer 3000 ms forward.
            if (controlsHandler != null) {
                if (showControlsTask != null)
                    controlsHandler.post(showControlsTask);
            }
        }

        if (v.getId() == R.id.W0) {
            if(lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            playPrevious();
        }

        if (v.getId() == R.id.X0) {
            if( lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            playNext();
        }

        if (v.getId() == R.id.V) {

            if( lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            toggleMode360();
        }

        if (v.getId() == R.id.i0) {

            if( lastClickTime >= System.currentTimeMillis() - 700) return;
            lastClickTime = System.currentTimeMillis();

            toggleGlassMode();

        }

        // Show/Hide Controlls
        if (v.getId() == R.id.g) {

            toggleControlsVisibility();

        }

        if (v.getId() == R.id.f) {

           finish();
        }

        if (v.getId() == R.id.k) {

            // Favorites are keyed by the current entry's getData(). The entry's name and thumbnail
            // are replaced by the player's VideoInfo values when those are not null.
            MakePictureChoiceData obj = (MakePictureChoiceData) playlist.get(currentIndex);

            String title = obj.getName();
            String thumbnailPath = obj.getThumbnail();

            if(playerFragment != null) {
                VideoInfo item = playerFragment.getVideoInfo();
                if (item != null) {

                    if (item.getTitle() != null) title = item.getTitle();
                    if (item.getThumbnail() != null) thumbnailPath = item.getThumbnail();
                }
            }

            ArrayList videoInfos = DBManager.getInstance( this.activity).getFavorites(obj.getData());

            // If nothing is stored for this data, it is added and the icon becomes r. Otherwise it
            // is removed and the icon becomes q. onPostExecute uses the same icon mapping, so r
            // always marks a stored favorite.
            if(videoInfos == null || videoInfos.size() < 1) {

                favoriteIcon.setImageResource(R.drawable.r);

                DBManager.getInstance(this.activity)
                        .addFavorite(obj.getData(), title, thumbnailPath);

                Toast.makeText(this.activity, R.string.s , Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsLog.logFavoriteAdd(this.activity, 1);
            } else {

                favoriteIcon.setImageResource(R.drawable.q);

                DBManager.getInstance(this.activity)
                        .removeFavorite(obj.getData());

                Toast.makeText(this.activity, R.string.x , Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsLog.logFavoriteRemove(this.activity, 1);
            }

        }

        if (v.getId() == R.id.s) {

            // projModes and painterModeNames are parallel arrays, and the tapped row index picks
            // from both. For example, the second row sends 202 and shows the R.string.h text.
            final int[] projModes = {
                    201,
                    202,
                    213
            };

            final String[] painterModeNames = {
                    getString(R.string.i),
                    getString(R.string.h),
                    getString(R.string.j)
            };

            new AlertDialog.Builder(activity)
                    .setItems(painterModeNames, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int projMode = projModes[which];

                            qualityText.setText(painterModeNames[which]);
                            if (playerFragment != null) {
                                playerFragment.selectProjection(projMode);
                            }
                        }
                    })
                    .create()
                    .show();


        }

        if (v.getId() == R.id.c0) {

            // Rotates through landscape, reverse portrait, reverse landscape, portrait and back to
            // landscape.
            int orientation = getRequestedOrientation();
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

            } else if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == orientation) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

            } else if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation) {

                // The sensor variants join that cycle. Any other requested orientation, such as
                // unspecified, is left unchanged by a tap.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == orientation) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }
        }
    }

    /**
     * Restarts the entry at currentIndex through a new task and a new fragment. It is used for
     * repeat-one and when play is tapped without an active fragment.
     */
    private void startCurrentVideo() {
        if(playlist != null && playlist.size() > currentIndex) {
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Sets the 360 tag, icon and player mode without writing the preference or logging.
     * toggleMode360 below does both.
     */
    private void applyMode360State(boolean mode360) {
        if (!mode360) {
            mode360Button.setTag("0");
            mode360Button.setBackgroundResource(R.drawable.o);

            if (playerFragment != null) {
                playerFragment.updateProjectionMode(false);
            }
        } else {
            mode360Button.setTag("1");
            mode360Button.setBackgroundResource(R.drawable.p);

            if (playerFragment != null) {
                playerFragment.updateProjectionMode(true);
            }
        }

        if (controlsHandler != null && showControlsTask != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * The tag is read as a string, so a null tag reads as "null", counts as off, and a tap turns
     * 360 on.
     */
    private void toggleMode360() {
        if("1".equals(("" + mode360Button.getTag()))) {
            mode360Button.setTag("0");
            mode360Button.setBackgroundResource(R.drawable.o);

            if (playerFragment != null) {
                playerFragment.updateProjectionMode(false);
            }
            MyPreferences.Pref.set360Mode(this, false);
            FirebaseAnalyticsLog.logClick360(this.activity, false);
        } else {
            mode360Button.setTag("1");
            mode360Button.setBackgroundResource(R.drawable.p);

            if (playerFragment != null) {
                playerFragment.updateProjectionMode(true);
            }
            MyPreferences.Pref.set360Mode(this, true);
            FirebaseAnalyticsLog.logClick360(this.activity, true);
        }

        if (controlsHandler != null && showControlsTask != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Same tag handling as toggleMode360. It also shows or hides overlaySeekBar, then saves the
     * preference and logs the change.
     */
    private void toggleGlassMode() {
        if ("1".equals("" + glassButton.getTag())) {
            glassButton.setTag("0");
            glassButton.setBackgroundResource(R.drawable.s);

            if (playerFragment != null) {
                playerFragment.setDisplayMode(false); // Set glass mode to OFF
            }

            if (overlaySeekBar != null) {
                overlaySeekBar.setVisibility(View.GONE); // Hide overlay seek bar
            }
            MyPreferences.Pref.setGlassMode(this, false);
            FirebaseAnalyticsLog.logClickGlass(this.activity, false);
        } else {
            glassButton.setTag("1");
            glassButton.setBackgroundResource(R.drawable.t);

            if (playerFragment != null) {
                playerFragment.setDisplayMode(true); // Set glass mode to ON
            }

            if (overlaySeekBar != null) {
                overlaySeekBar.setVisibility(View.VISIBLE); // Show overlay seek bar
            }
            MyPreferences.Pref.setGlassMode(this, true);
            FirebaseAnalyticsLog.logClickGlass(this.activity, true);
        }

        if (controlsHandler != null && showControlsTask != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Index into playlist. playNext and playPrevious wrap it at both ends.
     */
    private int currentIndex = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored here.
            unregisterReceiver(finishReceiver);

        } catch (Exception ignored) {

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so both tasks can touch views.
     */
    private Handler controlsHandler = new Handler();
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without a uid finishes this instance too. Only a uid equal to this
            // instance's own instanceId is ignored.
            if(intent != null && intent.getStringExtra("uid") != null) {

                if(instanceId.equals(intent.getStringExtra("uid"))) {

                    return;
                }
            }

            finish();
        }
    };
    /**
     * Removing before posting keeps at most one hide pending, so each call moves the hide to 3000
     * ms from now. For example, a show at t=0 and again at t=2000 hides at t=5000, not t=3000.
     */
    private Runnable showControlsTask = new Runnable() {

        @Override
        public void run() {

            try {

                // Check current visibility of controls
                if (findViewById(R.id.G1).getVisibility() != View.VISIBLE) {
                    // If controls are not visible, show them
                    AnimUtils.slideInFromTop(findViewById(R.id.G1), true);
                    AnimUtils.slideInFromBottom(findViewById(R.id.f1), true);
                }

                // Remove existing hideControlsTask from handler queue if present
                if (controlsHandler != null) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                }

                // Post a delayed task to hide the controls after 3000 milliseconds (3 seconds)
                if (controlsHandler != null) {
                    controlsHandler.postDelayed(hideControlsTask, 3000);
                }

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Slides the views out only if G1 is visible, so an extra run is harmless.
     */
    private Runnable hideControlsTask = new Runnable() {

        @Override
        public void run() {

            try {

                if (findViewById(R.id.G1).getVisibility() == View.VISIBLE) {

                    // If the controls are visible, slide them out from the top and bottom
                    AnimUtils.slideOutToTop(findViewById(R.id.G1), true);
                    AnimUtils.slideOutToBottom(findViewById(R.id.f1), true);
                }

            } catch (Exception e) {
            }

        }
    };

    /**
     * Sets the icon from the tag alone, with the same mapping as the repeat branch in onClick.
     */
    private void updateRepeatIcon() {
        if(repeatButton != null && repeatButton.getTag() != null) {
            if (repeatButton.getTag().equals("0")) {
                repeatButton.setBackgroundResource(R.drawable.h);
            } else if (repeatButton.getTag().equals("1")) {
                repeatButton.setBackgroundResource(R.drawable.j);
            } else if (repeatButton.getTag().equals("2")) {
                repeatButton.setBackgroundResource(R.drawable.i);
            }
        }
    }

    /**
     * Counterpart of toggleGlassMode without saving the preference or logging. At setUpContent
     * time playerFragment is still null, so it only sets the tag, the icon and the overlay bar's
     * visibility.
     */
    private void applyGlassModeState(boolean glass) {
        if (!glass) {
            glassButton.setTag("0");
            glassButton.setBackgroundResource(R.drawable.s);

            if (playerFragment != null) {
                playerFragment.setDisplayMode(false); // Set glass mode to OFF
            }

            if (overlaySeekBar != null) {
                overlaySeekBar.setVisibility(View.GONE); // Hide overlay seek bar
            }

        } else {
            glassButton.setTag("1");
            glassButton.setBackgroundResource(R.drawable.t);

            if (playerFragment != null) {
                playerFragment.setDisplayMode(true); // Set glass mode to ON
            }

            if (overlaySeekBar != null) {
                overlaySeekBar.setVisibility(View.VISIBLE); // Show overlay seek bar
            }
        }

        if (controlsHandler != null && showControlsTask != null) {
            controlsHandler.post(showControlsTask);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Hides q0 while in picture-in-picture and shows it again on return.
        if (isInPictureInPictureMode) {

            findViewById(R.id.q0).setVisibility(View.GONE);

        } else {

            findViewById(R.id.q0).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied every time the window regains focus, for example after
        // the projection dialog closes.
        if (hasFocus) {
            try {
                decorView.setSystemUiVisibility(uiFlags);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Tag "0" stops after this video, "1" replays it through startCurrentVideo, and "2" advances
     * with wraparound through playNext. The controls are shown in every case.
     */
    public void onPlaybackCompleted() {
        if(repeatButton != null && repeatButton.getTag() != null) {
            if (repeatButton.getTag().equals("0")) {
            } else if (repeatButton.getTag().equals("1")) {
                startCurrentVideo();
            } else if (repeatButton.getTag().equals("2")) {
                playNext();
            }
        }

        if (controlsHandler != null) {
            if (showControlsTask != null)
                controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Static accessors that return the given activity's private fields. The nested task reaches
     * the repeat button, the favorite icon and showFragment through them.
     */
    static ImageView getFavoriteIcon(ExoActivity exoActivity) {
        return exoActivity.favoriteIcon;
    }

    static TextView getQualityText(ExoActivity exoActivity) {
        return exoActivity.qualityText;
    }

    static Runnable getHideControlsTask(ExoActivity exoActivity) {
        return exoActivity.hideControlsTask;
    }

    static ImageButton getMode360Button(ExoActivity exoActivity) {
        return exoActivity.mode360Button;
    }

    static ImageButton getGlassButton(ExoActivity exoActivity) {
        return exoActivity.glassButton;
    }

    static Handler getHandler(ExoActivity exoActivity) {
        return exoActivity.controlsHandler;
    }

    static ImageButton getRepeatButton(ExoActivity exoActivity) {
        return exoActivity.repeatButton;
    }

    static Runnable getShowControlsTask(ExoActivity exoActivity) {
        return exoActivity.showControlsTask;
    }

    /**
     * Runs in three steps: onPreExecute sets button visibility on the main thread, doInBackground
     * calls extractVideoDuration off it, and onPostExecute applies the mode tags, sets the title,
     * favorites and last-played state, then installs a new fragment.
     */
    private class StartVideoAsyncTask extends AsyncTask<MakePictureChoiceData, Integer, MakePictureChoiceData> {
        MakePictureChoiceData video;

        /**
         * The constructor argument is read only by onPreExecute, while the execute argument goes
         * to the other two steps. Every caller here passes the same object to both.
         */
        public StartVideoAsyncTask(MakePictureChoiceData video) {
            super();

            this.video = video;
        }

        @Override
        protected MakePictureChoiceData doInBackground(MakePictureChoiceData... arg0) {

            MakePictureChoiceData runningVideo = null;
            try {
                // If execute gets no argument, this throws and is caught, runningVideo stays null,
                // and onPostExecute does nothing.
                runningVideo = arg0[0];
            } catch (Exception ex) {
            }

            if(runningVideo != null) {

                VLCVideoUtils.extractVideoDuration(activity, runningVideo);
            }
            return runningVideo;
        }

        @Override
        protected void onPostExecute(MakePictureChoiceData runningVideo) {
            super.onPostExecute(runningVideo);

            if (runningVideo != null) {

                LogManager.log("appdev", "StartVideoAsyncTask : " + runningVideo.getData());

                // The mode tags are copied into the data once, here. Later toggles reach the
                // running fragment only through updateProjectionMode and setDisplayMode.
                if ("1".equals(("" + mode360Button.getTag()))) {
                    runningVideo.setMode360(true);
                } else {
                    runningVideo.setMode360(false);
                }

                if ("1".equals(("" + glassButton.getTag()))) {
                    runningVideo.setModeVr(true);
                } else {
                    runningVideo.setModeVr(false);
                }

                showTitle(runningVideo.getName(), runningVideo.getData());

                // HTTP sources hide repeat, previous and next and show the favorite icon with its
                // stored state. Local sources show those buttons and are saved as the last played
                // video.
                if(runningVideo.getData() != null && HttpVideoUrlParser.isHttpUrl(runningVideo.getData())) {
                    getRepeatButton(ExoActivity.this).setVisibility(View.GONE);

                    findViewById(R.id.W0).setVisibility(View.GONE);
                    findViewById(R.id.X0).setVisibility(View.GONE);

                    if(getFavoriteIcon(ExoActivity.this) != null) {
                        getFavoriteIcon(ExoActivity.this).setVisibility(View.VISIBLE);

                        ArrayList videoInfos = DBManager.getInstance(activity).getFavorites(runningVideo.getData());

                        if (videoInfos != null && videoInfos.size() > 0) {
                            getFavoriteIcon(ExoActivity.this).setImageResource(R.drawable.r);
                        } else {
                            getFavoriteIcon(ExoActivity.this).setImageResource(R.drawable.q);
                        }
                    }

                    FirebaseAnalyticsLog.logUrlVideoLoad(activity);
                } else {
                    getRepeatButton(ExoActivity.this).setVisibility(View.VISIBLE);

                    findViewById(R.id.W0).setVisibility(View.VISIBLE);
                    findViewById(R.id.X0).setVisibility(View.VISIBLE);

                    MyPreferences.Pref.setLastPlayVideo(ExoActivity.this, runningVideo.getData());

                    FirebaseAnalyticsLog.logLocalVideoLoad(activity);
                }

                // A new fragment is built for every video. commitAllowingStateLoss keeps a task
                // that finishes after the state is saved from throwing IllegalStateException.
                playerFragment = new VLCMDFragment();
                playerFragment.setMediaData(runningVideo);

                showFragment(ExoActivity.this, playerFragment);

                if (controlsHandler != null) {
                    if (showControlsTask != null) {
                        controlsHandler.post(showControlsTask);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {
                // Applies the same visibility rule as onPostExecute, so the buttons change as soon
                // as the task starts rather than after the background step.
                if(video != null && video.getData() != null && HttpVideoUrlParser.isHttpUrl(video.getData())) {

                    getRepeatButton(ExoActivity.this).setVisibility(View.GONE);

                    findViewById(R.id.W0).setVisibility(View.GONE);
                    findViewById(R.id.X0).setVisibility(View.GONE);
                } else {

                    getRepeatButton(ExoActivity.this).setVisibility(View.VISIBLE);

                    findViewById(R.id.W0).setVisibility(View.VISIBLE);
                    findViewById(R.id.X0).setVisibility(View.VISIBLE);
                }

            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Wraps at the end. For example, with 3 entries, index 2 becomes 3 and then 0. With a null
     * playlist the index still moves but nothing starts.
     */
    private void playNext() {
        currentIndex++;
        if(playlist != null && currentIndex >= playlist.size()) {
            currentIndex = 0;
        }

        if(playlist != null && playlist.size() > currentIndex) {
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Wraps at the start. For example, with 3 entries, index 0 becomes -1 and then 2.
     */
    private void playPrevious() {
        currentIndex--;

        if(playlist != null && currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }

        if(playlist != null && playlist.size() > currentIndex) {
            new StartVideoAsyncTask((MakePictureChoiceData) playlist.get(currentIndex)).execute((MakePictureChoiceData) playlist.get(currentIndex));
        }
    }

    /**
     * Sets the seek bar's max and the Y0 label from the same value, so the bar's scale matches the
     * later positions.
     */
    public void setDuration(int duration) {

        if(progressBar != null) {

            progressBar.setMax((int) duration);
        }
        try {
            TextView textView = (TextView) findViewById(R.id.Y0);
            showFormattedTime(textView, duration);

        } catch (Exception ex) {

        }
    }

    /**
     * setProgress here also fires onProgressChanged with fromUser false, which leaves the hide
     * timer alone. The a1 label shows the same position.
     */
    public void setPlaybackPosition(int position) {

        if(progressBar != null) {

            progressBar.setProgress((int) position);
        }

        try {
            TextView textView = (TextView) findViewById(R.id.a1);
            showFormattedTime(textView, position);

        } catch (Exception ex) {

        }
    }

    public void pausePlayback() {

        if(playerFragment != null) {

            playerFragment.pausePlayback();
        }

        setPlayingState(false);
    }

    /**
     * The state is set to playing first. If no fragment is active, a new one is built for the
     * current entry instead of resuming.
     */
    public void startPlayback() {

        setPlayingState(true);

        if(playerFragment != null && playerFragment.isActive()) {

            playerFragment.resumePlayback();
        } else {

            startCurrentVideo();
        }
    }

    protected Uri getIntentUri()  {

        Intent intent = getIntent();
        if(intent != null && intent.getData() != null) {

            return intent.getData();
        }
        return null;
    }

    /**
     * The tag stored here is what the play branch of onClick reads to decide between pause and
     * start.
     */
    public void setPlayingState(boolean isPlaying) {

        if(isPlaying) {
            playButton.setTag("1");

        } else {
            playButton.setTag("0");

        }

        updatePlayButtonIcon();
    }

    /**
     * Every icon update also posts showControlsTask, so each play or pause change shows the
     * controls and restarts the hide timer.
     */
    private void updatePlayButtonIcon() {

        if(playButton.getTag() != null && playButton.getTag().equals("1")) {
            playButton.setBackgroundResource(R.drawable.n);

        } else {
            playButton.setBackgroundResource(R.drawable.m);

        }

        if (controlsHandler != null) {
            if (showControlsTask != null)
                controlsHandler.post(showControlsTask);
        }
    }

    /**
     * Replaces whatever is in container M, so at most one player fragment sits there at a time.
     */
    private void replaceFragment(Fragment mediaPlayerFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.M, mediaPlayerFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    static void showFragment(ExoActivity exoActivity, Fragment mediaPlayerFragment) {
        exoActivity.replaceFragment(mediaPlayerFragment);
    }


    /**
     * Any failure, such as a missing view, is swallowed and leaves the label unchanged.
     */
    private void showFormattedTime(TextView textView, long timeMs) {
        try {
            String formattedTime = DateTimeUtil.INSTANCE.formatDuration(timeMs);
            textView.setText(formattedTime);
        }catch (Exception ex) {
        }
    }

    /**
     * An empty title falls back to the last path segment of data. For example,
     * "/sdcard/Movies/clip.mp4" shows "clip.mp4". With both empty, the label is cleared.
     */
    public void showTitle(String title, String data) {

        if(TextUtils.isEmpty(title)) {

            if(!TextUtils.isEmpty(data)) {

                try {
                    title = new File(data).getName();
                } catch (Exception ignored) {
                    title = "";
                }
            } else {

                title = "";
            }

        }

        TextView textView = (TextView)findViewById(R.id.W1);
        textView.setText(title);
    }


}
