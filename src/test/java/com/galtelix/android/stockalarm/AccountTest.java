/*
 * Drives the login and register screens through Robolectric against the local answer server. Each
 * test sets a canned body for a request path and clicks the screen's confirm button. It then
 * checks the request that reached the server, the tips text, what was stored in the database and
 * in StockDataFetcher, and which activity started next.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestSupport {

	/**
	 * Request paths that the answer server matches by prefix; the query string follows them.
	 */
	private static final String LOGIN = "/stock_android/account/register3.aspx";
	private static final String ADD_USER = "/stock_android/account/adduser.aspx";

	/**
	 * Sets the login answer, opens the login screen, signs in as amy with password pw and returns
	 * the activity for checks.
	 */
	private StockAlarmLogin2 login(String answer) {
		answers.put(LOGIN, answer);
		StockAlarmLogin2 login = Robolectric.buildActivity(StockAlarmLogin2.class).setup().get();
		login.userEdit.setText("amy");
		login.passEdit.setText("pw");
		login.findViewById(R.id.buttonUserConfirm).performClick();
		return login;
	}

	/**
	 * Fills and submits the register form with a fixed e-mail; the server answer has to be set
	 * beforehand.
	 */
	private RegisterActivity register(String user, String pass, String confirm) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.userEdit.setText(user);
		register.passEdit.setText(pass);
		register.confirmEdit.setText(confirm);
		register.emailEdit.setText("amy@mail.example");
		register.findViewById(R.id.buttonUserConfirm2).performClick();
		return register;
	}

	/**
	 * Expects exactly one stored user row and returns the cursor moved onto it.
	 */
	private Cursor storedUser() {
		Cursor users = db().queryAllUsers();
		assertEquals(1, users.getCount());
		users.moveToFirst();
		return users;
	}

	@Test
	public void aGoodLoginStoresTheAccountAndOpensTheWatchList() {
		long stock = db().insertStock("600000", "浦发银行");
		db().insertStock("900901", "云赛B股");
		db().insertAlarm(stock, 0, "600000", "浦发银行", 1f, false, false, false, true);
		// The answer is key=value pairs joined by &, laid out like a query string.
		StockAlarmLogin2 login = login("name=amy&pass=pw&account_value=5&account_type=1&expire_time=2027-01-01 00:00:00");

		assertTrue(requests.get(0).startsWith(LOGIN + "?user=amy&pass=pw&phone_imei="));
		assertEquals("amy", StockDataFetcher.userName);
		assertEquals(1, StockDataFetcher.accountType);
		assertEquals(5, StockDataFetcher.accountValue);
		Cursor user = storedUser();
		assertEquals("amy", user.getString(user.getColumnIndexOrThrow("user")));
		assertEquals(StockZiXuan.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// 600000 gets the sh prefix while 900901 gets none, and each entry ends with a comma.
		assertEquals("s_sh600000,s_900901,", StockDataFetcher.stockCodes);
		// The every-rate line of 1 sets a grid from -1 to 1 around a change of 0.
		assertEquals(-1f, StockDataFetcher.watchList.get(0).lowerGrid, 0);
		assertEquals(1f, StockDataFetcher.watchList.get(0).upperGrid, 0);
	}

	@Test
	public void aPasswordWithAnAmpersandAndASpaceReachesTheServerWhole() {
		answers.put(LOGIN, "fail");
		StockAlarmLogin2 login = Robolectric.buildActivity(StockAlarmLogin2.class).setup().get();
		login.userEdit.setText("amy");
		login.passEdit.setText("p&w 1");
		login.findViewById(R.id.buttonUserConfirm).performClick();
		// The & becomes %26 and the space becomes +, so the password arrives as one parameter.
		assertTrue(requests.get(0).startsWith(LOGIN + "?user=amy&pass=p%26w+1&phone_imei="));
	}

	@Test
	public void aSecondLoginUpdatesTheStoredAccount() {
		login("name=amy&pass=pw&account_value=0&account_type=0&expire_time=2027-01-01 00:00:00");
		// The second login overwrites the stored row instead of adding one, since storedUser
		// expects a count of 1.
		login("name=amy&pass=pw&account_value=9&account_type=2&expire_time=2027-01-01 00:00:00");
		Cursor user = storedUser();
		assertEquals(2, user.getInt(user.getColumnIndexOrThrow("account_type")));
		assertEquals(9, user.getInt(user.getColumnIndexOrThrow("account_value")));
	}

	/**
	 * Each refused answer shows its own tip and starts no activity. "busy" is an answer the screen
	 * does not know.
	 */
	@Test
	public void refusedOddAndUnansweredLoginsSayWhyAndOpenNothing() {
		String[][] cases = { { "fail", "用户名或密码错误！" }, { "loginedin", "此用户已登录！请不要使用别人的账户。如有问题，请联系我们。" },
				{ "busy", "登陆出现问题，请重试。" } };
		for (String[] answer : cases) {
			StockAlarmLogin2 login = login(answer[0]);
			assertEquals(answer[1], text(login, R.id.textViewTips));
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// With the server stopped the request fails, which gives the retry tip and leaves no user
		// signed in.
		server.stop(0);
		assertEquals("网络不太稳定，请重试。", text(login("fail"), R.id.textViewTips));
		assertNull(StockDataFetcher.userName);
	}

	@Test
	public void registeringSavesTheUserAndOpensTheLogin() {
		StockAlarmLogin2 login = Robolectric.buildActivity(StockAlarmLogin2.class).setup().get();
		login.findViewById(R.id.buttonRegister).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		answers.put(ADD_USER, "succeed");

		RegisterActivity register = register("amy", "pw", "pw");

		// The @ in the e-mail is sent as %40.
		assertTrue(requests.get(0).startsWith(ADD_USER + "?user=amy&pass=pw&email=amy%40mail.example&phone_imei="));
		Cursor user = storedUser();
		assertEquals("amy", user.getString(user.getColumnIndexOrThrow("user")));
		assertEquals("注册成功！请登录。", text(register, R.id.textViewTips2));
		assertEquals(StockAlarmLogin2.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerRefusesEmptyFieldsADifferentConfirmationATakenNameAndSaysSoWhenTheServerFails() {
		assertEquals("用户名和密码不能为空！", text(register("", "pw", "pw"), R.id.textViewTips2));
		assertEquals("两次输入的密码不一致！", text(register("amy", "pw", "px"), R.id.textViewTips2));
		// Empty fields and a mismatched confirmation are refused before any request is made.
		assertTrue(requests.isEmpty());
		answers.put(ADD_USER, "fail");
		assertEquals("用户名已被注册，请换一个用户名。", text(register("amy", "pw", "pw"), R.id.textViewTips2));
		server.stop(0);
		assertEquals("网络不太稳定，请重试。", text(register("amy", "pw", "pw"), R.id.textViewTips2));
		// None of the refused or failed registrations stored a user.
		assertEquals(0, db().queryAllUsers().getCount());
	}
}
