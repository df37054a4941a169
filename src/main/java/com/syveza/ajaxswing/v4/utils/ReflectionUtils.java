package com.syveza.ajaxswing.v4.utils;

import java.lang.reflect.Field;

/**
 * Reads fields that a class does not expose.
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * @return the value of the field of that name, declared in the object's
     *         class or a superclass, or null when there is none or it can't be read
     */
    public static Object getField(Object object, String name) {
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException x) {
                // look in the superclass
            } catch (Exception x) {
                return null;
            }
        }
        return null;
    }
}
