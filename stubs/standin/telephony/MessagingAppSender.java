// Stand-in for the phone's messaging app's background sender: the service bound with the action
// IMessageBackgroundSender (sender) sends what it is handed, and the one bound with the action
// ISnsRemoteService (results) keeps the callbacks registered with it. Once a send ends, as the
// messaging app does, each callback hears onResponse with the request's app id and message id and
// the result 1 (sent), posted on the main looper. sent() holds the intents handed over, in order.
// A test registers the two services in the package manager with their actions and binds them to
// these binders (under Robolectric: ShadowPackageManager.addServiceIfNotPresent and
// addIntentFilterForService, ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package standin.telephony;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.mms.transaction.IMessageBackgroundSender;
import com.android.mms.transaction.ISnsRemoteService;
import com.android.mms.transaction.ISnsRemoteServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class MessagingAppSender {
    private static final int RESULT_SENT = 1;

    private final List<Intent> mSent = new ArrayList<>();
    private final List<ISnsRemoteServiceCallback> mCallbacks = new ArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public final IMessageBackgroundSender.Stub sender = new IMessageBackgroundSender.Stub() {
        @Override
        public void startListening() {
        }

        @Override
        public void stopListening() {
        }

        @Override
        public void sendMessage(final int appId, final int msgId, Intent intent) {
            synchronized (mSent) {
                mSent.add(intent);
            }
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    for (ISnsRemoteServiceCallback callback : callbacks()) {
                        try {
                            callback.onResponse(appId, msgId, RESULT_SENT);
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            });
        }
    };

    public final ISnsRemoteService.Stub results = new ISnsRemoteService.Stub() {
        @Override
        public void registerCallback(ISnsRemoteServiceCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(ISnsRemoteServiceCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }
    };

    private List<ISnsRemoteServiceCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    public List<Intent> sent() {
        synchronized (mSent) {
            return new ArrayList<>(mSent);
        }
    }
}
