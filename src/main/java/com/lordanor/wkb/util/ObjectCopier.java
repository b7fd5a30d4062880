/*
 * Copies property values from one object to another by reflection, pairing fields by name and
 * moving each value through the source's public getter and the destination's public setter.
 */
package com.lordanor.wkb.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ObjectCopier {

    /**
     * Only fields declared directly on each class are matched, not inherited ones; e.g. field name
     * uses getName and setName(String). A missing getter, a missing setter of that exact type, or
     * a failing call is logged and that field skipped.
     */
    public static void copyFields(Object src, Object dst) {
        Class srcType = src.getClass();
        Field[] srcFields = srcType.getDeclaredFields();
        Class dstType = dst.getClass();
        Field[] dstFields = dstType.getDeclaredFields();
        for (Field f : srcFields) {
            try {
                // 静态变量不处理
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                String key = f.getName();
                Class fieldType = f.getType();
                String firstLetter = key.substring(0, 1).toUpperCase();
                Method get = srcType.getMethod("get" + firstLetter + key.substring(1));
                Object value = get.invoke(src);

                for (Field dstField : dstFields) {
                    if (dstField.getName().equals(key)) {
                        Method set = dstType.getMethod("set" + firstLetter + key.substring(1), fieldType);
                        set.invoke(dst, value);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
