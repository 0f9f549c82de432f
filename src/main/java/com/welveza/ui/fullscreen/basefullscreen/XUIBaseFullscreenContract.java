package com.welveza.ui.fullscreen.basefullscreen;

/**
 * The full-screen update pages: a head text, the new firmware's version and size, the "what's
 * new" description, and a body and bottom each page fills in.
 */
public interface XUIBaseFullscreenContract {
    interface View {
        void xuiSetActionBarTitleText(String actionBarTitleText);

        void xuiSetHeadText(String headText);

        void xuiSetHeadTextColor(int headTextColor);

        void xuiSetFirmwareVersion(String firmwareVersion);

        void xuiSetFirmwareSize(String firmwareSize);

        void xuiSetDescriptionText(String descriptionText);

        void xuiOnBackPressed();

        void finish();
    }

    interface Presenter {
        void onCreate();

        void initializeListenersAfterCreatedUI();

        boolean onOptionItemSelected(int itemId);

        boolean onKeyDown(int keyCode);

        void onDestroy();
    }
}
