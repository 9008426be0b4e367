// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: bean persistence on Android's SQLite.
// One table per bean class, named by @Table(name) or else the class's simple name; one column per field
// (inherited ones too) except static, transient and @Transient ones; the field "id" or "_id" is the key,
// autoincremented when it is an integer. Tables are created on the first write. Values are always bound.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<String, DbUtils> OPENED = new HashMap<String, DbUtils>();
	private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class,
			short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class, Date.class);
	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One handle per database file; the listener runs when the stored version (user_version) is below dbVersion. */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils utils = OPENED.get(path);
		if (utils != null && utils.db.isOpen()) {
			return utils;
		}
		utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = utils.db.getVersion();
		// Versions are compared with "<", so a lower dbVersion leaves the stored version
		// unchanged. xUtils 2 reacts to any change of version, and when the listener is null it
		// drops every table rather than skipping the upgrade as here.
		if (oldVersion < dbVersion) {
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(utils, oldVersion, dbVersion);
			}
			utils.db.setVersion(dbVersion);
		}
		OPENED.put(path, utils);
		return utils;
	}

	public static String getTableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !f.isAnnotationPresent(Transient.class)
						&& sqlType(f.getType()) != null && seen.add(f.getName())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t.isEnum()) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return INTEGERS.contains(t) ? "INTEGER" : null;
	}

	private static boolean isId(Field f) {
		return "id".equals(f.getName()) || "_id".equals(f.getName());
	}

	private static boolean isAutoId(Field f) {
		int i = INTEGERS.indexOf(f.getType());
		return isId(f) && i >= 0 && i < 4;
	}

	/** The value as SQLite stores it: booleans as 1/0, dates as milliseconds, enums by name. */
	private static Object dbValue(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v ? 1L : 0L;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		return v instanceof Enum ? ((Enum<?>) v).name() : v;
	}

	private static Object fieldValue(Field f, Object entity) throws DbException {
		try {
			return dbValue(f.get(entity));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private long execute(String sql, List<Object> args, boolean insert) throws DbException {
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(sql);
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, dbValue(args.get(i)));
			}
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	private Cursor query(SqlInfo info) throws DbException {
		final Object[] args = info.getBindArgs();
		try {
			return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, android.database.sqlite.SQLiteCursorDriver driver, String table,
						android.database.sqlite.SQLiteQuery query) {
					for (int i = 0; i < args.length; i++) {
						DatabaseUtils.bindObjectToProgram(query, i + 1, dbValue(args[i]));
					}
					return new SQLiteCursor(driver, table, query);
				}
			}, info.getSql(), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public synchronized boolean tableIsExist(Class<?> type) throws DbException {
		String name = getTableName(type);
		if (tables.contains(name)) {
			return true;
		}
		Cursor c = query(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", name));
		try {
			if (c.moveToFirst() && c.getInt(0) > 0) {
				tables.add(name);
			}
		} finally {
			c.close();
		}
		return tables.contains(name);
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (tableIsExist(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(getTableName(type)).append("\" (");
		for (Field f : columns(type)) {
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT," : isId(f) ? " PRIMARY KEY," : ",");
		}
		sql.setCharAt(sql.length() - 1, ')');
		execute(sql.toString(), Collections.emptyList(), false);
		tables.add(getTableName(type));
	}

	public synchronized void dropTable(Class<?> type) throws DbException {
		execute("DROP TABLE IF EXISTS \"" + getTableName(type) + '"', Collections.emptyList(), false);
		tables.remove(getTableName(type));
	}

	/** Inserts the bean; an integer id that is 0 or null is left to SQLite and the new id is set on the bean. */
	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		List<String> names = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		Field autoId = null;
		for (Field f : columns(type)) {
			Object v = fieldValue(f, entity);
			// xUtils 2 save always leaves an auto-increment id out of the insert and does not
			// write the new id back; its saveBindingId does that. Here a non-zero id is inserted
			// as given, and a zero or null one is set on the bean after the insert.
			if (isAutoId(f) && (v == null || ((Number) v).longValue() == 0)) {
				autoId = f;
			} else {
				names.add('"' + f.getName() + '"');
				args.add(v);
			}
		}
		String sql = "INSERT INTO \"" + getTableName(type) + "\" (" + TextUtils.join(",", names) + ") VALUES ("
				+ TextUtils.join(",", Collections.nCopies(names.size(), "?")) + ")";
		long rowId = execute(sql, args, true);
		try {
			if (autoId != null) {
				Class<?> t = autoId.getType();
				autoId.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Sets the named columns (all but the id when none are named) from the bean on the rows matching where. */
	public synchronized void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		List<String> only = Arrays.asList(updateColumnNames);
		StringBuilder sql = new StringBuilder("UPDATE \"").append(getTableName(type)).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (!isId(f) && (only.isEmpty() || only.contains(f.getName()))) {
				sql.append(args.isEmpty() ? "\"" : ",\"").append(f.getName()).append("\"=?");
				args.add(fieldValue(f, entity));
			}
		}
		if (!args.isEmpty()) {
			execute(sql + where(where, args), args, false);
		}
	}

	private static String where(WhereBuilder where, List<Object> args) {
		if (where == null) {
			return "";
		}
		args.addAll(where.getBindArgs());
		return " WHERE " + where;
	}

	/** Deletes the bean's row by its id; given a Class, empties that class's table. */
	public synchronized void delete(Object entity) throws DbException {
		if (entity instanceof Class) {
			deleteAll((Class<?>) entity);
			return;
		}
		if (entity == null || !tableIsExist(entity.getClass())) {
			return;
		}
		for (Field f : columns(entity.getClass())) {
			if (isId(f)) {
				delete(entity.getClass(), WhereBuilder.b(f.getName(), "=", fieldValue(f, entity)));
				return;
			}
		}
	}

	public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
		if (tableIsExist(type)) {
			List<Object> args = new ArrayList<Object>();
			execute("DELETE FROM \"" + getTableName(type) + '"' + where(where, args), args, false);
		}
	}

	public synchronized void deleteAll(Class<?> type) throws DbException {
		delete(type, null);
	}

	public synchronized long count(Class<?> type) throws DbException {
		if (!tableIsExist(type)) {
			return 0;
		}
		Cursor c = query(new SqlInfo("SELECT COUNT(*) FROM \"" + getTableName(type) + '"'));
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The matching beans; an empty list when none match or the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		List<T> result = new ArrayList<T>();
		Class<T> type = (Class<T>) selector.getEntityType();
		// xUtils 2 gives null here, not an empty list, when the table has not been created.
		if (!tableIsExist(type)) {
			return result;
		}
		List<Field> fields = columns(type);
		Cursor c = query(selector.toSqlInfo());
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = constructor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(bean, read(f.getType(), c, i));
					}
				}
				result.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return result;
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	/** The first matching bean, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Class<?> t, Cursor c, int i) {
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
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getLong(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		return t == Date.class ? new Date(c.getLong(i)) : Enum.valueOf((Class<Enum>) t, c.getString(i));
	}

	/** Rows of raw SQL as column name -> value (Long, Double, String, byte[] or null). */
	public synchronized List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
		List<DbModel> result = new ArrayList<DbModel>();
		Cursor c = query(sqlInfo);
		try {
			while (c.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					int type = c.getType(i);
					row.put(c.getColumnName(i), type == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : type == Cursor.FIELD_TYPE_FLOAT
							? c.getDouble(i) : type == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : c.getString(i));
				}
				result.add(new DbModel(row));
			}
		} finally {
			c.close();
		}
		return result;
	}

	public List<DbModel> findDbModelAll(Selector selector) throws DbException {
		// As with findAll, xUtils 2 gives null for a missing table, not an empty list.
		return tableIsExist(selector.getEntityType()) ? findDbModelAll(selector.toSqlInfo()) : new ArrayList<DbModel>();
	}

	public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
		List<DbModel> list = findDbModelAll(sqlInfo);
		return list.isEmpty() ? null : list.get(0);
	}

	public DbModel findDbModelFirst(Selector selector) throws DbException {
		List<DbModel> list = findDbModelAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}
}
