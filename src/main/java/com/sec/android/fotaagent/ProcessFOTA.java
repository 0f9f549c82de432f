package com.sec.android.fotaagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBPollingInfo;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.XUIAdapter;

/**
 * Starts a check for a new watch software version without the user: when the polling alarm
 * fires, or when the server pushes. Each polling check also sets the next polling alarm from the
 * polling period the server gave (unit "day" or "hour"); the first is set when the device is
 * registered. A check the user asks for runs in front of the user.
 */
public class ProcessFOTA {
    private static final String ACTION_POLLING_TIME = "sec.fotaprovider.action.POLLING_TIME";
    private static final long HOUR = 60L * 60L * 1000L;

    public void updateOnBackgroundByPollingAlarm() {
        long now = System.currentTimeMillis();
        long next = XDBPollingAdp.xdbGetPollingNextPollingTime();
        if (next > now) {
            Log.I("polling is not due before " + next);
            setPollingAlarm(next);
            return;
        }
        Log.I("polling: start a session");
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
        setNextPollingAlarm();
    }

    /**
     * The next polling check comes one polling period from now: it is kept as the next polling
     * time and set as the polling alarm. A device just registered gets its first one so.
     */
    public void setNextPollingAlarm() {
        long nextPolling = System.currentTimeMillis() + getPollingInterval();
        XDBPollingAdp.xdbSetPollingNextPollingTime(nextPolling);
        setPollingAlarm(nextPolling);
    }

    /**
     * The server asks for a session; the push message goes with it.
     */
    public void updateOnBackgroundByPush(String pushMsg) {
        Log.I("push: start a session");
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, pushMsg, null);
    }

    /**
     * The user asks for a check: the session is user-initiated (initiated type 1) with the user
     * looking (UI mode 1), so what it finds is shown as pages and dialogs. Before the client is
     * initialized the user is told so; while a session runs no second one starts.
     */
    public void updateOnForegroundByUser() {
        if (!XDMTask.xdmAgentTaskGetDmInitStatus()) {
            Log.I("DM is not initialized");
            XDMEvent.XDMSetEvent(null, XUIEventInterface.DM_UIEVENT.XUI_DM_NOT_INIT);
            return;
        }
        XDBFumoAdp.xdbSetFUMOInitiatedType(1);
        XUIAdapter.xuiAdpSetUiMode(1);
        if (!XUIAdapter.xuiAdpStartSession()) {
            Log.I("a session is running, no other starts");
        }
    }

    private long getPollingInterval() {
        XDBPollingInfo info = XDBPollingAdp.xdbGetPollingInfo();
        if (info == null || info.m_nPeriod <= 0) {
            return 24 * HOUR;
        }
        long unit = "hour".equalsIgnoreCase(info.m_szPeriodUnit) ? HOUR : 24 * HOUR;
        return info.m_nPeriod * unit;
    }

    private void setPollingAlarm(long time) {
        Context context = FotaProviderApplication.getContext();
        Intent intent = new Intent(ACTION_POLLING_TIME);
        intent.setComponent(new ComponentName(context, PollingReceiver.class));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}
