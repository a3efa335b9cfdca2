/*
 * Opens hotel.db at schema version 1 and builds one table for Dict and one for Notice, using the
 * SQL that the base helper's createTable and dropTable produce for each class.
 */
package com.dy.hotel.service.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Notice;
import com.framework.service.database.BaseSQLiteOpenHelper;

public class DataBase extends BaseSQLiteOpenHelper {
	
	private static final int VERSION = 1;
	
	private static final String dbName = "hotel.db";

	public DataBase(Context context) {
		super(context, dbName, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable(Dict.class));
		db.execSQL(createTable(Notice.class));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates both tables, so stored rows are discarded, not
		// migrated; each drop runs before its create so the table name is free.
		db.execSQL(dropTable(Dict.class));
		db.execSQL(createTable(Dict.class));
		db.execSQL(dropTable(Notice.class));
		db.execSQL(createTable(Notice.class));
	}
	
}
