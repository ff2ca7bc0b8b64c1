/*
 * Detects EMUI by reading the system property ro.build.version.emui through reflection on the
 * hidden SystemProperties class.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import java.lang.reflect.Method;

/**
 * Huawei device checks.
 */
public class HuaweiUtil {

    public static class Rom {

        /** True when the system names an EMUI version. */
        public static boolean isEmui() {
            try {
                Class<?> props = Class.forName("android.os.SystemProperties");
                Method get = props.getMethod("get", String.class);
                String emui = (String) get.invoke(null, "ro.build.version.emui");
                return emui != null && emui.length() > 0;
            } catch (Exception e) {
                // Any failure, such as the class or method being unavailable, reads as not EMUI.
                return false;
            }
        }
    }
}
