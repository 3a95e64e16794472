/*
 * Reflection helpers that find a method by name and parameter types in a class or its
 * superclasses, then invoke it on an object after making it accessible.
 */
package com.belvinia.mifengapp.mifeng.utils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionUtils {

    private static Logger logger = LoggerFactory.getLogger(ReflectionUtils.class);

    /**
     * Tries the class's own declared methods of any access first, then public methods including
     * inherited ones, then recurses into the superclass. It returns null once Object, whose
     * superclass is null, also has no match.
     */
    public static Method findMethod(Class clazz, String methodName, Class[] paramTypes) {
        // 寻找声明方法
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e)
        {
            try {
                // 寻找公开方法
                method = clazz.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e1) {
                // 寻找父类方法
                if (clazz.getSuperclass() != null) {
                    method = findMethod(clazz.getSuperclass(), methodName, paramTypes);
                }
            }
        }
        return method;
    }

    /**
     * Any failure is logged as a warning and returns null. This includes a missing method, which
     * gives a NullPointerException at setAccessible, and an exception thrown by the target. So
     * null from here can mean failure, a void method or a real null result.
     */
    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object[] paramValues) {
        try
        {
            Method method = findMethod(object.getClass(), methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(object, paramValues);
        } catch (Exception e) {
            logger.warn(e.toString(), e);
        }
        return null;
    }
}
