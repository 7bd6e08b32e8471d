/*
 * Main watch-list screen: a ListActivity whose rows show each stock's name, price and rate from
 * the stocks table through a SimpleCursorAdapter. onCreate opens AlarmDatabase, starts
 * AlarmService, loads a tips page, wires the buttons and starts a Timer running
 * StockZiXuanRefreshTask. onStop cancels the timer and onRestart schedules a new one. reloadStocks
 * copies prices from StockDataFetcher.watchList into the database and then requeries, so the list
 * always reflects the database. It runs on every resume and after each delete. The context menu
 * deletes a stock or opens StockAddEdit, and tapping a row opens StockAlarmEdit.
 */
package com.galtelix.android.stockalarm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StockZiXuan extends ListActivity {
	/** 每次刷新的TimerTask,我们也可以在线程中循环进行，这里采用的是timertask */
	private TimerTask refreshTask = null;
	/** 报警任务 */
	private AlarmTask alarmTask = null;
	/** 一个计时器,所有动作的基础 */
	private Timer timer = null;
	/**  这是数据读写的app对象 */
	private AlarmDatabase database;

	/** 本activity上下文！ */
	private Context context;

	// 缓存一个数据库定位游标
	private static Cursor cachedCursor;

	/**
	 * Matched with toViewIds by position: the name goes to R.id.stockName, the price to stockPrice
	 * and the rate to stockIncreaseRate in the stock_row layout.
	 */
	private String[] fromColumns = { AlarmDatabase.KEY_StockName,
			AlarmDatabase.KEY_StockPrice,
			AlarmDatabase.KEY_StockIncreaseRate };

	private int[] toViewIds = { R.id.stockName, R.id.stockPrice,
			R.id.stockIncreaseRate };

	private void startRefreshTimer() {
		// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so each start builds
		// both anew. The period is refreshRateMs as read at this moment, so a later change only
		// applies at the next start.
		refreshTask = new StockZiXuanRefreshTask(this);
		// 安排一个刷新任务，一秒后第一次运行，以后每次刷新就按照设置来进行
		timer = new Timer();
		timer.schedule(refreshTask, 1000, StockDataFetcher.refreshRateMs);
	}

	final void reloadStocks() {
		// 将当前访问到的数据全部持久化到数据库中
		try {
			// Each watch-list entry is written by its stock code, so a code missing from the
			// stocks table updates nothing. An exception stops the loop but is only printed, and
			// the list is still rebuilt below.
			for (StockWatchItem item:StockDataFetcher.watchList)
			{
				String stockNo=item.code;
				float stockPrice=item.price;
				float stockIncreaseRate=item.changePercent;
				database.updateStockPrice(stockNo, stockPrice, stockIncreaseRate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The static cursor is closed before it is replaced, so repeated reloads do not leave open
		// cursors behind. The new cursor goes straight into a fresh adapter set on the list.
		if (cachedCursor != null) {
			cachedCursor.close();
		}
		
		cachedCursor = database.queryAllStocks();
		// 将数据查询的游标赋值给自定义的adapter
		SimpleCursorAdapter stockAdapter = new SimpleCursorAdapter(this,
				R.layout.stock_row, cachedCursor, fromColumns, toViewIds);
		setListAdapter(stockAdapter);
	}

	private void openAddStock() {
		Intent i = new Intent(getApplicationContext(), StockAddEdit.class);
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// No request code is acted on here. Added or edited stocks still appear because onResume
		// calls reloadStocks when the child screen closes.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:// 删除
			// info.id is the clicked row's _id taken from the adapter's cursor, which is the
			// stocks key that deleteStock expects.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			database.deleteStock(info.id);
			StockDataFetcher.refreshCount--;
			reloadStocks(); // 刷新条目数
			StockDataFetcher.setDataReady();
			return true;
		case 3:// 添加
			openAddStock();
			// 继续交给父类处理
		default:
			return super.onContextItemSelected(item);
		}
	}

	WebView tipsWebView;

	/** 处理消息队列用的handler */
	Handler handler;

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.out.println("stockAlarm oncreate");
		Log.v("log:", "onCreate stockAlarm");

		setContentView(R.layout.stock_list);

		database = new AlarmDatabase(this);
		// Opened before the first query below; open() swallows failures, so a failed open surfaces
		// at the first database call.
		database.open();

		registerForContextMenu(this.getListView());

		context = this;
		
		//自己项目启动服务器端服务！
		Intent serverIntent=new Intent();
		serverIntent.setClass(this.getApplicationContext(), AlarmService.class);
		serverIntent.setAction("com.galtelix.android.stockalarm.action.startservice");
		context.startService(serverIntent);

		
		// 强迫刷新一次数据库中的数据
		cachedCursor = database.queryAllStocks();
		reloadStocks();

		// 加载提示
		
		tipsWebView = (WebView) findViewById(R.id.webviewTips);
		tipsWebView.setWebViewClient(new StockZiXuanWebViewClient(this));
		tipsWebView.getSettings().setJavaScriptEnabled(true);
		tipsWebView.loadUrl("http://www.stockhost.example/stock_android/tips.aspx");

		// 设定提示按钮行为
		final Button buttonAlarmOn = (Button) findViewById(R.id.buttonStartAlarm);
		StartAlarmServiceListener listener = new StartAlarmServiceListener(this);
		buttonAlarmOn.setOnClickListener(listener);

		final Button buttonAlarmOff = (Button) findViewById(R.id.buttonStopAlarm);
		StopAlarmServiceListener stopListener = new StopAlarmServiceListener(this);
		buttonAlarmOff.setOnClickListener(stopListener);
		
		//设定服务器提示文本框信息！
		TextView textViewUserTips=(TextView) findViewById(R.id.textViewUserTips);
		String userString="";
		// A null or empty userName counts as not logged in. Account types -2 to 2 each add one
		// label, and any other value leaves the label empty, so the text then starts with the
		// colon.
		if (StockDataFetcher.userName!=null&&!StockDataFetcher.userName.equals(""))
		{
			if (StockDataFetcher.accountType==-2)
			{
				userString+="免费版本用户";
			}
			if (StockDataFetcher.accountType==-1)
			{
				userString+="用户";
			}
			if (StockDataFetcher.accountType==0)
			{
				userString+="免费初级用户";
			}
			if (StockDataFetcher.accountType==1)
			{
				userString+="中级用户";
			}
			if (StockDataFetcher.accountType==2)
			{
				userString+="高级用户";
			}
		}
		else {
			userString+="未登录用户";
			
		}
		textViewUserTips.setText(userString+":"+StockDataFetcher.userName);
		
		// 设置自选股按钮的行为
		final Button buttonSelf = (Button) findViewById(R.id.buttonAlarm);
		StockZiXuanSelfListener selfListener = new StockZiXuanSelfListener(this);
		buttonSelf.setOnClickListener(selfListener);

		// 设置账户打开按钮的行为
		final Button buttonAccount = (Button) findViewById(R.id.buttonAccount);
		StockZiXuanBuyListener accountListener = new StockZiXuanBuyListener(
				this);
		buttonAccount.setOnClickListener(accountListener);	

		//设置配置窗口行为
		final Button buttonSetting = (Button) findViewById(R.id.buttonConfig);
		OpenPreferenceClickListener settingListener = new OpenPreferenceClickListener(
				this);
		buttonSetting.setOnClickListener(settingListener);	
		
		//设置帮助窗口行为
		final Button buttonHelp = (Button) findViewById(R.id.buttonHelp);
		OpenHelpClickListener helpListener = new OpenHelpClickListener(
				this);
		buttonHelp.setOnClickListener(helpListener);
		
		//设置登录窗口行为
		final Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
		OpenLoginClickListener loginListener = new OpenLoginClickListener(
				this);
		buttonLogin.setOnClickListener(loginListener);

		// Created on the UI thread in onCreate, so messages posted to this handler are processed
		// on that thread.
		handler = new StockZiXuanHandler(this);

		// 安排刷新任务
		startRefreshTimer();
	}

	/**
	 * 创建上下文菜单
	 * 
	 * @param menu
	 *            上下文菜单
	 * @param v
	 *            谁选中了？
	 * @param menuInfo
	 *            上下文菜单信息
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids 2 (delete) and 3 (insert) are the values onContextItemSelected switches on; both
		// places must change together.
		menu.add(0, 2, 0, R.string.menu_delete);
		menu.add(0, 3, 0, R.string.menu_insert);
	}

	/**
	 * 创建选项菜单
	 * 
	 * @param menu
	 *            真正的菜单操作
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 1 is the value onMenuItemSelected handles to open StockAddEdit.
		menu.add(0, 1, 0, R.string.menu_insert);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 选中某支股票查看报警详情 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(getApplicationContext(), StockAlarmEdit.class);
		// The extra carries the clicked row's stocks _id under KEY_ROWID. Request code 1 gets no
		// special handling in onActivityResult.
		i.putExtra(AlarmDatabase.KEY_ROWID, id);
		startActivityForResult(i, 1);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:// 添加
			openAddStock();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.v("log:", "onPause stockAlarm");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Pairs with onStop: the timer cancelled there is replaced here, so refreshes run only
		// while the activity is started. onCreate does the first scheduling, because onRestart
		// only follows an onStop.
		startRefreshTimer();
		Log.v("log:", "onREstart stockAlarm");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 恢复后刷新界面
		reloadStocks();

		Log.v("log:", "onResume stockAlarm");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("log:", "onStart stockAlarm");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭定时刷新任务和计时器，onRestart时重新安排
		if (refreshTask != null)
			refreshTask.cancel();
		if (timer != null)
			timer.cancel();
		Log.v("log:", "onStop stockAlarm");
	}
}
