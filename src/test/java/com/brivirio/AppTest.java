package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the content server stand-in runs and external storage is mounted, as on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startHost() {
		// The content server is started before every test, so screens that fetch data get answers.
		server.ContentServer.start();
		// Mounted storage means UUtil.isSdCardMounted() returns true, as it would on a device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	protected static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		// The test fails after 15 seconds instead of hanging when the condition never holds.
		long deadline = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			// Idling runs posted main-thread work such as AsyncTask results, and the sleep gives
			// worker threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A final idle runs work that was posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling after setup runs work that onCreate and onResume posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next Activity the app asked for, or null. */
	protected static Intent nextStarted() {
		// Each call takes one intent off the queue, so a second call gives the next intent or
		// null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a view in the latest dialog. */
	protected static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** The visible view showing this text (buttons the layouts bind by android:onClick have no id). */
	protected static View withText(View root, String text) {
		// This is a depth-first search that returns the first view whose whole text matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected static void clickText(Activity activity, String text) {
		click(withText(activity.getWindow().getDecorView(), text));
	}

	protected static void click(View view) {
		// Idling runs what the click posted before the caller asserts.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
