package com.belvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives screens as a person would: waits for the backend round trips, types, clicks, follows. */
public class Ui {

	/** Runs the main looper while the backend stand-in answers, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not reached");
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int accounts;

	/** An account of the test's own in the backend stand-in, so tests do not see each other's changes. */
	public static backend.Accounts.Account newAccount(String password) {
		backend.Accounts.Account account = new backend.Accounts.Account();
		accounts++;
		account.userId = String.valueOf(1000 + accounts);
		account.phone = "1360000" + (1000 + accounts);
		account.password = password;
		account.ownInvitationCode = "T" + accounts;
		backend.Accounts.accounts.put(account.phone, account);
		return account;
	}

	/** Logs in on LoginActivity as a person would and waits until the screen closes. */
	public static void logIn(String phone, String password) throws InterruptedException {
		final Activity login = Robolectric.buildActivity(com.belvolio.activity.LoginActivity.class).setup().get();
		type(login, com.belvolio.R.id.phoneLoginEdit, phone);
		type(login, com.belvolio.R.id.pwdLoginEdit, password);
		click(login, com.belvolio.R.id.loginBtn);
		until(login::isFinishing);
	}

	/** Opens the school picker from the given field, picks the school at index and hands the result back. */
	public static void pickSchool(Activity form, int field, int index) throws InterruptedException {
		click(form, field);
		Activity select = next(com.belvolio.activity.SelectSchoolActivity.class);
		final android.widget.ListView schools = (android.widget.ListView) select.findViewById(com.belvolio.R.id.schoolList);
		until(() -> schools.getAdapter().getCount() > index);
		shadowOf(schools).performItemClick(index);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Waits for the app to start the next screen, checks it is the expected one and builds it. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
