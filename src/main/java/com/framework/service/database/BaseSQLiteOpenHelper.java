/*
 * Maps plain classes to SQLite tables named "t_" plus the simple class name, with one varchar
 * column per declared field. createTable and dropTable only build SQL text for subclasses to run.
 * The query methods rebuild objects row by row through reflection, while contains, delete,
 * select(T) and update turn each non-null field not marked unInject into a column condition or
 * value. createTable keeps the class name's case and the others lower-case it; SQLite table names
 * are case-insensitive, so both reach the same table.
 */
package com.framework.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.framework.context.inject.TableInject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

	public BaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Prefix shared by every table name built here.
	 */
	public static final String	T	= "t_";

	protected String createTable(Class<?> cls) {
		String tempTable = "";
		StringBuffer tableBuffer = new StringBuffer("");
		// Example: class User with fields id (primaryKey) and name gives CREATE TABLE IF NOT
		// EXISTS t_User( id varchar primary key,name varchar ) once the last comma is cut.
		for (Field field : cls.getDeclaredFields()) {
			field.setAccessible(true);
			TableInject tableInject = field.getAnnotation(TableInject.class);
			//设置主键
			if (tableInject != null && tableInject.primaryKey()) {
				tableBuffer.append(field.getName() + " varchar primary key" + ",");
			} else if (tableInject != null && !TextUtils.isEmpty(tableInject.defaultParam())) {
				tableBuffer.append(field.getName() + " varchar DEFAULT '" + tableInject.defaultParam() + "',");
			} else if (tableInject == null ||(tableInject != null && !tableInject.unInject())) {//设置不需要过滤的字段
				tableBuffer.append(field.getName() + " varchar" + ",");
			}
		}
		// A class with no columns yields an empty string rather than SQL.
		if (tableBuffer.length() != 0) {
			String table_val = tableBuffer.substring(0, tableBuffer.length() - 1);
			tempTable = "CREATE TABLE IF NOT EXISTS " + T + cls.getSimpleName() + "( " + table_val + " )";
		}
		return tempTable;
	}

	protected static String dropTable(Class<?> cls) {
		return "DROP TABLE IF EXISTS " + T + cls.getSimpleName();
	}

	/**
	 * @param clazz Class
	 * @param sql  使用select count(*)，count(id)       select * from table limit 0,1 / limit 1,1
	 * @param selectionArgs String[]
	 * @return List<T> 列表
	 */
	public <T> List<T> select(Class<T> clazz, String sql, String[] selectionArgs) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		List<T> list = new ArrayList<T>();
		int count = cursor.getColumnCount();
		if (count > 0) {
			while (cursor.moveToNext()) {
				Object t = null;
				try {
					// Each row needs an accessible no-argument constructor; a row whose object
					// can't be built is skipped.
					t = Class.forName(clazz.getName()).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				for (int i = 0; i < count; i++) {
					try {
						String columnName = cursor.getColumnName(i);
						String columnValue = cursor.getString(i);
						// Columns with no matching field, and fields that can't take a String,
						// throw here and are skipped silently, so only String fields get filled.
						Field field = t.getClass().getDeclaredField(columnName);
						field.setAccessible(true);
						// Null or empty column values leave the field at its constructor value.
						if (!TextUtils.isEmpty(columnValue)) {
							field.set(t, columnValue);
						}
					} catch (Exception e) {

					}
				}
				list.add((T) t);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * @param clazz Class
	 * @return List<T> 列表
	 */
	public <T> List<T> select(Class<T> clazz) {
		SQLiteDatabase database = getReadableDatabase();
		String sql = "select * from " + T + clazz.getSimpleName();
		// Same row mapping as the query overload above, over the whole table.
		Cursor cursor = database.rawQuery(sql, null);
		List<T> list = new ArrayList<T>();
		int count = cursor.getColumnCount();
		if (count > 0) {
			while (cursor.moveToNext()) {
				Object t = null;
				try {
					t = Class.forName(clazz.getName()).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				for (int i = 0; i < count; i++) {
					try {
						String columnName = cursor.getColumnName(i);
						String columnValue = cursor.getString(i);
						Field field = t.getClass().getDeclaredField(columnName);
						field.setAccessible(true);
						if (!TextUtils.isEmpty(columnValue)) {
							field.set(t, columnValue);
						}
					} catch (Exception e) {

					}
				}
				list.add((T) t);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * @param t T
	 * @return boolean 是否包含
	 */
	public <T> boolean contains(T t) {
		if (t == null) {
			return false;
		}
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			Field[] field = t.getClass().getDeclaredFields();
			String tableName = T + t.getClass().getSimpleName().toLowerCase();
			StringBuffer strBuffer = new StringBuffer("");
			List<String> args = new ArrayList<String>();
			// Example: {id="1", name=null} builds select count(*) as num from t_user where 1=1
			// and id=? with args ["1"]; an object with every field null counts all rows.
			for (Field obj : field) {
				obj.setAccessible(true);
				TableInject at = obj.getAnnotation(TableInject.class);
				if (at == null || (at != null && !at.unInject())) {
					if (obj.get(t) != null) {
						strBuffer.append(" and ").append(obj.getName()).append("=?");
						args.add(String.valueOf(obj.get(t)));
					}

				}
			}
			String sql = "select count(*) as num from " + tableName + " where 1=1 " + strBuffer;
			cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
			List<Integer> list = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
			if (list.size() > 0 && list.get(0) > 0) {
				return true;
			}
		} catch (Exception e) {
			// Any exception, such as a missing table, yields false.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * @param clazz Class
	 * @return T 对象
	 */
	public <T> T get(Class<T> clazz) {
		List<T> list = select(clazz);
		// Returns the first row of the whole table, or null when it is empty.
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * @param clazz Class
	 * @param sql String
	 * @param selectionArgs String[]
	 * @return T 对象
	 */
	public <T> T get(Class<T> clazz, String sql, String[] selectionArgs) {
		List<T> list = select(clazz, sql, selectionArgs);
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * @param clazz Class
	 */
	public <T> void clearDate(Class<T> clazz) {
		SQLiteDatabase database = getWritableDatabase();
		String tableName = T + clazz.getSimpleName().toLowerCase();
		// Removes every row but keeps the table.
		database.execSQL("delete from " + tableName);
	}

	public void delete(Object o) {
		if (o == null) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		try {
			Field[] field = o.getClass().getDeclaredFields();
			String tableName = T + o.getClass().getSimpleName().toLowerCase();
			StringBuffer strBuffer = new StringBuffer("");
			List<String> args = new ArrayList<String>();
			for (Field field2 : field) {
				field2.setAccessible(true);
				TableInject at = field2.getAnnotation(TableInject.class);
				if (at == null || (at != null && !at.unInject())) {
					if (field2.get(o) != null) {
						strBuffer.append(" and ").append(field2.getName()).append("=?");
						args.add(String.valueOf(field2.get(o)));
					}
				}
			}

			String sql = "delete from " + tableName + " where 1=1 " + strBuffer;
			// With no non-null field there is no condition, and nothing is deleted rather than the
			// whole table; errors are swallowed.
			if (!TextUtils.isEmpty(strBuffer)) {
				database.execSQL(sql, args.toArray());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * @param t
	 * @return List<T> 列表
	 */
	public <T> List<T> select(T t) {
		List<T> list = new ArrayList<T>();
		if (t == null) {
			return list;
		}
		String sql = "";
		String[] selectionArgs = null;
		try {
			Field[] field = t.getClass().getDeclaredFields();
			String tableName = T + t.getClass().getSimpleName().toLowerCase();
			StringBuffer strBuffer = new StringBuffer("");
			List<String> args = new ArrayList<String>();
			for (Field field2 : field) {
				field2.setAccessible(true);
				TableInject at = field2.getAnnotation(TableInject.class);
				if (at == null || (at != null && !at.unInject())) {
					if (field2.get(t) != null) {
						strBuffer.append(" and ").append(field2.getName()).append("=?");
						args.add(String.valueOf(field2.get(t)));
					}
				}
			}
			// Non-null fields form an equality filter as in contains; with none, every row is
			// returned.
			sql = "select * from " + tableName + " where 1=1 " + strBuffer;
			selectionArgs = args.toArray(new String[args.size()]);
		} catch (Exception e) {
		}
		// The class comes from the example object, so results share its runtime type.
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) t.getClass();
		list = select(clazz, sql, selectionArgs);
		return list;
	}

	/**
	 * @param list
	 */
	public <T> void updateList(List<T> list) {
		if (null == list) {
			return;
		}
		try {
			for (T t : list) {
				// update catches its own errors, so one failing item does not stop the rest.
				update(t);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * @param t
	 */
	public void update(Object t) {
		if (t == null) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		try {
			Field[] field = t.getClass().getDeclaredFields();
			String tableName = T + t.getClass().getSimpleName().toLowerCase();
			StringBuffer keys = new StringBuffer("");// key
			StringBuffer values = new StringBuffer("");// value
			List<String> args = new ArrayList<String>();
			for (Field field2 : field) {
				field2.setAccessible(true);
				TableInject at = field2.getAnnotation(TableInject.class);
				if (at == null || (at != null && !at.unInject())) {
					if (field2.get(t) != null) {
						values.append("?").append(",");
						args.add(String.valueOf(field2.get(t)));
						keys.append(field2.getName()).append(",");
					}
				}
			}
			// SQLite's replace deletes a row whose key conflicts before inserting, so columns left
			// out get their defaults or null instead of old values; an object with no non-null
			// field makes substring throw, which is caught and printed, so nothing is written.
			String sql = "insert or replace into " + tableName + "(" + keys.substring(0, keys.length() - 1)
					+ ") values (" + values.substring(0, values.length() - 1) + ")";
			database.execSQL(sql, args.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
