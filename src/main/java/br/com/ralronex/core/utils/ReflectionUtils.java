package br.com.ralronex.core.utils;

import java.lang.reflect.Method;

import org.springframework.util.StringUtils;

/**
 * Reflection helpers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The public getter (getX, or isX) of the property, or null when there is none. */
    public static Method getGetterMethod(Class<?> type, String property) {
        String suffix = StringUtils.capitalize(property);
        Method getter = org.springframework.util.ReflectionUtils.findMethod(type, "get" + suffix);
        return getter != null ? getter : org.springframework.util.ReflectionUtils.findMethod(type, "is" + suffix);
    }
}
