/*
 * Wraps Java reflection so that lookups and calls return null instead of throwing checked
 * exceptions. A caller resolves a Class by name, gets a public Method from it and passes that to
 * invoke. Each step accepts the previous step's null and returns null in turn.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SAMethodReflector {

    private static final String TAG = "GM/MethodReflector";

    /**
     * An unknown class name prints the stack trace and returns null.
     */
    public static Class<?> getClass(String className) {
        Class<?> keyClass = null;

        try {
            keyClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return keyClass;
    }

    /**
     * getMethod finds public methods only, including inherited ones. A missing method is logged
     * and gives null.
     */
    public static <T> Method getMethod(Class<T> className, String methodName,
                                       Class<?>... args) {
        Method method = null;
        try {
            method = className.getMethod(methodName, args);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, methodName + " NoSuchMethodException");
        }
        return method;
    }

    /**
     * A null result also comes from failed calls and void methods, so callers cannot tell these
     * cases apart. Unchecked exceptions such as IllegalArgumentException are not caught and
     * propagate to the caller.
     */
    public static Object invoke(Object instance, Method method, Object... args) {
        Object ret = null;
        if (method == null) {
            Log.d(TAG, "method is null");
        } else {
            try {
                ret = method.invoke(instance, args);
                Log.d(TAG, method.getName() + " is called");
            } catch (InvocationTargetException e) {
                Log.d(TAG, method.getName() + " InvocationTargetException");
            } catch (IllegalAccessException e) {
                Log.d(TAG, method.getName() + " IllegalAccessException");
            }
        }
        return ret;
    }
}
