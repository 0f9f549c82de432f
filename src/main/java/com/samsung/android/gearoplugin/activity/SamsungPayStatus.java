package com.samsung.android.gearoplugin.activity;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

import java.util.HashMap;

/**
 * Contract of the pay card: the presenter asks the pay service for its state and the card shows
 * one Status with its data.
 */
public interface SamsungPayStatus {
    enum Status {
        InProgress, NeedToInstall, NoSamsungPayUser, NoCard, NoTransactionData, LastTransaction, Exception
    }

    interface View extends BaseView<Presenter> {
        void deviceConnected();

        void deviceDisconnected();

        void setStatusAndData(Status status, HashMap<String, String> map);
    }

    interface Presenter extends BasePresenter {
        void getSamsungPayStatus();

        void onDestroy();
    }
}
