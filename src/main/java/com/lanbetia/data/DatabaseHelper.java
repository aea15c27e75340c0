/*
 * Opens the SQLite database app.db through OrmLite at schema version 1 and creates the four model
 * tables when the file is first made. AppDataManager builds one of these per instance and takes
 * its DAOs from it.
 */
package com.lanbetia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;

import java.sql.SQLException;

/** 本地数据库 app.db */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "app.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ModeUser.class);
			TableUtils.createTable(connectionSource, ModeUserLogined.class);
			TableUtils.createTable(connectionSource, ModeDeviceActive.class);
			TableUtils.createTable(connectionSource, UserMessagesStatus.class);
		} catch (SQLException e) {
			// A failed table creation is rethrown unchecked, so opening the database fails instead
			// of carrying on with missing tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
