package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared by the tests: resets StockDataFetcher's static state and serves the answers a test sets on
 * 127.0.0.1:80, which stubs/hosts makes the address of every host the app calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** Answer bodies by the start of the request URI; requests seen, as path and query. */
	final Map<String, String> answers = new ConcurrentHashMap<>();
	final List<String> requests = new CopyOnWriteArrayList<>();
	HttpServer server;
	Application app;

	/**
	 * StockDataFetcher's static state outlives each test in the same JVM, so all of it is reset
	 * here. The private flags are reset through reflection.
	 */
	@Before
	public void resetAndServe() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StockDataFetcher.watchList.clear();
		StockDataFetcher.stockCodes = "";
		StockDataFetcher.userName = null;
		StockDataFetcher.password = null;
		StockDataFetcher.accountType = 0;
		StockDataFetcher.accountValue = 0;
		StockDataFetcher.expireTime = null;
		StockDataFetcher.refreshCount = 0;
		StockDataFetcher.alertLog = "";
		StockDataFetcher.ringtone = "";
		StockDataFetcher.vibrate = true;
		StockDataFetcher.refreshRateMs = 8000;
		for (String name : new String[] { "quotesLoaded", "dataReady" }) {
			Field field = StockDataFetcher.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(uri);
			String body = "";
			// When several keys match, the last one iterated wins, and ConcurrentHashMap's order
			// is unspecified, so keep keys from overlapping in one test.
			for (Map.Entry<String, String> answer : answers.entrySet()) {
				if (uri.startsWith(answer.getKey())) body = answer.getValue();
			}
			// Quote answers use GB2312 like the feed; every other answer uses UTF-8.
			byte[] bytes = body.getBytes(uri.startsWith("/list=") ? Charset.forName("GB2312") : Charset.forName("UTF-8"));
			// For HttpServer, -1 means no body and 0 would mean chunked, so an empty answer must
			// send -1.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServing() {
		for (ActivityController<StockZiXuan> watchList : watchLists) watchList.pause().stop();
		server.stop(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AlarmDatabase database;

	AlarmDatabase db() {
		if (database == null) database = new AlarmDatabase(app).open();
		return database;
	}

	/** Quote lines as the feed gives them, one per code. */
	static String quote(String code, String price, String changePercent) {
		// quote("s_sh600000", "10.50", "2.00") gives var
		// hq_str_s_sh600000="name,10.50,0,2.00,0,0"; a null price gives an empty quoted value.
		return "var hq_str_" + code + "=\"" + (price == null ? "" : "name," + price + ",0," + changePercent + ",0,0") + "\";\n";
	}

	/** Serves the quotes and refreshes them as the service does. */
	void refreshQuotes(String body) {
		answers.put("/list=", body);
		// Sets a single code just to form the request; the items still take quote lines by
		// position.
		StockDataFetcher.stockCodes = "s_sh600000,";
		new StockDataFetcher();
		StockDataFetcher.refreshQuotes();
	}

	static StockWatchItem item(String name) {
		StockWatchItem item = new StockWatchItem();
		item.name = name;
		StockDataFetcher.watchList.add(item);
		return item;
	}

	/**
	 * Watch lists the test opened, stopped after it: their refresh timers would otherwise go on into later
	 * tests and, through the list's shared cursor, close the cursor of a later test's list.
	 */
	private final List<ActivityController<StockZiXuan>> watchLists = new ArrayList<>();

	StockZiXuan watchList() {
		ActivityController<StockZiXuan> watchList = Robolectric.buildActivity(StockZiXuan.class).setup();
		watchLists.add(watchList);
		return watchList.get();
	}

	/** Opens the watch list and takes the service start its onCreate asks for off the queue. */
	StockZiXuan openWatchList() {
		StockZiXuan xuan = watchList();
		shadowOf(xuan).getNextStartedService();
		return xuan;
	}

	/** Creates and starts the service as the host does, and waits until its thread has set the timer. */
	ServiceController<AlarmService> startAlarmService() {
		Intent intent = new Intent(app, AlarmService.class).setAction("com.galtelix.android.stockalarm.action.startservice");
		ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
		waitFor(() -> controller.get().timer != null);
		return controller;
	}

	static void waitFor(BooleanSupplier condition) {
		// Up to 100 tries 50 ms apart, about five seconds, idling the main looper each time so
		// posted work runs.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	String lastNotificationText() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
		// Text of the newest notification, or null when none has been posted.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static void assertOpens(Activity activity, int buttonId, Class<?> target) {
		activity.findViewById(buttonId).performClick();
		assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
