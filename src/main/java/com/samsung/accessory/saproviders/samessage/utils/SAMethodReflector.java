/*
 * Wraps Class.forName, method and field look-up, and Method.invoke so that each failure is logged
 * under one tag and becomes null. The string form of getMethod chains through getClass, so a
 * missing class ends as a null Method, and invoke then returns null without calling anything. A
 * null from invoke can also mean the method itself returned null or was void.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection over platform and vendor classes that may be absent: every lookup returns null
 * instead of throwing, so callers test for null.
 */
public class SAMethodReflector {
    private static final String TAG = "SAMethodReflector";

    /**
     * LinkageError is caught too, so a class that exists but fails to load or initialise also
     * gives null.
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "class not found : " + className);
            return null;
        }
    }

    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
        return getMethod(getClass(className), methodName, parameterTypes);
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        // Declared methods are tried first so that non-public methods of this exact class are
        // found and opened with setAccessible. On failure, getMethod searches public methods,
        // including inherited ones, which getDeclaredMethod does not see.
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | SecurityException e) {
            try {
                return clazz.getMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException | SecurityException e2) {
                Log.d(TAG, "method not found : " + clazz.getName() + "." + methodName);
                return null;
            }
        }
    }

    public static Object invoke(Object receiver, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // An exception thrown inside the target arrives wrapped in InvocationTargetException
            // and is swallowed like a look-up error. The receiver is null for static methods.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            Log.d(TAG, "invoke failed : " + method.getName() + " " + e);
            return null;
        }
    }

    public static Object getFieldValue(Class<?> clazz, Object receiver, String fieldName) {
        if (clazz == null) {
            return null;
        }
        try {
            // getDeclaredField looks only at clazz itself, so a field declared in a superclass
            // gives null.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (Exception e) {
            Log.d(TAG, "field not found : " + clazz.getName() + "." + fieldName);
            return null;
        }
    }
}
