/*
 * Helpers that report a class's full or simple name and read a method name from the current call
 * stack, for building log prefixes of the form "[class.method]-->".
 */
package com.wp.tool;

/** 
 * @描述 获取类名和方法名的工具类
 */
public class ClassUtil {
    // 1.1 返回长类名，包含包名
    public static String getClassName(Class cls) {
        return cls.getName();
    }

    // 1.2 返回长类名，包含包名，同时后面输出靠近的方法名
    public static String getClassAndMethodName(Class cls) {
        // 格式[类名.方法名]-->
        return ("[" + getClassName(cls) + "." + getMethodName(cls) + "]-->");

    }

    // 1.3 直接返回方法名。
    public static String getMethodName(Class cls) {
        // Frame 0 is this method and frame 1 its direct caller, so index 2 names the caller's
        // caller; when reached through getClassAndMethodName, that is the method that asked for
        // the prefix.
        StackTraceElement stack[] = (new Throwable()).getStackTrace();
        // 获得当前栈，跳过本方法和直接调用者
        return stack[2].getMethodName();
    }

    // 不包含包名的短类名
    public static String getSimpleClassNameNoPackage(Class cls) {
        return cls.getSimpleName();
    }

    public static void main(String[] args) {
    }
}
