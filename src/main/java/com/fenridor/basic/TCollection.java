/*
 * Collection helpers: a HashMap that fills missing values when they are read, an ArrayList that
 * skips elements already present, a map copier and a size-checked containment comparison.
 */
package com.fenridor.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TCollection {

	public static class TAutoMap<K, V> extends HashMap<K, V> {
		private static final long serialVersionUID = 1L;

		private Class<?> valCls;
		private Object[] initArgs;

		public TAutoMap(Class<?> valCls) {
			this.valCls = valCls;
		}

		public TAutoMap(Class<?> valCls, Object[] initArgs) {
			this.valCls = valCls;
			this.initArgs = initArgs;
		}

		@Override
		public V get(Object key) {
			V val = super.get(key);
			// A missing key or a stored null gets a new value from TReflect.newInstance(valCls,
			// initArgs). That value is stored, so later gets return the same object.
			if (val == null && valCls != null) {
				val = (V) TReflect.newInstance(valCls, initArgs);
				put((K) key, val);
			}
			return val;
		}
	}

	public static class TDistinctList<E> extends ArrayList<E> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(E object) {
			// Duplicates are found with contains, so equals decides, at a linear scan per add.
			return !contains(object) ? super.add(object) : false;
		}

		@Override
		public void add(int index, E object) {
			if (!contains(object)) {
				super.add(index, object);
			}
		}

		@Override
		public boolean addAll(Collection<? extends E> collection) {
			boolean changed = false;
			for (E e : collection) {
				changed |= add(e);
			}
			return changed;
		}

		@Override
		public boolean addAll(int index, Collection<? extends E> collection) {
			boolean changed = false;
			for (E e : collection) {
				if (!contains(e)) {
					// Advancing index keeps the inserted elements in order: adding [a,b] at 1 to
					// [x,y] gives [x,a,b,y].
					add(index++, e);
					changed = true;
				}
			}
			return changed;
		}
	}

	public static final <E, F> Map<E, F> cloneMap(Map<E, F> map) {
		try {
			// Makes a shallow copy in a new map of the same class; if that class can't be created
			// without arguments, null is returned.
			Map<E, F> newMap = (Map<E, F>) map.getClass().newInstance();
			newMap.putAll(map);
			return newMap;
		} catch (Exception e) {
		}
		return null;
	}

	public static final <E> boolean isEqual(Collection<E> set1, Collection<E> set2) {
		if (set1 == set2) {
			return true;
		}
		if (set1 == null && set2 != null) {
			return false;
		}
		if (set1 != null && set2 == null) {
			return false;
		}
		if (set1.size() != set2.size()) {
			return false;
		}
		// Only sizes and containment are compared, so [a,a,b] and [a,b,b] count as equal.
		for (E e : set1) {
			if (!set2.contains(e)) {
				return false;
			}
		}
		return true;
	}

}
