/*
 * Drives the whole app under Robolectric with native graphics. It resolves the launcher activity
 * from the package manager and builds it through setup, then builds and starts the service that
 * activity asked for. Each code in -Dstocks is added through the add screen while the main
 * activity is paused and stopped, and the add screen's service intent goes straight to the running
 * service. Real sleeps with looper idling let background updates land before the window is drawn
 * and the rows are read. The service must exist before the add loop, because each confirmed add
 * hands its intent to it.
 */
package com.galtelix.android.stockalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part. It starts the manifest's launcher activity, creates and starts
 * the service that activity asked for, idles the main looper, writes the window to target/screen.png
 * and prints the list rows and the user line. With -Dstocks=600000,000001 it first chooses those
 * codes on the add screen, as a user would, so that this run's database holds them.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent's component names the activity that the manifest marks as main
		// launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name so that the run follows the manifest; setup() takes the
		// activity through create, start and resume.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		Activity main = controller.get();
		// Robolectric only records startService calls and runs no service, so the recorded intent
		// is used to build and start one here.
		Service service = startService(shadowOf(main).getNextStartedService());

		// Without the property this splits "" into one empty string, and that is skipped, so no
		// stock is added; empty items such as those in "600000,,000001" are skipped the same way.
		for (String code : System.getProperty("stocks", "").split(",")) {
			if (code.isEmpty()) continue;
			// Menu item id 1 starts the add screen, whose intent is read back as the next started
			// activity.
			shadowOf(main).clickMenuItem(1);
			// Pausing and stopping the main activity mimics the add screen covering it, and
			// restart().resume() below brings it back so that it reloads.
			controller.pause().stop();
			Activity add = Robolectric.buildActivity(StockAddEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
			AutoCompleteTextView input = add.findViewById(R.id.autocomplete_stocks);
			ListAdapter suggestions = input.getAdapter();
			// Every suggestion that starts with the code is written into the input, so when
			// several match, the last one stays.
			for (int i = 0; i < suggestions.getCount(); i++) {
				if (suggestions.getItem(i).toString().startsWith(code)) input.setText(suggestions.getItem(i).toString());
			}
			add.findViewById(R.id.confirm).performClick();
			Intent handed = shadowOf(add).getNextStartedService();
			// Start id 2 follows the id 1 used at the service's first start; nothing is delivered
			// if the add screen started no service.
			if (handed != null) service.onStartCommand(handed, 0, 2);
			controller.restart().resume();
		}

		// Six rounds of 500 ms give background threads about three seconds to post their work, and
		// each idle runs what has been posted to the main looper.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// This reads only the rows that the list view has created as children.
		ListView list = main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			StringBuilder line = new StringBuilder("row:");
			for (int j = 0; j < row.getChildCount(); j++) {
				// Each child of a row is cast to TextView, so every cell in a row must be a text
				// view.
				line.append("  ").append(((TextView) row.getChildAt(j)).getText());
			}
			System.out.println(line);
		}
		System.out.println("user: " + ((TextView) main.findViewById(R.id.textViewUserTips)).getText());
		System.out.println("screen: target/screen.png");
	}

	private static Service startService(Intent intent) throws Exception {
		// Creates the service, then delivers the intent with flags 0 and start id 1.
		Service service = Robolectric.buildService(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
				.create().startCommand(0, 1).get();
		return service;
	}
}
