/*
 * Invokes methods and reads fields chosen by name at run time, so one build can use platform
 * members that may not exist. Every callMethod variant turns a lookup or invocation failure into a
 * logged warning and a null result. callMethodThrowsException also returns null when invocation
 * fails, but passes NoSuchMethodException on to its caller. The varargs forms match on argument
 * values; the paramTypes forms need exact public signatures.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the platform's vendor methods and fields by name. A Class target means a static member;
 * any other target is the instance. callMethod and callField answer null when the member is
 * missing or fails; callMethodThrowsException reports a missing method to its caller.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Returns null instead of throwing when the class is absent, so callers test for null.
     */
    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "getClass() not found " + className);
            return null;
        }
    }

    /**
     * Maps a primitive parameter type to its box so isInstance can test boxed arguments: int gives
     * Integer, which Integer.valueOf(5) matches.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    /**
     * Walks the class and then each superclass over declared methods of any access, and takes the
     * first one with the right name and count whose parameters accept the arguments.
     */
    private static Method findMethod(Class<?> cls, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                boolean match = true;
                for (int i = 0; i < types.length && match; i++) {
                    // A null argument fits any reference parameter but no primitive one; there is
                    // no widening, so an Integer argument does not fit a long parameter.
                    match = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
                }
                if (match) {
                    // Needed to invoke private or package-access methods found among the declared
                    // ones.
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Object callMethodThrowsException(Object target, String name, Object... args) throws NoSuchMethodException {
        // A null varargs array is treated as no arguments.
        Object[] params = args == null ? new Object[0] : args;
        // A Class target means a static method invoked with a null receiver; target must not be
        // null.
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        Method m = findMethod(cls, name, params);
        try {
            // Null also comes back from a void method or a failed invocation, and callers cannot
            // tell these apart.
            return m.invoke(isStatic ? null : target, params);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "callMethod() " + name + " failed: " + e);
            return null;
        }
    }

    public static Object callMethod(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            return callMethodThrowsException(target, name, args);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "callMethod() no method " + name);
            return null;
        }
    }

    /** The method with exactly these parameter types. */
    public static Object callMethod(Object target, String name, Class<?>[] paramTypes, Object... args) {
        if (target == null) {
            return null;
        }
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        try {
            // getMethod finds only public methods, own or inherited, with exactly these parameter
            // types, for example new Class[]{int.class} for an int parameter.
            Method m = cls.getMethod(name, paramTypes);
            return m.invoke(isStatic ? null : target, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "callMethod() " + name + " failed: " + e);
            return null;
        }
    }

    /** A static method of the named class taking one parameter of paramType. */
    public static Object callMethod(String className, String name, Class<?> paramType, Object arg) {
        Class<?> cls = getClass(className);
        if (cls == null) {
            return null;
        }
        try {
            Method m = cls.getMethod(name, paramType);
            return m.invoke(null, arg);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "callMethod() " + className + "." + name + " failed: " + e);
            return null;
        }
    }

    public static Object callField(Object target, String name) {
        if (target == null) {
            return null;
        }
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        try {
            // getField sees public fields only, inherited ones included; a Class target reads a
            // static field.
            Field f = cls.getField(name);
            return f.get(isStatic ? null : target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "callField() no field " + name);
            return null;
        }
    }
}
