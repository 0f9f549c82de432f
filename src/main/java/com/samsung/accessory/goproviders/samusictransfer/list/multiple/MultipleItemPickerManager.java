package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import java.util.List;

/** Keeps the ids of the tracks checked for sending, in the order they were checked. */
public interface MultipleItemPickerManager {
    /** Told when the checked ids were replaced as a whole. */
    interface OnUpdateCheckedItemsListener {
        void onUpdateCheckedItems();
    }

    void setItemChecked(long id, boolean value);

    boolean isItemChecked(long id);

    int getCount();

    List<Long> getCheckedItemIds();

    void removeCheckedItemIds(List<Long> removeIds);

    void updateCheckedItems(long[] checkedItemIds);

    void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener listener);
}
