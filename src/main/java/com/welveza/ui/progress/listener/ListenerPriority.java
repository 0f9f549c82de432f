package com.welveza.ui.progress.listener;

/**
 * Order in which progress listeners hear of a change: the range check first, then the screen,
 * then the notification.
 */
public enum ListenerPriority {
    RangeCheck,
    View,
    Notification
}
