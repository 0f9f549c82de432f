/*
 * Bridges Knox persona queries to the plugin interface. isKnoxUser passes the user id straight to
 * SemPersonaManager.isKnoxId. getPersonaName looks up the static getPersonaName(Context, int) by
 * reflection on every call, and falls back to a fixed label when one of the four caught reflection
 * exceptions occurs.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.knox;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.knox.PersonalManagerInterface;
import com.samsung.android.knox.SemPersonaManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PersonalManager implements PersonalManagerInterface {

    @Override
    public boolean isKnoxUser(int userid) {
        boolean ret = false;
        if (SemPersonaManager.isKnoxId(userid)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public String getPersonaName(Context context, int userid) {
        try {
            Class<?> mClass = Class
                    .forName("com.samsung.android.knox.SemPersonaManager");

            Method mMethod = mClass.getMethod("getPersonaName",
                    new Class[] { android.content.Context.class,
                            Integer.TYPE });

            // The null receiver invokes the method as static, and userid is autoboxed so it
            // matches the Integer.TYPE parameter given to getMethod.
            return (String) mMethod.invoke(null, new Object[] { context,
                    userid });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception has been printed, so callers always get a non-null
        // label on those failures.
        return "Knox";
    }

}
