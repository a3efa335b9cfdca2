package com.dy.hotel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dy.hotel.base.App;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.User;
import com.dy.hotel.service.util.SoapOperator;
import com.solsaza.NotifyService;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.HotelBackend;

/** Shared by the tests: the backend replacement on 127.0.0.1, and waiting on the app's background work. */
public final class TestSupport {
	private static final String PORT = "hotel.backend.port";
	private static final AtomicInteger USERS = new AtomicInteger();

	private TestSupport() {
	}

	/**
	 * Starts the backend replacement once per JVM (SOAP on a free port, UDP push on 4567) and points the
	 * app at it. Returns the backend's HTTP address (its form and download pages live there too).
	 */
	public static String backend() {
		synchronized (System.class) {
			if (System.getProperty(PORT) == null) {
				try {
					HotelBackend backend = HotelBackend.start(0, 4567, null);
					System.setProperty(PORT, String.valueOf(backend.httpPort()));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		String base = "http://127.0.0.1:" + System.getProperty(PORT);
		SoapOperator.endPoint = base + "/MobileService/services/Mobile";
		NotifyService.N_IP = "127.0.0.1";
		return base;
	}

	/**
	 * A fresh hotel account of its own for each test: registered and logged in through the app's own
	 * HotelService, as RegisterActivity and LoginActivity call it (the dictionaries land in SQLite); App.user is
	 * then set. Returns the account.
	 */
	public static User login() {
		backend();
		User user = new User().setUsername("t" + System.nanoTime() + USERS.incrementAndGet()).setUserpwd("pw");
		user.setUserxm("Test");
		user.setUsermobile("13800000000");
		user.setSfzh("11010519491231002X");
		user.setCode("H1");
		if (!HotelService.startService(Methods.REGISTER, Collections.singletonList(user)).getBoolean("requestOk", true)) {
			throw new AssertionError("register refused");
		}
		App.user = new User().setUsername(user.getUsername()).setUserpwd(user.getUserpwd());
		if (!HotelService.startService(Methods.LOGIN, null).getBoolean("requestOk", true)) {
			throw new AssertionError("login refused");
		}
		return App.user;
	}

	/** Runs the main looper until the condition holds; the app's web requests finish on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
