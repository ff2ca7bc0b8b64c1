/*
 * Fills a target object's fields marked with ViewId from the views under a root, using reflection;
 * BaseActivity calls it once after inflating the layout.
 */
package com.youdao.hanyu.com.youdao.hanyu.annotation;

import android.view.View;

import java.lang.reflect.Field;

/** Sets each {@link ViewId} field of a target to the view of that id under a root; ids not found are skipped. */
public class Injector {
    public static void inject(Object target, View root) {
        // getDeclaredFields returns only the target's own class's fields, so annotated fields in a
        // superclass are not filled.
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewId id = field.getAnnotation(ViewId.class);
            if (id == null) continue;
            View view = root.findViewById(id.value());
            if (view == null) continue;
            try {
                // Needed because annotated fields are usually private; field.set would otherwise
                // throw IllegalAccessException.
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
