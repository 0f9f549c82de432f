/*
 * Manages binding to a remote service with a small state machine. checkServiceConnection queues a
 * listener and moves IDLE or FAILED to INIT, which binds through the context, and the connection
 * callbacks then move the state to PREPARED or FAILED. Every state change goes through tran(),
 * which runs exit() for the old state and entry() for the new one; entry() notifies the queued
 * listeners on PREPARED or FAILED and unbinds on RELEASING. Listeners are one-shot, because each
 * notification copies and clears the queue. Subclasses implement bindService(IBinder) to take the
 * connected binder.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public abstract class ServiceConnectionManager {
    /**
     * FAILED and RELEASING are passing states: their entry actions move straight on to IDLE within
     * the same tran() call.
     */
    enum State {
        IDLE, INIT, FAILED, PREPARED, RELEASING,
    }

    public interface IServiceBinderResult {
        void onServiceBinded();

        void onServiceBindFailed();
    }

    private String _SevicePath;
    private Context _Context;
    State _State = State.IDLE;
    /**
     * Listeners waiting for the current bind attempt. The list is emptied each time they are
     * notified, whether of success or failure.
     */
    ArrayList<IServiceBinderResult> _BinderResultListener = new ArrayList<IServiceBinderResult>();
    /**
     * onServiceConnected acts only while the state is INIT, and onServiceDisconnected hands over
     * to onUnbinded.
     */
    ServiceConnection _ServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceBinded(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onUnbinded();
        }
    };

    public ServiceConnectionManager(Context context, String servicePath) {
        _SevicePath = servicePath;
        _Context = context;
    }

    /**
     * Called while the state is INIT, before the state becomes PREPARED and the listeners are
     * told, so the subclass has the binder ready before any listener uses it.
     */
    protected abstract void bindService(IBinder service);

    /**
     * tran() can nest: entry() may call tran() again, so FAILED→IDLE and RELEASING→IDLE finish
     * inside the outer call.
     */
    void tran(State state) {
        exit();
        _State = state;
        entry();
    }

    private void entry() {
        Log.d("ServiceBinder", "entry:" + _State.toString());
        switch (_State) {
        case IDLE:
            break;
        case INIT:
            onBindService();
            break;
        case FAILED:
            notifyFailed();
            tran(State.IDLE);
            break;
        case PREPARED:
            notifyPrepared();
            break;
        case RELEASING:
            onUnbindService();
            tran(State.IDLE);
            break;
        default:
            break;
        }
    }

    private void notifyPrepared() {
        // The list is copied before it is cleared. A listener that calls checkServiceConnection
        // during its callback is then handled by that call and does not modify the list being
        // iterated.
        ArrayList<IServiceBinderResult> listeners = new ArrayList<IServiceBinderResult>(_BinderResultListener);
        _BinderResultListener.clear();
        for (IServiceBinderResult result : listeners) {
            result.onServiceBinded();
        }
    }

    private void notifyFailed() {
        ArrayList<IServiceBinderResult> listeners = new ArrayList<IServiceBinderResult>(_BinderResultListener);
        _BinderResultListener.clear();
        for (IServiceBinderResult result : listeners) {
            result.onServiceBindFailed();
        }
    }

    private void onServiceBinded(IBinder service) {
        switch (_State) {
        case IDLE:
            break;
        case INIT:
            bindService(service);
            tran(State.PREPARED);
            break;
        case FAILED:
            break;
        case PREPARED:
            break;
        case RELEASING:
            break;
        default:
            break;
        }
    }

    /**
     * A disconnect while INIT counts as a failed bind and notifies the listeners. From FAILED,
     * PREPARED or RELEASING the manager returns to IDLE without notifying anyone.
     */
    private void onUnbinded() {
        switch (_State) {
        case IDLE:
            break;
        case INIT:
            tran(State.FAILED);
            break;
        case FAILED:
            tran(State.IDLE);
            break;
        case PREPARED:
            tran(State.IDLE);
            break;
        case RELEASING:
            tran(State.IDLE);
            break;
        default:
            break;
        }
    }

    private void onBindService() {
        // The service path is used as the intent action and is limited to one fixed store package.
        // If bindService returns false, the state becomes FAILED while still inside the INIT
        // entry.
        Intent serviceIntent = new Intent(_SevicePath);
        serviceIntent.setPackage("com.sec.android.app.samsungapps");
        if (!_Context.bindService(serviceIntent, _ServiceConnection, Context.BIND_AUTO_CREATE)) {
            tran(State.FAILED);
        }
    }

    private void onUnbindService() {
        _Context.unbindService(_ServiceConnection);
    }

    /**
     * No state has an exit action; only the log line runs.
     */
    private void exit() {
        Log.d("ServiceBinder", "exit:" + _State.toString());
        switch (_State) {
        case IDLE:
            break;
        case INIT:
            break;
        case FAILED:
            break;
        case PREPARED:
            break;
        case RELEASING:
            break;
        default:
            break;
        }
    }

    /**
     * The listener is always queued first. Then IDLE and FAILED start a bind, INIT waits for the
     * bind already in progress, PREPARED answers at once, and RELEASING reports a failure.
     */
    public void checkServiceConnection(IServiceBinderResult binderResultListener) {
        Log.d("ServiceBinder", "checkService:" + _State.toString());
        _BinderResultListener.add(binderResultListener);
        switch (_State) {
        case IDLE:
            tran(State.INIT);
            break;
        case INIT:
            break;
        case FAILED:
            tran(State.INIT);
            break;
        case PREPARED:
            notifyPrepared();
            break;
        case RELEASING:
            notifyFailed();
            break;
        default:
            break;
        }
    }

    /**
     * Returns false only while a bind is in progress, so the caller has to call again later. From
     * PREPARED it unbinds through RELEASING and ends in IDLE.
     */
    public boolean release() {
        boolean result = true;
        Log.d("ServiceBinder", "release:" + _State.toString());
        switch (_State) {
        case IDLE:
            break;
        case INIT:
            result = false;
            break;
        case FAILED:
            tran(State.IDLE);
            break;
        case PREPARED:
            tran(State.RELEASING);
            break;
        case RELEASING:
            break;
        default:
            break;
        }
        return result;
    }
}
