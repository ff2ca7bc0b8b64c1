// Stand-in for afinal's FinalActivity view injection (not served): binds @ViewInject fields and their click methods.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unlike afinal's FinalActivity, this class does not extend Activity and offers only the static
 * injection methods.
 */
public class FinalActivity {

    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    public static void initInjectedView(final Object injectedSource, View sourceView) {
        for (Class<?> c = injectedSource.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            injectDeclared(injectedSource, c, sourceView);
        }
    }

    private static void injectDeclared(Object injectedSource, Class<?> cls, View sourceView) {
        for (Field field : cls.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) continue;
            View view = sourceView.findViewById(inject.id());
            // callers inject one object from several roots in turn: a view not under this root keeps its field
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(injectedSource, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot inject " + field.getName(), e);
            }
            if (inject.click().length() > 0) {
                view.setOnClickListener(clickTo(injectedSource, inject.click()));
            }
        }
    }

    private static View.OnClickListener clickTo(final Object target, final String methodName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Method m = findMethod(target.getClass(), methodName);
                    m.setAccessible(true);
                    m.invoke(target, v);
                } catch (Exception e) {
                    throw new IllegalStateException("click method " + methodName, e);
                }
            }
        };
    }

    private static Method findMethod(Class<?> cls, String name) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, View.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
