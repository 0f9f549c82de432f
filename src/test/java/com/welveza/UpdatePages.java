package com.welveza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages the update client opens, read back under Robolectric while its task threads run.
 */
public final class UpdatePages {
    private UpdatePages() {
    }

    /**
     * The pages started, in the order they were started, until one of the given class is among them
     * or steps times 20 ms have passed.
     */
    public static List<Intent> until(Class<?> page, int steps) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < steps && last(opened, page) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands out the latest started page first.
            List<Intent> batch = new ArrayList<>();
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                batch.add(0, next);
            }
            opened.addAll(batch);
        }
        return opened;
    }

    /** The last of the pages that is of the given class; null when none is. */
    public static Intent last(List<Intent> pages, Class<?> page) {
        Intent found = null;
        for (Intent intent : pages) {
            if (intent.getComponent().getClassName().equals(page.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The class names of the pages. */
    public static List<String> names(List<Intent> pages) {
        List<String> names = new ArrayList<>();
        for (Intent intent : pages) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
