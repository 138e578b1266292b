/*
 * Stand-in for afinal's FinalDb object store, which can't be had here. Only what the app calls:
 * create, findAll and findAllByWhere. A class's rows live in one table of the named SQLite file
 * (Context.openOrCreateDatabase): the table named by its @Table annotation, else its full class
 * name with '.' replaced by '_'. Its columns are the class's non-static, non-transient fields of
 * type int, long, boolean, double (or their boxed forms) and String, named as the fields; the
 * field named "id" or "Id" is INTEGER PRIMARY KEY AUTOINCREMENT. The table is created when
 * missing.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

	/** one open FinalDb per database file */
	private static final Map<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** 打开（或新建）数据库文件 dbName */
	public static FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		synchronized (daoMap) {
			FinalDb dao = daoMap.get(path);
			if (dao == null || !dao.db.isOpen()) {
				dao = new FinalDb(context.openOrCreateDatabase(dbName,
						Context.MODE_PRIVATE, null));
				daoMap.put(path, dao);
			}
			return dao;
		}
	}

	/** 查询该类的全部数据 */
	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null);
	}

	/** 按条件查询，strWhere 为 SQL 的 WHERE 部分 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return find(clazz, strWhere);
	}

	private <T> List<T> find(Class<T> clazz, String strWhere) {
		List<Field> fields = columns(clazz);
		String table = checkTable(clazz, fields);
		String sql = "SELECT * FROM " + quote(table);
		if (strWhere != null) {
			sql += " WHERE " + strWhere;
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(toEntity(clazz, fields, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 表不存在时创建 */
	private String checkTable(Class<?> clazz, List<Field> fields) {
		String table = tableName(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(table)).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ');
			if (isId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		return table;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		return clazz.getName().replace('.', '_');
	}

	private static boolean isId(Field field) {
		return field.getName().equals("id") || field.getName().equals("Id");
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** 可存入数据库的字段 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers)
						|| Modifier.isTransient(modifiers)
						|| field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == boolean.class
				|| type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static <T> T toEntity(Class<T> clazz, List<Field> fields,
			Cursor cursor) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : fields) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(entity, null);
					}
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("FinalDb cannot build " + clazz.getName(), e);
		}
	}
}
