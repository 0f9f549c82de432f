package com.welveza.tp;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.interfaces.XTPInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watchdog of the connect step of an HTTP exchange: made when the step starts, ended by
 * xtpNetConnEndTimer() when it is over. It counts XTP_TIMER_INTERVAL ticks; after XTP_CONNECT_TIME_OUT the step has
 * timed out: it is logged and the watchdog ends itself (the socket or connection timeout set by
 * XTPAdapter, of the same length, then ends the blocked call).
 */
public class XTPNetConnectTimer implements XTPInterface {
    private static Timer m_Timer = null;
    private static int m_nTick = 0;

    public XTPNetConnectTimer(int appId) {
        xtpNetConnEndTimer();
        m_nTick = 0;
        Timer timer = new Timer("XTPNetConnectTimer", true);
        m_Timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (XTPNetConnectTimer.class) {
                    if (m_Timer != timer) {
                        return;
                    }
                    m_nTick++;
                    if (m_nTick * XTP_TIMER_INTERVAL >= XTP_CONNECT_TIME_OUT) {
                        Log.E("connect time out, appId " + appId);
                        xtpNetConnEndTimer();
                    }
                }
            }
        }, XTP_TIMER_INTERVAL, XTP_TIMER_INTERVAL);
    }

    public static void xtpNetConnEndTimer() {
        synchronized (XTPNetConnectTimer.class) {
            if (m_Timer != null) {
                m_Timer.cancel();
                m_Timer = null;
            }
            m_nTick = 0;
        }
    }
}
