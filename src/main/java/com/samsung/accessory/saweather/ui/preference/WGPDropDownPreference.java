package com.samsung.accessory.saweather.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings entry with a list of items (label and value). The summary shows the selected label.
 * A click opens the list; the chosen row goes to the Callback, and becomes selected here only when
 * the callback returns true (otherwise the callback selects it with setSelectedItem).
 */
public class WGPDropDownPreference extends Preference {

    public interface Callback {
        boolean onItemSelected(int pos, Object value);
    }

    private final List<CharSequence> mLabels = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();
    private Callback mCallback;
    private int mSelectedPos = -1;

    public WGPDropDownPreference(Context context) {
        super(context);
    }

    public WGPDropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WGPDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clearItems() {
        mLabels.clear();
        mValues.clear();
        mSelectedPos = -1;
    }

    public void addItem(CharSequence label, Object value) {
        mLabels.add(label);
        mValues.add(value);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Selects the row without telling the callback; out-of-range rows are ignored. */
    public void setSelectedPos(int pos) {
        if (pos < 0 || pos >= mLabels.size()) {
            return;
        }
        mSelectedPos = pos;
        setSummary(mLabels.get(pos));
    }

    /**
     * Selects the row.
     * @param notify also hand the row to the callback
     */
    public void setSelectedItem(int pos, boolean notify) {
        setSelectedPos(pos);
        if (notify && mCallback != null && pos >= 0 && pos < mValues.size()) {
            mCallback.onItemSelected(pos, mValues.get(pos));
        }
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    @Override
    protected void onClick() {
        if (mLabels.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mLabels.toArray(new CharSequence[0]), mSelectedPos,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mCallback == null || mCallback.onItemSelected(which, mValues.get(which))) {
                                    setSelectedPos(which);
                                }
                            }
                        })
                .show();
    }
}
