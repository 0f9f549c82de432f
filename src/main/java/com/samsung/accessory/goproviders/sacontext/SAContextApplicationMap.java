/*
 * Maps short unified application names back to Android package names, using a two-column table the
 * constructor builds once from a flat array of alternating package and unified names.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.util.Log;

import java.lang.reflect.Array;

public class SAContextApplicationMap{
    private static final String TAG = "SAContextApplicationMap";
    /**
     * Stays null when the constructor rejects its input, which makes every lookup return
     * UNKNOWN_APP.
     */
    private String mApplicationMap[][];
    public static final int PACKAGE_NAME = 0;
    public static final int UNIFIED_NAME = 1;
    public static final int TABLE_COLUMN = 2;
    public static final boolean ALLOW_PACKAGE_NAME = true;
    public static final String EXP_TYPE_ALTERNATIVE = "alternative";
    public static final String EXP_TYPE_UNIFIED = "unified";
    public static final int ORIGINAL_NAME = 0;
    public static final int ALT_NAME = 1;
    public static final int ALT_TYPE = 2;
    public static final String UNKNOWN_APP = "unknownapp";


    /**
     * Each row follows the ORIGINAL_NAME, ALT_NAME and ALT_TYPE column indices, and its third
     * column holds one of the EXP_TYPE values.
     */
    private String[][] mExceptionalCase = {
        {"com.google.android.gsf", "com.google.android.talk", EXP_TYPE_ALTERNATIVE},
        {"com.android.mms.mms", "mms", EXP_TYPE_UNIFIED},
        {"com.android.mms.sms", "sms", EXP_TYPE_UNIFIED},
        {"com.android.messaging.mms", "mms", EXP_TYPE_UNIFIED},
        {"com.android.messaging.sms", "sms", EXP_TYPE_UNIFIED}
    };

    public SAContextApplicationMap(final String[] applicationSet){

        // A null or odd-length array cannot be split into pairs, so it is only logged.
        if( applicationSet == null || applicationSet.length % 2 != 0){
            Log.e(TAG, "ApplicationMap : Apps should be paired ");
        }else{
            int arrayLength[] = new int[2];
            arrayLength[PACKAGE_NAME] = applicationSet.length;
            arrayLength[UNIFIED_NAME] = 2;

            mApplicationMap = (String[][]) Array.newInstance(String.class, arrayLength);
            // Pair i comes from elements 2i and 2i+1, so {"a.pkg","a","b.pkg","b"} gives the rows
            // {a.pkg,a} and {b.pkg,b}.
            for( int i = 0; i < applicationSet.length/2; i++){
                mApplicationMap[i][PACKAGE_NAME] = applicationSet[i*2+PACKAGE_NAME];
                mApplicationMap[i][UNIFIED_NAME] = applicationSet[i*2+UNIFIED_NAME];
            }
        }
        
    }

    public String revertToPackageName(String app_name) {
        if ( mApplicationMap == null || app_name == null) {
            return UNKNOWN_APP;
        } else {
            // The first row whose unified name matches wins, and an unmatched name such as "z"
            // comes back unchanged.
            for( int app_index = 0; app_index < mApplicationMap.length; app_index++){
                if( app_name.equals(mApplicationMap[app_index][UNIFIED_NAME]) ){
                    app_name =  mApplicationMap[app_index][PACKAGE_NAME];
                    break;
                }
            }
            return app_name;
        }
    }
}
