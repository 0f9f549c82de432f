/*
 * Runs a confirmation screen that, when confirmed, asks the system to uninstall two companion
 * packages, if installed, and then this app's own package. The system delete screen is requested
 * for one package at a time. When at least one companion is installed, a receiver registered on
 * the application context listens for package removals and requests the next package each time the
 * awaited one disappears. A two-minute timer on the main looper unregisters that receiver if no
 * matching removal arrives in time. The activity itself finishes right after the first request, so
 * the rest of the chain runs without it.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;

public class TUHMUinstallActivity extends Activity {
    private static final String TAG = TUHMUinstallActivity.class.getSimpleName();
    /**
     * Companion packages, checked in this order; installed ones are queued ahead of this app's own
     * package.
     */
    private static final String[] PACKAGES = {"com.samsung.accessory.callprovider",
            "com.samsung.accessory.safiletransfer"};
    private TextView buttonLeft;
    private TextView buttonOk;

    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate starts");
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(1);
        setContentView(R.layout.activity_tuhm_uninstall);
        this.buttonOk = (TextView) findViewById(R.id.btn_ok);
        this.buttonLeft = (TextView) findViewById(R.id.btn_left);
        activateScreen();
        this.buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TUHMUinstallActivity.this.closeActivity();
            }
        });
        this.buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TUHMUinstallActivity.TAG, "launch delete Plugin");
                ArrayList<String> packageList = new ArrayList();
                // Missing companions are skipped, so the queue only holds packages that can
                // actually be removed.
                for (String item : PACKAGES) {
                    if (CommonUtils.isInstalledApplication(TUHMUinstallActivity.this.getApplicationContext(), item)) {
                        packageList.add(item);
                    }
                }
                // The own package always goes last, so the list is never empty and the chain ends
                // with this app. Example with both companions installed: [callprovider,
                // safiletransfer, own package].
                packageList.add(TUHMUinstallActivity.this.getPackageName());
                Log.d(TUHMUinstallActivity.TAG, "packageList to uninstall:" + packageList);
                // A size of 1 means no companion is installed, so only the own package is
                // requested and no receiver is needed.
                if (packageList.size() > 1) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PACKAGE_REMOVED");
                    filter.addDataScheme("package");
                    // The receiver is registered on the application context because this activity
                    // finishes immediately below.
                    TUHMUinstallActivity.this.getApplicationContext().registerReceiver(new PackageBroadcastReceiver(packageList), filter);
                }
                // Only the list head is requested here; the receiver requests each following entry
                // after the previous one is removed.
                TUHMUinstallActivity.requestSystemToUninstall(packageList);
                TUHMUinstallActivity.this.closeActivity();
            }
        });
        Log.d(TAG, "OnCreate ends");
    }

    protected void onResume() {
        Log.d(TAG, "onResume starts");
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
        Log.d(TAG, "onResume ends");
    }

    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        super.onDestroy();
        Log.d(TAG, "onDestroy ends");
    }

    private void closeActivity() {
        Log.d(TAG, "closeActivity starts");
        finish();
        Log.d(TAG, "closeActivity ends");
    }

    private void activateScreen() {
        Window mWin = getWindow();
        mWin.addFlags(4194304);
        mWin.addFlags(524288);
        mWin.addFlags(2097152);
    }

    /**
     * Does nothing for an empty list and otherwise opens the delete screen for the head entry
     * only. The application context is used because the calling activity may already have
     * finished. If no activity handles the intent, the failure is only logged and no further
     * request is made.
     */
    private static void requestSystemToUninstall(ArrayList<String> packageList) {
        if (packageList.size() > 0) {
            Intent intent = new Intent("android.intent.action.DELETE");
            intent.addFlags(268435456);
            String uri = "package:" + packageList.get(0);
            Log.i(TAG, "launch delete Plugin, uri[" + uri + "]");
            intent.setData(Uri.parse(uri));
            try {
                HostManagerApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not find activity, intent[" + intent + "]");
            }
        }
    }

    /**
     * Owns the shared queue: the head is the package whose removal it is waiting for.
     */
    private static class PackageBroadcastReceiver extends BroadcastReceiver {
        private static final int UNREGISTER_RECEIVER = 5678;
        ArrayList<String> packageList;
        /**
         * On timeout it unregisters itself and clears this field, so onReceive no longer re-arms
         * the timer.
         */
        Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PackageBroadcastReceiver.UNREGISTER_RECEIVER) {
                    Log.d(TUHMUinstallActivity.TAG, " timeout happened unregister receiver");
                    HostManagerApplication.getAppContext().unregisterReceiver(PackageBroadcastReceiver.this);
                    PackageBroadcastReceiver.this.timeoutHandler = null;
                }
            }
        };

        public PackageBroadcastReceiver(ArrayList<String> packageList) {
            this.packageList = packageList;
            // The 120000 ms window starts as soon as the receiver is created, covering the first
            // delete screen.
            this.timeoutHandler.sendEmptyMessageDelayed(UNREGISTER_RECEIVER, 120000);
        }

        public void onReceive(Context context, Intent intent) {
            // A removal flagged as part of a replacement is an update, not an uninstall, so it
            // does not advance the queue.
            boolean forReplacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            Log.i(TUHMUinstallActivity.TAG, "forReplacing=" + forReplacing + " intent=" + intent);
            if (!forReplacing) {
                String uninstalledPackage = null;
                Uri intentUri = intent.getData();
                if (intentUri != null) {
                    uninstalledPackage = intentUri.getSchemeSpecificPart();
                }
                // Removals of any other package, or an intent without data, are ignored. The queue
                // only advances for its head.
                if (this.packageList.get(0).equals(uninstalledPackage)) {
                    // The pending timeout is cancelled before the queue advances; it is re-armed
                    // below only while the receiver stays registered.
                    if (this.timeoutHandler != null && this.timeoutHandler.hasMessages(UNREGISTER_RECEIVER)) {
                        this.timeoutHandler.removeMessages(UNREGISTER_RECEIVER);
                    }
                    this.packageList.remove(0);
                    // One entry left means only the own package remains; its removal ends the
                    // chain, so listening stops first. Trace: [a, b, own] becomes [b, own] and
                    // keeps listening; [b, own] becomes [own] and unregisters.
                    if (this.packageList.size() == 1) {
                        HostManagerApplication.getAppContext().unregisterReceiver(this);
                        // already unregistered, so no timeout must unregister it again
                        this.timeoutHandler = null;
                    }
                    TUHMUinstallActivity.requestSystemToUninstall(this.packageList);
                    // Each further request gets a fresh two-minute window.
                    if (this.timeoutHandler != null) {
                        this.timeoutHandler.sendEmptyMessageDelayed(UNREGISTER_RECEIVER, 120000);
                    }
                }
            }
        }
    }
}
