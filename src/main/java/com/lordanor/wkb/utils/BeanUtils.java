package com.lordanor.wkb.utils;

import java.lang.reflect.Method;

/**
 * Copies the properties two beans share (getX/isX of the source into setX of the target).
 */
public class BeanUtils {

    public static void copy(Object from, Object to) {
        for (Method getter : from.getClass().getMethods()) {
            String name = getter.getName();
            String property;
            if (name.startsWith("get") && !name.equals("getClass")) {
                property = name.substring(3);
            } else if (name.startsWith("is")) {
                property = name.substring(2);
            } else {
                continue;
            }
            if (getter.getParameterTypes().length != 0 || property.isEmpty()) {
                continue;
            }
            try {
                Method setter = to.getClass().getMethod("set" + property, getter.getReturnType());
                setter.invoke(to, getter.invoke(from));
            } catch (NoSuchMethodException e) {
                // the target has no such property
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
