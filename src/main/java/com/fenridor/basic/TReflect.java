/*
 * Reflection helpers: one looks up a public method and opens its access, the other builds an
 * object by trying each public constructor with a matching parameter count.
 */
package com.fenridor.basic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Reflection helpers. */
public class TReflect {

	public static Method method(Class<?> cls, String name, Class<?>... params) throws NoSuchMethodException {
		Method m = cls.getMethod(name, params);
		m.setAccessible(true);
		return m;
	}

	/** A new instance through the first public constructor that accepts the arguments. */
	public static Object newInstance(Class<?> cls, Object[] args) {
		if (args == null) {
			args = new Object[0];
		}
		if (args.length == 0 && Number.class.isAssignableFrom(cls)) {
			// a boxed number without arguments starts at zero
			args = new Object[]{"0"};
		}
		for (Constructor<?> c : cls.getConstructors()) {
			if (c.getParameterTypes().length != args.length) {
				continue;
			}
			try {
				// For Integer with no arguments, "0" goes to each one-argument constructor;
				// Integer(int) rejects the string with IllegalArgumentException and is skipped
				// until Integer(String) accepts it.
				return c.newInstance(args);
			} catch (IllegalArgumentException e) {
				// argument types do not fit this constructor
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException("no constructor of " + cls.getName() + " takes " + args.length + " arguments");
	}
}
