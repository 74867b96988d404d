package com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.main.MyApp;
import com.util.HelpTools;
import com.util.PrepareFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.Store;
import stubserver.WatchServer;

/**
 * Base of the app's tests: one replacement server for the whole run (MyConfig.SERVICE is read
 * once), waiting on real requests, and the app's own statics reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static WatchServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = WatchServer.start(0);
			System.setProperty("watch.service", "http://127.0.0.1:" + server.port() + "/");
		}
	}

	/** Runs the app's AsyncTasks one after another, as AsyncTask.execute does. */
	private ExecutorService tasks;

	@Before
	public void resetStatics() {
		HelpTools.acess = null;
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** A request still under way must not answer into the next test. */
	@After
	public void finishTasks() throws InterruptedException {
		tasks.shutdown();
		tasks.awaitTermination(20, TimeUnit.SECONDS);
	}

	/** Idles the main looper until the condition holds; real requests finish meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits a little for requests that should not change anything, then idles. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** An account that the server knows, logged in on this phone as LoginPutInfo.goHome leaves it. */
	public static void loggedIn(String number, String... pins) {
		synchronized (server.store()) {
			Store.Account a = new Store.Account();
			a.loginName = number;
			a.password = "123456";
			server.store().accounts.put(number, a);
			for (String pin : pins)
				server.store().watches.get(pin).bound.add(number);
		}
		HelpTools.insertXml(HelpTools.LoginNumber, number);
		new PrepareFile(MyApp.getMg());
	}

	/** The next activity that the given one started, or null. */
	public static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
