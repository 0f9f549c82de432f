package com.samsung.accessory.goproviders.samusictransfer.list;

import android.database.Cursor;

import java.util.Locale;

/**
 * Finds, for each letter of the index bar, the first row of a sorted cursor whose column starts
 * with that letter (or with a later one).
 */
public class CursorIndexer {
    private final Cursor mCursor;
    private final int mColumnIndex;
    private final String[] mIndexChars;
    private final int mStartPosition;

    public CursorIndexer(Cursor cursor, int columnIndex, String[] indexChars, int startPosition) {
        mCursor = cursor;
        mColumnIndex = columnIndex;
        mIndexChars = indexChars;
        mStartPosition = startPosition;
    }

    public String[] getIndexChars() {
        return mIndexChars;
    }

    /** The list position of the first row at or after the given index letter. */
    public int getPositionForIndex(int index) {
        if (mCursor == null || mCursor.isClosed() || mColumnIndex < 0 || index < 0 || index >= mIndexChars.length) {
            return 0;
        }
        String letter = mIndexChars[index].toUpperCase(Locale.getDefault());
        int saved = mCursor.getPosition();
        try {
            for (int position = mStartPosition; mCursor.moveToPosition(position); position++) {
                String value = mCursor.getString(mColumnIndex);
                if (value != null && value.toUpperCase(Locale.getDefault()).compareTo(letter) >= 0) {
                    return position;
                }
            }
            return Math.max(mCursor.getCount() - 1, 0);
        } finally {
            mCursor.moveToPosition(saved);
        }
    }
}
