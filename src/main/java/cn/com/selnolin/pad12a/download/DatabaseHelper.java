/*
 * Opens an existing SQLite song file by name through SQLiteOpenHelper and never changes its
 * schema. The short constructor fixes the version at 1 with no cursor factory.
 */
package cn.com.selnolin.pad12a.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开指定路径的歌曲数据库文件。不建表：使用文件中已有的表。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name) {
		// With version 1 and an empty onUpgrade, a file with a higher version number would go to
		// onDowngrade, which the base class implements by throwing.
		this(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
