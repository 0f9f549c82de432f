/*
 * Parses the text once into an int array in the constructor, and toString gives back the trimmed
 * text. compareTo and equals pad the shorter array with zeros, and hashCode ignores trailing
 * zeros, so "1", "1.0" and "1.0.0" are equal and share one hash.
 */
package com.samsung.android.esimmanager.util;

/**
 * A dotted version such as "1.11", compared number by number, so "1.11" is newer than "1.9".
 * Missing parts count as 0 and parts that are not numbers as 0.
 */
public class DefaultArtifactVersion implements Comparable<DefaultArtifactVersion> {
    private final String mVersion;
    private final int[] mParts;

    public DefaultArtifactVersion(String version) {
        mVersion = version == null ? "" : version.trim();
        // split drops trailing empty pieces, so "1." gives one part, while "1..2" keeps an empty
        // middle piece that parses as 0.
        String[] items = mVersion.isEmpty() ? new String[0] : mVersion.split("\\.");
        mParts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                mParts[i] = Integer.parseInt(items[i].trim());
            } catch (NumberFormatException e) {
                mParts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(DefaultArtifactVersion other) {
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                // Example "1.11" against "1.9": index 0 ties at 1, and at index 1, 11 > 9, so the
                // result is 1.
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DefaultArtifactVersion && compareTo((DefaultArtifactVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        int length = mParts.length;
        // Trailing zeros are skipped so that equal versions hash alike: [1, 0] and [1] both give
        // 1.
        while (length > 0 && mParts[length - 1] == 0) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + mParts[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return mVersion;
    }
}
