/*
 * SQLiteOpenHelper subclass that defines the stocks, stocksAlarm and user tables in the database
 * file stocksDB. SQLiteOpenHelper calls onCreate when the file does not exist yet, and calls
 * onUpgrade when DATABASE_VERSION is above the stored version. Both happen on the first
 * getWritableDatabase call, which is made in AlarmDatabase.open.
 */
package com.galtelix.android.stockalarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 创建和升级股票数据库的辅助类
 * 
 * @see AlarmDatabase
 */
final class StockDatabaseHelper extends SQLiteOpenHelper {

	/** 数据库名称 */
	private static final String DATABASE_NAME = "stocksDB";
	/** 数据库版本 */
	private static final int DATABASE_VERSION = 2;
	
	StockDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	//创建表定义
	/**
	 * 股票表
	 * **/
	private static final String CREATE_STOCKS_TABLE = "create table stocks "
			+ "(_id integer primary key autoincrement, "
			+"stockName text not null, "
			+"stockPrice float not null,"
			+ "stockNo text not null,"
			+"stockIncreaseRate float not null);";
	
	/** 报警定义,一支股票可以有多条报警，IfAlarmPriceNotIncreaseRate表征报警对价格还是涨幅 */
	private static final String CREATE_STOCKS_ALARM_TABLE = "create table stocksAlarm"
			+ " (_id integer primary key autoincrement, "
			+ "idInStocks long not null,"
			+ "alarmNo integer not null,"
			+ "stockNo text not null , stockName text not null, "
			+ "alarmNum float not null,"
			+ "IfAlarmPriceNotIncreaseRate boolean not null,"
			+ "ifAlarmAscend boolean," + "ifAlarmOneDay boolean,"
			+ "ifEveryRate boolean"
			+");";
	
			/**
			 * 用户表
			 */
			private static final String CREATE_USER_TABLE = "create table user"
				+ "(_id integer primary key autoincrement,"
                + "user text, "
				+ "pass text,"
				+ "account_value integer,"
				+ "account_type integer,"
				+ "expire_time date,"
				+ "props integet);";	
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Runs once for each new database file, inside the transaction SQLiteOpenHelper opens for
		// it, so a failing statement leaves none of the three tables behind.
		db.execSQL(CREATE_STOCKS_TABLE);
		db.execSQL(CREATE_STOCKS_ALARM_TABLE);
		db.execSQL(CREATE_USER_TABLE);
	}

	// 升级时删除所有表并重建
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Raising DATABASE_VERSION wipes all stocks, alarms and saved users. IF EXISTS keeps the
		// drops from failing when a table is absent, and onCreate then rebuilds the current
		// schema.
		Log.w("StockDbAdapter", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS stocks");
		db.execSQL("DROP TABLE IF EXISTS stocksAlarm");
		db.execSQL("DROP TABLE IF EXISTS user");
		onCreate(db);
	}

}
