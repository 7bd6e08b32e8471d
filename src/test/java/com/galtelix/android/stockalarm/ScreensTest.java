/*
 * Checks the help, feedback, account and recharge screens, and the home-screen widget. Button
 * tests click each button and expect the named activity to be started next. The account, recharge
 * and widget tests first set the static StockDataFetcher fields or watch items that those screens
 * read. The widget test also counts live Timer threads to show that repeated updates start no
 * extra timer.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestSupport {

	@Test
	public void helpButtonsOpenTheirScreens() {
		// setup() runs create, start and resume, so the buttons have their click listeners before
		// they are pressed.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertOpens(help, R.id.buttonAlarm, StockZiXuan.class);
		assertOpens(help, R.id.buttonAccount, AccountBuyActivity.class);
		assertOpens(help, R.id.buttonConfig, PreferenceActivity.class);
		assertOpens(help, R.id.buttonHelp, HelpActivity.class);
		assertOpens(help, R.id.buttonLogin, StockAlarmLogin2.class);
	}

	@Test
	public void feedbackButtonsOpenTheirScreens() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertOpens(feedback, R.id.buttonZiXuan, StockZiXuan.class);
		assertOpens(feedback, R.id.buttonAccount, AccountBuyActivity.class);
		assertOpens(feedback, R.id.ButtonRecharge, AccountRecharge.class);
		assertOpens(feedback, R.id.buttonConfig, PreferenceActivity.class);
		assertOpens(feedback, R.id.buttonHelp, HelpActivity.class);
		assertOpens(feedback, R.id.buttonFeedback, FeedbackActivity.class);
		assertOpens(feedback, R.id.buttonLogin, StockAlarmLogin2.class);
	}

	@Test
	public void theAccountScreenShowsTheAccountAndItsButtonsOpenTheirScreens() {
		// The account screen reads these static fields when it is created, so they are set before
		// it is built.
		StockDataFetcher.userName = "amy";
		StockDataFetcher.accountType = 1;
		StockDataFetcher.accountValue = 30;
		AccountBuyActivity account = Robolectric.buildActivity(AccountBuyActivity.class).setup().get();
		// The expiry is never set in this test, so it prints as null in the fourth line.
		assertEquals("用户名：amy\n账户级别：1\n账户余额：30\n到期时间：null", text(account, R.id.textViewAccount));
		assertOpens(account, R.id.buttonHelp, HelpActivity.class);
		assertOpens(account, R.id.buttonLogin, StockAlarmLogin2.class);
		assertOpens(account, R.id.buttonAlarm, StockZiXuan.class);
		assertOpens(account, R.id.buttonConfig, PreferenceActivity.class);
		assertOpens(account, R.id.buttonReload, AccountBuyActivity.class);
	}

	@Test
	public void aRechargeOfAtLeastOneOpensThePayPageWithTheAmount() {
		StockDataFetcher.userName = "amy";
		StockDataFetcher.password = "pw";
		AccountRecharge recharge = Robolectric.buildActivity(AccountRecharge.class).setup().get();
		// The amount field is written directly rather than typed in.
		recharge.amountInput.setText("20");
		recharge.findViewById(R.id.buttonRechargeConfirm).performClick();
		Intent pay = shadowOf(recharge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		// The page URL carries the user name, the password and the amount exactly as entered, here
		// "20".
		assertEquals("http://www.stockhost.example/stock_android/pay/bill99/send.aspx?user=amy&pass=pw&orderAmount=20", pay.getDataString());
	}

	@Test
	public void aRechargeBelowOneOpensNothingAndNotANumberShowsTheDialog() {
		AccountRecharge recharge = Robolectric.buildActivity(AccountRecharge.class).setup().get();
		// "0.5" parses as a number but is below 1, so the click starts no page and shows no
		// dialog.
		recharge.amountInput.setText("0.5");
		recharge.findViewById(R.id.buttonRechargeConfirm).performClick();
		assertNull(shadowOf(recharge).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An empty amount is not a number, so the click starts no page but shows the alert dialog.
		recharge.amountInput.setText("");
		recharge.findViewById(R.id.buttonRechargeConfirm).performClick();
		assertNull(shadowOf(recharge).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theWidgetShowsTheWatchListsPrices() {
		// The widget formats each item as name, two spaces, price, two spaces and change with "%":
		// 10.52f and 2.14f give "浦发银行  10.52  2.14%\n".
		StockWatchItem item = item("浦发银行");
		item.price = 10.52f;
		item.changePercent = 2.14f;
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Timer threads that are alive before the widget exists are recorded, so that only the
		// threads started from here on are counted.
		Set<Thread> before = timerThreads();
		int widget = shadowOf(manager).createWidget(WidgetSmall.class, R.layout.widget_small);
		// The widget text is filled in asynchronously, so the test polls until it matches.
		waitFor(() -> ((TextView) shadowOf(manager).getViewFor(widget)).getText().toString().equals("浦发银行  10.52  2.14%\n"));

		// Two more updates for the same widget id must not add timers: the check below wants
		// exactly one new live Timer thread across creation and both updates.
		new WidgetSmall().onUpdate(app, manager, new int[] { widget });
		new WidgetSmall().onUpdate(app, manager, new int[] { widget });
		waitFor(() -> {
			Set<Thread> started = timerThreads();
			started.removeAll(before);
			return started.size() == 1;
		});
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		// java.util.Timer names its threads "Timer-" plus a number by default; threads that have
		// ended are left out.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
		}
		return timers;
	}
}
