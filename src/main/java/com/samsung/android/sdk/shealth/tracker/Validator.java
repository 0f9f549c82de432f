package com.samsung.android.sdk.shealth.tracker;

/**
 * Checks of the ids a tracker gives: letters, digits, '.' and '_' only, at most 128 characters.
 */
final class Validator {
    private static final int MAX_ID_LENGTH = 128;

    private Validator() {
    }

    static boolean isValidTrackerId(String trackerId) {
        return trackerId != null && !trackerId.isEmpty() && trackerId.length() <= MAX_ID_LENGTH
                && trackerId.matches("[A-Za-z0-9._]+");
    }
}
