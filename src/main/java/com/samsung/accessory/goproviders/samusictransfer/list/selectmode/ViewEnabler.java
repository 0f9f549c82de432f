package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

/** Something whose views can be enabled or dimmed together. */
public interface ViewEnabler {
    void setViewEnabled(boolean enable);
}
