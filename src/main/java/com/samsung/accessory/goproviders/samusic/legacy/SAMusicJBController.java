package com.samsung.accessory.goproviders.samusic.legacy;

import android.content.Context;

/**
 * Music remote control on Jelly Bean (Samsung phones only): the same key event relay as on KitKat.
 */
public class SAMusicJBController extends SAMusicKKController {
    public SAMusicJBController(Context context) {
        super(context);
    }
}
