/*
 * Wraps the app's SQLite database in one object whose methods insert, update, delete and query
 * three tables: watched stocks, price or rate alarms belonging to a stock, and locally remembered
 * user accounts. open() must be called first, because it builds a StockDatabaseHelper and caches
 * the writable SQLiteDatabase in db, which every other method uses. close() releases that database
 * through the helper. An alarm points at its stock through idInStocks, which holds the stock row's
 * _id. Alarms are found either by their own _id or by the triple of idInStocks, alarmNo and the
 * price-or-rate flag. Query methods return Cursors that the caller is left to close.
 */
package com.galtelix.android.stockalarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 管理股票报警数据库的辅助类.
 */
public final class AlarmDatabase {
	/** 数据库存放单元，这是android sqlite的一个包装 */
	private StockDatabaseHelper dbHelper;
	/** 数据库变量(具体互动的动作) */
	private SQLiteDatabase db;
	/** 打开这个数据库的上下文 */
	private final Context context;
	/** 表名 */
	private static final String STOCKS_TABLE = "stocks";
	/**
	 * These three names must equal the tables that StockDatabaseHelper creates; any mismatch makes
	 * every insert, update or query on that table fail at run time.
	 */
	private static final String STOCKS_ALARM_TABLE = "stocksAlarm";
	private static final String USER_TABLE="user";

	/** 列名 */
	public static final String KEY_ROWID = "_id";
	/**
	 * Column names must match the CREATE TABLE statements in StockDatabaseHelper. stockNo and
	 * stockName appear in both the stocks and stocksAlarm tables, and _id is the key of all three
	 * tables.
	 */
	public static final String KEY_StockNo = "stockNo";
	public static final String KEY_StockName = "stockName";
	public static final String KEY_StockPrice = "stockPrice";
	public static final String KEY_StockIncreaseRate = "stockIncreaseRate";
	public static final String KEY_AlarmNo = "alarmNo";
	public static final String KEY_AlarmNum = "alarmNum";
	/**
	 * Booleans put through ContentValues are stored by SQLite as 1 or 0, which is why deleteAlarm,
	 * queryAlarm and deleteOneDayAlarms compare these flag columns with numeric literals.
	 */
	public static final String KEY_IfAlarmPriceNotIncreaseRate = "IfAlarmPriceNotIncreaseRate";
	public static final String KEY_IfAlarmAscend = "ifAlarmAscend";
	public static final String KEY_IfAlarmOneDay = "ifAlarmOneDay";
	public static final String KEY_IfEveryRate = "ifEveryRate";
	public static final String KEY_IdInStocks = "idInStocks";

	//user
	public static final String KEY_user = "user";
	public static final String KEY_pass = "pass";
	public static final String KEY_account_value = "account_value";
	public static final String KEY_account_type = "account_type";
	/**
	 * Holds the expiry as text in the pattern yyyy-MM-dd HH:mm:ss, formatted in the device's
	 * default time zone, so reading it back needs the same pattern.
	 */
	public static final String KEY_expire_time = "expire_time";
	
	/** 插入一条报警 */
	public final long insertAlarm(long idInStocks, int alarmNo,
			String stockNo, String stockName, float alarmNum,
			boolean ifAlarmPriceNotIncreaseRate, boolean ifAlarmAscend,
			boolean ifAlarmOneDay, boolean ifEveryRate) {
		// Returns the new row's _id, or -1 if SQLiteDatabase.insert fails, for example when a
		// not-null column such as stockNo or stockName receives null. Uniqueness is not enforced,
		// so inserting the same idInStocks, alarmNo and flag twice gives two rows, and deleteAlarm
		// removes both of them together.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IdInStocks, idInStocks);
		initialValues.put(KEY_StockName, stockName);
		initialValues.put(KEY_StockNo, stockNo);
		initialValues.put(KEY_AlarmNum, alarmNum);
		initialValues.put(KEY_IfAlarmPriceNotIncreaseRate,
				ifAlarmPriceNotIncreaseRate);
		initialValues.put(KEY_IfAlarmAscend, ifAlarmAscend);
		initialValues.put(KEY_IfAlarmOneDay, ifAlarmOneDay);
		initialValues.put(KEY_IfEveryRate, ifEveryRate);
		initialValues.put(KEY_AlarmNo, alarmNo);
		return db.insert(STOCKS_ALARM_TABLE, null, initialValues);
	}

	/** 添加一支股票，价格和涨幅初始为0 */
	public final long insertStock(String stockCode, String stockName) {
		// Price and rate start at 0 so the not-null columns are filled until updateStockPrice
		// writes real values. The returned _id, or -1 on failure, is the value alarms later store
		// as idInStocks. The same code can be added twice.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_StockName, stockName);
		initialValues.put(KEY_StockPrice, 0.0F);
		initialValues.put(KEY_StockNo, stockCode);
		initialValues.put(KEY_StockIncreaseRate, 0.0F);
		return db.insert(STOCKS_TABLE, null, initialValues);
	}
	
	/**user,pass,account_value,account_type,expire_time**/
	public final long insertUser(String user, String pass,int account_value,int account_type,Date expire_time) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_user, user);
		initialValues.put(KEY_pass, pass);
		initialValues.put(KEY_account_value, account_value);
		initialValues.put(KEY_account_type, account_type);
		// format throws on a null expire_time before the insert is attempted, so no row is written
		// in that case.
		String timeString=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expire_time);
		initialValues.put(KEY_expire_time, timeString);
		return db.insert(USER_TABLE, null, initialValues);
	}
	
	/** 表成员数据库初始化 */
	public final AlarmDatabase open() {
		// Exceptions from creating or opening the database are swallowed and this is returned
		// anyway. On failure db keeps its earlier value, which is null on a first call, and later
		// methods then fail when they use it.
		try {
			// 数据库
			dbHelper = new StockDatabaseHelper(context);
			// 获取可写数据库(首次使用时创建表)
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			// 打开失败时忽略
		}
		return this;
	}

	/**
	 * 删除由rowid标识的一支stock条目。
	 * 
	 * @param rowId   条目 ID(database;row id).
	 * @return true if deleted, false otherwise
	 */
	public final boolean deleteStock(long rowId) {
		// Only the stock row is removed; alarms in stocksAlarm that carry this id as idInStocks
		// are not deleted here. Returns true when at least one row matched.
		return db.delete(STOCKS_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/** 删除报警 */
	public final boolean deleteAlarm(long idInStocks,
			int alarmNo, boolean isPriceNotIncreaseRate) {
		// Removes every alarm whose idInStocks, alarmNo and flag all match, with the flag written
		// as 1 or 0 to match how it was stored. For example, arguments 5, 2, true build
		// idInStocks=5 AND alarmNo=2 AND IfAlarmPriceNotIncreaseRate=1.
		String stringAlarmCondition=KEY_IdInStocks + "=" + idInStocks + " AND " +KEY_AlarmNo+"="+alarmNo
		+" AND "+KEY_IfAlarmPriceNotIncreaseRate+"="+(isPriceNotIncreaseRate?1:0);
		return db.delete(STOCKS_ALARM_TABLE,
				stringAlarmCondition, null) > 0;
	}

	/**
	 * 更新一条报警。
	 * 
	 * @param rowId
	 *            报警条目 ID(database;row id).
	 * @param idInStocks
	 *            所属股票的条目 ID.
	 * @param alarmNo
	 *            报警编号.
	 * @param stockName
	 *            股票名称.
	 * @param stockNo
	 *            股票代码.
	 * @param alarmNum
	 *            警报阈值.
	 * @return true if update, false otherwise
	 */
	public final boolean updateAlarm(long rowId, long idInStocks, int alarmNo, String stockName,
			String stockNo, float alarmNum,
			boolean ifAlarmPriceNotIncreaseRate, boolean ifAlarmAscend,
			boolean ifAlarmOneDay, boolean ifEveryRate) {
		// Every column except _id is overwritten, so callers must pass the current values of
		// fields they do not mean to change. The row is chosen by its own _id, and true means that
		// row existed.
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_StockName, stockName);
		newValue.put(KEY_StockNo, stockNo);
		newValue.put(KEY_AlarmNum, alarmNum);
		newValue.put(KEY_IfAlarmPriceNotIncreaseRate,
				ifAlarmPriceNotIncreaseRate);
		newValue.put(KEY_IfAlarmAscend, ifAlarmAscend);
		newValue.put(KEY_IfAlarmOneDay, ifAlarmOneDay);
		newValue.put(KEY_IfEveryRate, ifEveryRate);
		newValue.put(KEY_IdInStocks, idInStocks);
		newValue.put(KEY_AlarmNo, alarmNo);
		return db.update(STOCKS_ALARM_TABLE, newValue, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * 刷新股票价格数据，用于定时器
	 * 
	 * @param stockNo
	 *            股票代码.
	 * @param stockPrice
	 *            当前价格.
	 * @param stockIncreaseRate
	 *            当前涨幅.
	 * @return true if update, false otherwise
	 */
	public final boolean updateStockPrice(String stockNo, float stockPrice,
			float stockIncreaseRate) {
		// Matches rows by stock code through a bound argument, not by _id, so every stocks row
		// with that code gets the new price and rate. Returns false when the code is not in the
		// table.
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_StockPrice, stockPrice);
		newValue.put(KEY_StockIncreaseRate, stockIncreaseRate);
		return db.update(STOCKS_TABLE, newValue, KEY_StockNo+"=?", new String[] { String.valueOf(stockNo) }) > 0;
	}

	/**
	 * 更新user数据
	 * @param user  用户名
	 * @param pass  密码
	 * @param account_value 用户资产
	 * @param account_type  用户类型
	 * @param expire_time   用户到期时间
	 * @return true if update, false otherwise
	 */
	public final boolean updateUser(String user, String pass,
			int account_value,int account_type,Date expire_time) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_user, user);
		newValue.put(KEY_pass, pass);
		newValue.put(KEY_account_value, account_value);
		newValue.put(KEY_account_type, account_type);
		String timeString=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expire_time);
		newValue.put(KEY_expire_time, timeString);
		
		// The row is found by user name, and that name is rewritten to the same value. If no row
		// has the name, nothing is written and false is returned; a new account needs insertUser.
		return db.update(USER_TABLE, newValue, KEY_user+"=?", new String[] { String.valueOf(user) }) > 0;	
	}
	
	
	/** 尝试检索由rowid标识的一支stock信息 */
	public final Cursor queryStock(long rowId) {
		// The cursor is moved to its first row before it is returned. If rowId matches nothing,
		// the cursor is empty and not positioned on a row, so callers should check getCount before
		// reading columns.
		String[] columns = { KEY_ROWID, KEY_StockName, KEY_StockPrice,
				KEY_StockNo, KEY_StockIncreaseRate };
		Cursor mCursor = db.query(true, STOCKS_TABLE, columns, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/** 尝试检索由stockId(stock the rowId)标识的一支stock的所有报警信息 */
	public final Cursor queryAlarmsByStock(long rowId) {
		// Here rowId is the stock's _id, compared with idInStocks, not an alarm _id. The cursor is
		// left on the first alarm, or is empty when the stock has none.
		String[] columns = { KEY_ROWID, KEY_IdInStocks, KEY_ROWID, KEY_AlarmNo,
				KEY_StockName, KEY_StockNo, KEY_AlarmNum,
				KEY_IfAlarmPriceNotIncreaseRate, KEY_IfAlarmAscend,
				KEY_IfAlarmOneDay, KEY_IfEveryRate };
		Cursor mCursor = db.query(true, STOCKS_ALARM_TABLE, columns,
				KEY_IdInStocks + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/** 尝试检索由rowid标识的一支stock的一条alarm信息 */
	public final Cursor queryAlarm(long idInStocks, int alarmNo, boolean ifAlarmPriceNotIncreaseRate) {
		String[] columns = { KEY_ROWID, KEY_IdInStocks, KEY_ROWID, KEY_AlarmNo,
				KEY_StockName, KEY_StockNo, KEY_AlarmNum,
				KEY_IfAlarmPriceNotIncreaseRate, KEY_IfAlarmAscend,
				KEY_IfAlarmOneDay, KEY_IfEveryRate };
		// Uses the same three-part condition as deleteAlarm, so it finds exactly the rows that
		// deleteAlarm would remove when given the same arguments.
		String condition=KEY_IdInStocks + "=" + idInStocks + " AND " +KEY_AlarmNo+"="+alarmNo
		+" AND "+KEY_IfAlarmPriceNotIncreaseRate+"="+(ifAlarmPriceNotIncreaseRate?1:0);
		
		Cursor mCursor = db.query(true, STOCKS_ALARM_TABLE, columns,
				condition, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}

	/**
	 * 查找一条alarm持久化到数据库内的stock股票alarm信息，依赖与自己持久化id
	 * @param rowId  alarm数据库内持久化id
	 * @return alarm信息游标
	 */
	public final Cursor queryAlarmById(long rowId) {
		// Looks up one alarm by its own _id, unlike queryAlarm's stock-and-number key. This column
		// list starts with idInStocks rather than _id, so reads by column index differ from the
		// other alarm queries.
		String[] columns = { KEY_IdInStocks, KEY_ROWID, KEY_AlarmNo,
				KEY_StockName, KEY_StockNo, KEY_AlarmNum,
				KEY_IfAlarmPriceNotIncreaseRate, KEY_IfAlarmAscend,
				KEY_IfAlarmOneDay, KEY_IfEveryRate };
		Cursor mCursor = db.query(true, STOCKS_ALARM_TABLE, columns,
				KEY_ROWID + "=" + rowId, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/** 删除只报警一天的条目 */
	public final boolean deleteOneDayAlarms() {
		// Only rows whose ifAlarmOneDay is 1 are removed. That column allows null, and rows
		// holding null stay. Returns true if any row was deleted.
		return db.delete(STOCKS_ALARM_TABLE, KEY_IfAlarmOneDay + "=1", null) > 0;
	}

	/**
	 * Unlike the single-row queries, this cursor is not moved, and it has no ORDER BY, so rows
	 * come in whatever order SQLite returns. The _id column must stay in the projection because
	 * CursorAdapter needs it for item ids.
	 */
	public final Cursor queryAllStocks() {
		String[] columns = { KEY_ROWID, KEY_StockName, KEY_StockPrice,
				KEY_StockNo, KEY_StockIncreaseRate };
		return db.query(STOCKS_TABLE, columns, null, null, null, null, null);
	}
	
	/**
	 * 返回本地数据库内所有登录的用户（用于记录历史登录用户和帐号）
	 */
	public final Cursor queryAllUsers() {
		// The props column that StockDatabaseHelper creates is not selected. Rows are returned
		// unfiltered and unsorted.
		String[] columns = { KEY_ROWID, KEY_user, KEY_pass,
				KEY_account_value, KEY_account_type, KEY_expire_time };
		return db.query(USER_TABLE, columns, null, null, null, null, null);
	}
	
	
	/** Closes the database. */
	public final void close() {
		// Closes the database through the helper that opened it. The db field is not cleared, so
		// open() must run again before any further calls.
		dbHelper.close();
	}

	/** 构造函数 */
	public AlarmDatabase(Context ctx) {
		// Only stores the context; no database exists until open() is called.
		this.context = ctx;
	}

}
