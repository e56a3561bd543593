/*
 * Common base for activities that lets one instance close all the others. In onCreate it logs the
 * start, gives the instance an ID built from the task ID and the current time, and registers a
 * receiver for the finish action. sendFinishBroadcast sends that ID, and each receiving instance
 * whose own ID differs finishes, so the sender stays open. onDestroy unregisters the receiver. It
 * also keeps the toolbar, action bar and a main-thread handler for subclasses.
 */
package com.pelrerel.vr.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;

public class BaseActivity extends AppCompatActivity {

    protected Activity activity;
    protected  ActionBar actionBar;
    protected  Toolbar toolbar;
    final String finishAction = "vr.finish.action";
    final String playerFinishAction = "vr.Player.finish.action";
    final String httpFinishAction = "vr.Http.finish.action";
    protected String className = getClass().getName();
    /**
     * Stays empty until onCreate fills it, and the finish receiver compares incoming uids against
     * it.
     */
    protected String instanceId = "";
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseActivity() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finish unless the broadcast was sent by this very instance
                if (intent == null || intent.getStringExtra("uid") == null
                        || !instanceId.equals(intent.getStringExtra("uid"))) {
                    // A null intent or a missing uid also counts as foreign, so such a broadcast
                    // finishes this activity as well.
                    finish();
                }
            }
        };
        
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * A null toolbar returns null and leaves the stored toolbar and action bar unchanged.
     */
    protected ActionBar initActionBar(Toolbar toolbar) {
        if (toolbar == null) {
            return null;
        }
        this.toolbar = toolbar;

        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();

        return this.actionBar;
    }

    /**
     * Example: instance "5_1000" sends, so instance "5_2000" finishes while "5_1000" ignores its
     * own broadcast.
     */
    protected void sendFinishBroadcast() {
        Intent intent = new Intent(finishAction);
        intent.putExtra("uid", instanceId);
        sendBroadcast(intent);
    }

    public void setAppBarExpanded(boolean expanded) {
        // The view with id b must be an AppBarLayout for this cast; both branches animate the
        // change.
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.b);
        if (expanded) {
            appBarLayout.setExpanded(true, true);
        } else {
            appBarLayout.setExpanded(false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalyticsLog.logStartActivity(this);

        // The ID is built only while empty, so an instance keeps its first value; task 5 at time
        // 1000 gives "5_1000".
        if (TextUtils.isEmpty(instanceId)) {
            instanceId = getTaskId() + "_" + System.currentTimeMillis();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.finishAction);
        // SDK 26 and later use the overload with the exported flag, and older versions use the
        // two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 26){
            registerReceiver(finishReceiver,intentFilter,Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(finishReceiver,intentFilter);
        }

        activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, so the exception is swallowed to
        // let destruction finish.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) { }
    }

    BroadcastReceiver finishReceiver;
}
