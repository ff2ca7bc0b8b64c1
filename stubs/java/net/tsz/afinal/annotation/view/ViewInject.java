// Stand-in for afinal's @ViewInject (not served): the view id a field is bound to, and an optional click method name.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    /**
     * afinal's ViewInject also declares longClick, itemClick and itemLongClick, which this one
     * lacks.
     */
    String click() default "";
}
