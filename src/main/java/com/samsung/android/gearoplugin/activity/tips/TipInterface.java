package com.samsung.android.gearoplugin.activity.tips;

/**
 * One tip of the Tips card. Tips form a chain in priority order: when one is closed or cannot be
 * shown, the next one in the chain is tried.
 */
public interface TipInterface {
    /** Shows the tip at once; returns whether it (or a later tip of the chain) is being shown. */
    boolean show();

    /** Shows the tip after the given delay. */
    boolean show(int delay);

    void hide();

    int getPriority();

    TipInterface getInstance();

    boolean isShown();

    void setNext(TipInterface next);

    TipInterface getNext();
}
