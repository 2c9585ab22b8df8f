/*
 * Tests the launcher's permission notice round trip for both buttons. MainActivity requests
 * AuthorityActivity; the test runs that screen, clicks the button by its label, hands the result
 * back to MainActivity and checks whether the title screen was started.
 */
package com.brivirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivirio.activity.AuthorityActivity;
import com.brivirio.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows the permission notice; Next goes on to the title screen, Exit closes. */
public class MainActivityTest extends AppTest {

	@Test
	public void nextOpensTitleScreenAndExitCloses() {
		// Each pass builds its own MainActivity, so the started-activity queue and finish state
		// start fresh.
		for (String strButton : new String[] { "다음", "종료" }) {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			Intent request = nextStarted();
			assertEquals(AuthorityActivity.class.getName(), request.getComponent().getClassName());

			AuthorityActivity authority = start(AuthorityActivity.class, request);
			clickText(authority, strButton);
			assertTrue(authority.isFinishing());
			int nResult = shadowOf(authority).getResultCode();
			// Robolectric does not pass results between activities, so the result code is handed
			// to MainActivity by hand.
			shadowOf(main.get()).receiveResult(request, nResult, null);

			assertTrue(main.get().isFinishing());
			Intent next = nextStarted();
			if (strButton.equals("다음")) {
				assertEquals(Activity.RESULT_OK, nResult);
				assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
			} else {
				// Either way MainActivity finishes; only Next requests another screen.
				assertEquals(null, next);
			}
		}
	}
}
