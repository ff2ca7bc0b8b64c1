/*
 * Maps annotated classes to SQLite tables by reflection: each static factory returns a small
 * builder that gets a database through in(db), optionally a where clause, and runs with execute(),
 * which needs in(db) first because db starts null. Shared helpers do the mapping: tableName and
 * cols give table and column names, sqlValue turns dates and booleans into longs on the way in,
 * bind and values pass typed values to SQLite, and value reads a column back into a field's type.
 */
package com.fenridor.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Fluent SQLite mapper: classes marked @Table, fields marked @Col map to tables and columns. */
public class TSQLite4Android {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Table {
		String name();
	}

	/**
	 * Marks a non-static field, declared in the class or any superclass, as a column named after
	 * the field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Col {
	}

	public static Create create(Class<?> cls) {
		return new Create(cls);
	}

	public static Exist exist(Class<?> cls) {
		return new Exist(cls);
	}

	public static Select select(String sql, Object... args) {
		return new Select(sql, args);
	}

	/**
	 * Objects are only queued here, so one batch can hold several classes, each going to its own
	 * table.
	 */
	public static Insert insert(Object... objs) {
		Insert insert = new Insert();
		for (Object o : objs) {
			insert.insert(o);
		}
		return insert;
	}

	public static Delete delete(Class<?> cls) {
		return new Delete(cls);
	}

	public static Update update(Class<?> cls) {
		return new Update(cls);
	}

	/** CREATE TABLE IF NOT EXISTS, with an autoincrement _id unless the class maps one itself. */
	public static class Create {
		private final Class<?> cls;
		private SQLiteDatabase db;

		Create(Class<?> cls) {
			this.cls = cls;
		}

		public Create in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		public void execute() {
			StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(cls)).append("(");
			List<Field> fields = cols(cls);
			boolean hasId = false;
			for (Field f : fields) {
				hasId |= f.getName().equals("_id");
			}
			// A class that maps its own _id gets it as an ordinary typed column, without primary
			// key or autoincrement.
			if (!hasId) {
				sql.append("_id integer primary key autoincrement");
			}
			for (int i = 0; i < fields.size(); i++) {
				// A comma precedes every column except the first when no generated _id was
				// written.
				if (i > 0 || !hasId) {
					sql.append(",");
				}
				sql.append(fields.get(i).getName()).append(" ").append(sqlType(fields.get(i).getType()));
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/** Whether a row of the class's table matches the where clause. */
	public static class Exist {
		private final Class<?> cls;
		private SQLiteDatabase db;
		private String where;
		private Object[] args;

		Exist(Class<?> cls) {
			this.cls = cls;
		}

		public Exist in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		public Exist where(String where, Object... args) {
			this.where = where;
			this.args = args;
			return this;
		}

		public boolean execute() {
			// count(*) over the matching rows is read as one long; the statement is closed even
			// when binding or the query fails.
			SQLiteStatement st = db.compileStatement("select count(*) from " + tableName(cls) + whereSql(where));
			try {
				bind(st, args);
				return st.simpleQueryForLong() > 0;
			} finally {
				st.close();
			}
		}
	}

	/** A raw select whose columns, in order, fill the named fields of new objects. */
	public static class Select {
		private final String sql;
		private final Object[] args;
		private SQLiteDatabase db;

		Select(String sql, Object[] args) {
			this.sql = sql;
			this.args = args;
		}

		public Select in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		/**
		 * cols names fields, comma separated, matched to result columns by position, e.g. "name,
		 * age" puts column 0 into name and column 1 into age; names are resolved before the query,
		 * so an unknown one throws IllegalArgumentException without touching the database.
		 */
		public <T> List<T> execute(Class<T> cls, String cols) {
			String[] names = cols.split(",");
			Field[] fields = new Field[names.length];
			for (int i = 0; i < names.length; i++) {
				fields[i] = field(cls, names[i].trim());
			}
			List<T> rst = new ArrayList<T>();
			// Arguments are bound through a cursor factory instead of rawQuery's string array, so
			// numbers, nulls and blobs keep their types; the selection args below are therefore
			// null.
			Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
					bind(query, args);
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql, null, null);
			try {
				while (c.moveToNext()) {
					T o = cls.newInstance();
					// Surplus columns or surplus names are ignored, whichever list is longer.
					for (int i = 0; i < fields.length && i < c.getColumnCount(); i++) {
						fields[i].set(o, value(c, i, fields[i].getType()));
					}
					rst.add(o);
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			} finally {
				c.close();
			}
			return rst;
		}
	}

	/** Inserts the collected objects in one transaction. */
	public static class Insert {
		private final List<Object> objs = new ArrayList<Object>();
		private SQLiteDatabase db;

		public Insert in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		public Insert insert(Object o) {
			objs.add(o);
			return this;
		}

		public void execute() {
			db.beginTransaction();
			try {
				for (Object o : objs) {
					// insertOrThrow makes a failed row throw, so the transaction is never marked
					// successful and the whole batch is rolled back.
					db.insertOrThrow(tableName(o.getClass()), null, values(o));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The queue is cleared only after a committed batch; when execute throws, the objects
			// stay queued.
			objs.clear();
		}
	}

	/** Deletes the rows matching the where clause, or all rows without one. */
	public static class Delete {
		private final Class<?> cls;
		private SQLiteDatabase db;
		private String where;
		private Object[] args;

		Delete(Class<?> cls) {
			this.cls = cls;
		}

		public Delete in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		public Delete where(String where, Object... args) {
			this.where = where;
			this.args = args;
			return this;
		}

		public void execute() {
			// A null or empty where deletes every row; args go through sqlArgs, so dates and
			// booleans match how they were stored.
			db.execSQL("delete from " + tableName(cls) + whereSql(where), sqlArgs(args));
		}
	}

	/** Sets every mapped column of the rows matching the where clause from one object. */
	public static class Update {
		private final Class<?> cls;
		private SQLiteDatabase db;
		private Object obj;
		private String where;
		private Object[] args;

		Update(Class<?> cls) {
			this.cls = cls;
		}

		public Update in(SQLiteDatabase db) {
			this.db = db;
			return this;
		}

		public Update set(Object obj) {
			this.obj = obj;
			return this;
		}

		public Update where(String where, Object... args) {
			this.where = where;
			this.args = args;
			return this;
		}

		/**
		 * Builds update T set a=?,b=? plus the where clause, binding obj's column values first and
		 * the where args after them so they line up with the placeholders; without a where every
		 * row is set, and a mapped _id is written too.
		 */
		public void execute() {
			List<Object> bindArgs = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("update ").append(tableName(cls)).append(" set ");
			List<Field> fields = cols(cls);
			for (int i = 0; i < fields.size(); i++) {
				sql.append(i > 0 ? "," : "").append(fields.get(i).getName()).append("=?");
				bindArgs.add(sqlValue(get(fields.get(i), obj)));
			}
			for (Object a : sqlArgs(args)) {
				bindArgs.add(a);
			}
			db.execSQL(sql.append(whereSql(where)).toString(), bindArgs.toArray());
		}
	}

	/**
	 * Create, Exist, Delete and Update pass the given class; Insert passes each object's runtime
	 * class.
	 */
	static String tableName(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		return table != null ? table.name() : cls.getSimpleName();
	}

	static List<Field> cols(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up to, but not including, Object, so the class's own fields come before inherited
		// ones; fields are made accessible so private ones can be read and written.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Col.class) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	static Field field(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(cls.getName() + " has no field " + name);
	}

	private static String whereSql(String where) {
		return where == null || where.length() == 0 ? "" : " where " + where;
	}

	/**
	 * Types follow sqlValue, so dates and booleans are declared integer; any type not listed, such
	 * as String or char, is declared text.
	 */
	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) {
			return "integer";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "real";
		}
		if (t == byte[].class) {
			return "blob";
		}
		return "text";
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field or argument value as SQLite stores it: dates as milliseconds, booleans as 0/1. */
	private static Object sqlValue(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		return v;
	}

	/**
	 * A null array becomes an empty one, so builders without where() bind nothing; otherwise a
	 * converted copy is returned and the caller's array is left unchanged.
	 */
	private static Object[] sqlArgs(Object[] args) {
		if (args == null) {
			return new Object[0];
		}
		Object[] rst = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			rst[i] = sqlValue(args[i]);
		}
		return rst;
	}

	/**
	 * Binds by 1-based index, e.g. args (true, 2.5, "a") bind long 1 at 1, double 2.5 at 2 and
	 * string "a" at 3; Float and Double are tested before Number so they are not cut to a long.
	 */
	private static void bind(SQLiteProgram p, Object[] args) {
		Object[] values = sqlArgs(args);
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			if (v == null) {
				p.bindNull(i + 1);
			} else if (v instanceof Float || v instanceof Double) {
				p.bindDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				p.bindLong(i + 1, ((Number) v).longValue());
			} else if (v instanceof byte[]) {
				p.bindBlob(i + 1, (byte[]) v);
			} else {
				p.bindString(i + 1, v.toString());
			}
		}
	}

	/**
	 * After sqlValue, dates and booleans arrive as Long, and any other non-null type not listed is
	 * stored through toString.
	 */
	private static ContentValues values(Object o) {
		ContentValues cv = new ContentValues();
		for (Field f : cols(o.getClass())) {
			Object v = sqlValue(get(f, o));
			String name = f.getName();
			if (v == null) {
				cv.putNull(name);
			} else if (v instanceof Long) {
				cv.put(name, (Long) v);
			} else if (v instanceof Integer) {
				cv.put(name, (Integer) v);
			} else if (v instanceof Short) {
				cv.put(name, (Short) v);
			} else if (v instanceof Float) {
				cv.put(name, (Float) v);
			} else if (v instanceof Double) {
				cv.put(name, (Double) v);
			} else if (v instanceof byte[]) {
				cv.put(name, (byte[]) v);
			} else {
				cv.put(name, v.toString());
			}
		}
		return cv;
	}

	private static Object value(Cursor c, int i, Class<?> t) {
		// A NULL column gives primitive fields zero or false, since Field.set cannot put null into
		// a primitive; object fields get null.
		if (c.isNull(i)) {
			return t.isPrimitive() ? (t == boolean.class ? Boolean.FALSE : defaultNumber(t)) : null;
		}
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		if (t == byte[].class) {
			return c.getBlob(i);
		}
		return c.getString(i);
	}

	private static Object defaultNumber(Class<?> t) {
		if (t == long.class) {
			return 0L;
		}
		if (t == short.class) {
			return (short) 0;
		}
		if (t == float.class) {
			return 0f;
		}
		if (t == double.class) {
			return 0d;
		}
		return 0;
	}
}
