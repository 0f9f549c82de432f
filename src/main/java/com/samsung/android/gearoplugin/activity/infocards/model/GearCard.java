/*
 * Holds a single card: its id, priority, visibility and attached view. equals and hashCode use
 * only the id, so sets and list lookups treat cards with the same id as the same card, whatever
 * their priority, visibility or view.
 */
package com.samsung.android.gearoplugin.activity.infocards.model;

import android.view.View;

public class GearCard {

    public final String id;
    /**
     * transient keeps the view out of Java serialization.
     */
    public transient View cardView;
    private int priority = 1;
    public int visibility = View.VISIBLE;

    private static final String TAG = "GearCards_SDK:" + GearCard.class.getSimpleName();

    public GearCard(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof GearCard && id.equals(((GearCard) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "a card has id [" + id + "], priority [" + priority + "], view [" + cardView + "], visibility [" + visibility + "]";
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getId() {
        return id;
    }

    /**
     * Copies only priority and visibility; the id and cardView keep their current values.
     */
    public void clone(GearCard src) {
        priority = src.priority;
        visibility = src.visibility;
    }
}
