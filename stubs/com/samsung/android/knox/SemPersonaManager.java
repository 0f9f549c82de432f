// Stand-in for the vendor's Knox persona manager (outside code): this phone has no Knox container, so
// no user id is a Knox one.
package com.samsung.android.knox;

public class SemPersonaManager {
    public static boolean isKnoxId(int userId) {
        return false;
    }

    public static String getPersonaName(android.content.Context context, int userId) {
        return null;
    }
}
