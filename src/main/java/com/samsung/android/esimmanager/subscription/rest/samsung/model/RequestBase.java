package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An entitlement server request whose fields are its query parameters, named as the fields are.
 * Null fields are left out, and so are fields that the operator's ES protocol version does not
 * know (@Minimum, @Maximum).
 */
public class RequestBase {
    public Map<String, Object> toMap() {
        DefaultArtifactVersion version = FlowManager.getsInfoManager().getEntitlementVersion();
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                Minimum minimum = field.getAnnotation(Minimum.class);
                if (minimum != null && version.compareTo(new DefaultArtifactVersion(minimum.value())) < 0) {
                    continue;
                }
                Maximum maximum = field.getAnnotation(Maximum.class);
                if (maximum != null && version.compareTo(new DefaultArtifactVersion(maximum.value())) > 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value instanceof List) {
                        value = joinList((List<?>) value);
                    }
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /**
     * A list goes out as one comma separated value; an empty list is left out.
     */
    private static String joinList(List<?> list) {
        if (list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
