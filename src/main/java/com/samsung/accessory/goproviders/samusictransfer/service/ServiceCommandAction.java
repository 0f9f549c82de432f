package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Intent;

/** Carries out a music transfer command (an action intent from ServiceCommand). */
public interface ServiceCommandAction {
    int onStartCommand(Intent intent);
}
