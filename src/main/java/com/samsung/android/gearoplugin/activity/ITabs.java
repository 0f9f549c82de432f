package com.samsung.android.gearoplugin.activity;

/**
 * Listeners of the root screen's tabs, told with the holder id of the tab (1 home, 2 watch faces,
 * 3 discover) when it is selected, unselected or when the watch connects while it shows.
 */
public interface ITabs {
    interface TabListener {
        void action(int tabId);
    }

    interface ISelectTabListener extends TabListener {
    }

    interface IUnSelectTabListener extends TabListener {
    }

    interface IConnectTabListener extends TabListener {
    }
}
