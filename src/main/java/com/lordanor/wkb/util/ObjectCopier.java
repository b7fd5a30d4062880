package com.lordanor.wkb.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ObjectCopier {

    public static void copyFields(Object src, Object dst) {
        Class factType = src.getClass();
        Field[] facts = factType.getDeclaredFields();
        Class carType = dst.getClass();
        Field[] cars = carType.getDeclaredFields();
        for (Field f : facts) {
            try {
                // 静态变量不处理
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                String key = f.getName();
                Class c = f.getType();
                String firstLetter = key.substring(0, 1).toUpperCase();
                Method get = factType.getMethod("get" + firstLetter + key.substring(1));
                Object rv = get.invoke(src);

                for (Field cf : cars) {
                    if (cf.getName().equals(key)) {
                        Method set = carType.getMethod("set" + firstLetter + key.substring(1), c);
                        set.invoke(dst, rv);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
