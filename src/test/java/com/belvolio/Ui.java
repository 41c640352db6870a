package com.belvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolio.pull.PullToRefreshView;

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

	/** The screen the app has just started (not built). */
	public static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String screenOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The row at this list position as the list's adapter draws it (header and footer counted). */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A slow finger drag by dy pixels (no fling), starting near the edge it moves away from. */
	public static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = dy < 0 ? view.getHeight() - 5 : 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Pushes the list up with the finger until its last row shows, as a person scrolls to the end. */
	public static void scrollToEnd(View pull, ListView list) {
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, -(pull.getHeight() - 10));
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
	}

	/** Pulls the list back down to its top. */
	public static void scrollToTop(ListView list) {
		for (int i = 0; i < 30 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			drag(list, list.getHeight() - 10);
		}
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/** Drags the list down past the refresh distance and lets go, as a person pulls to refresh. */
	public static void pullDown(PullToRefreshView pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + 3 * pull.getTotalDragDistance(), 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 10 + 3 * pull.getTotalDragDistance(), 0));
	}
}
