package com.welveza.tp;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.interfaces.XTPInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watchdog of the receive step of an HTTP exchange: made when the step starts, ended by
 * xtpNetRecvEndTimer() when it is over. It counts XTP_TIMER_INTERVAL ticks; after XTP_RECEIVE_TIME_OUT the step has
 * timed out: it is logged and the watchdog ends itself (the socket or connection timeout set by
 * XTPAdapter, of the same length, then ends the blocked call).
 */
public class XTPNetRecvTimer implements XTPInterface {
    private static Timer m_Timer = null;
    private static int m_nTick = 0;

    public XTPNetRecvTimer(int appId) {
        xtpNetRecvEndTimer();
        m_nTick = 0;
        Timer timer = new Timer("XTPNetRecvTimer", true);
        m_Timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (XTPNetRecvTimer.class) {
                    if (m_Timer != timer) {
                        return;
                    }
                    m_nTick++;
                    if (m_nTick * XTP_TIMER_INTERVAL >= XTP_RECEIVE_TIME_OUT) {
                        Log.E("receive time out, appId " + appId);
                        xtpNetRecvEndTimer();
                    }
                }
            }
        }, XTP_TIMER_INTERVAL, XTP_TIMER_INTERVAL);
    }

    public static void xtpNetRecvEndTimer() {
        synchronized (XTPNetRecvTimer.class) {
            if (m_Timer != null) {
                m_Timer.cancel();
                m_Timer = null;
            }
            m_nTick = 0;
        }
    }
}
