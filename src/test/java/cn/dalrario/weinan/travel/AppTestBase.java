/*
 * Base of the screen tests: runs them under Robolectric with the DeviceSleep shadow and starts the
 * local backend on port 18080 once per test class. Background tasks answer on the main looper, so
 * waitUntil idles it, checks the condition, sleeps 20 ms and tries again, giving up after 15 s.
 * nextStarted takes the intent a screen started last, and texts prints a screen's visible texts.
 */
package cn.dalrario.weinan.travel;

import static org.robolectric.Shadows.shadowOf;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import weinan.server.BackendServer;

/** Runs the app's screens in Robolectric against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceSleep.class)
public abstract class AppTestBase {

	/**
	 * SystemClock.sleep waits as on a device. Robolectric's moves its clock on at once, so the
	 * banners' rotation threads (SplashView: sleep 5 s, post a step) would flood the main looper,
	 * in the test that opened them and in those after it.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				// Blocks the calling thread for real, so a rotation thread posts at most one step
				// per real interval.
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching cleared, so the thread's owner still
				// sees it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			// A BindException means the port is already taken; the test classes assume it is this
			// backend.
			BackendServer.start(18080);
		} catch (BindException alreadyRunning) {
			// an earlier test class of this run started it
		}
	}

	/** Runs the main looper until the condition holds: background tasks answer on it. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first handles replies that background threads posted since the last check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last. */
	protected static Intent nextStarted(Activity activity) {
		// Takes the intent off the shadow's list; null when the activity started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The texts of the visible TextViews under a view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so each line printed holds text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
