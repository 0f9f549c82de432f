package com.welveza.tp;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.interfaces.XTPInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watchdog of the send step of an HTTP exchange: made when the step starts, ended by
 * xtpEndTimer() when it is over. It counts XTP_TIMER_INTERVAL ticks; after XTP_SEND_TIME_OUT the step has
 * timed out: it is logged and the watchdog ends itself (the socket or connection timeout set by
 * XTPAdapter, of the same length, then ends the blocked call).
 */
public class XTPNetSendTimer implements XTPInterface {
    private static Timer m_Timer = null;
    private static int m_nTick = 0;

    public XTPNetSendTimer(int appId) {
        xtpEndTimer();
        m_nTick = 0;
        Timer timer = new Timer("XTPNetSendTimer", true);
        m_Timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (XTPNetSendTimer.class) {
                    if (m_Timer != timer) {
                        return;
                    }
                    m_nTick++;
                    if (m_nTick * XTP_TIMER_INTERVAL >= XTP_SEND_TIME_OUT) {
                        Log.E("send time out, appId " + appId);
                        xtpEndTimer();
                    }
                }
            }
        }, XTP_TIMER_INTERVAL, XTP_TIMER_INTERVAL);
    }

    public static void xtpEndTimer() {
        synchronized (XTPNetSendTimer.class) {
            if (m_Timer != null) {
                m_Timer.cancel();
                m_Timer = null;
            }
            m_nTick = 0;
        }
    }
}
