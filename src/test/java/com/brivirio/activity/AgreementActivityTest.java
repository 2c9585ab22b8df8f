/*
 * Drives the agreement screen both from the title screen and on its own. The first test lets
 * LogoActivity request the agreement, checks all terms and presses Exit or Next. It then feeds the
 * result back and checks that the title screen closes with a reject toast or goes on to nickname
 * editing. The second test checks that Next needs both terms and that the all box toggles both. It
 * also checks that an under-14 member needs a guardian's agreement, which the test records on the
 * content server before resuming the screen.
 */
package com.brivirio.activity;

import static com.brivirio.activity.LogoActivityTest.app;
import static com.brivirio.activity.LogoActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.brivirio.AppTest;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

/** The agreement screen the title screen opens for a member who has not agreed. */
public class AgreementActivityTest extends AppTest {

	@Test
	public void agreementLetsTitleScreenGoOnAndExitCloses() throws Exception {
		for (String strButton : new String[] { "종료", "다음" }) {
			// The flag is static and outlives the activities, so it is cleared before each pass.
			UDefine.AGREEMENT_ACTIVITY = false;
			LogoActivity logo = start(LogoActivity.class);
			Intent[] request = new Intent[1];
			// LogoActivity asks for the agreement only after background work, so the looper is run
			// until the request appears; the one-element array lets the lambda hand the intent
			// out.
			idleUntil(() -> (request[0] = started(AgreementActivity.class.getName())) != null);
			AgreementActivity agreement = start(AgreementActivity.class, request[0]);
			// Everything is checked first, so the Next pass is not stopped by the
			// missing-agreement toast.
			click(agreement.findViewById(R.id.cb_all));
			clickText(agreement, strButton);
			idleUntil(agreement::isFinishing);
			int nResult = shadowOf(agreement).getResultCode();
			if (strButton.equals("다음")) {
				// The completion toast begins with a date and time in yyyy-MM-dd HH:mm form,
				// followed by the completed text.
				assertTrue(toast(), toast().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d" + str(R.string.toast_agreement_completed)));
				assertEquals(Activity.RESULT_OK, nResult);
			}
			shadowOf(logo).receiveResult(request[0], nResult, null);
			if (strButton.equals("종료")) {
				assertEquals(str(R.string.toast_agreement_reject), toast());
				assertTrue(logo.isFinishing());
			} else {
				assertFalse(logo.isFinishing());
				assertNotNull(started(NickNameEditActivity.class.getName()));
			}
		}
	}

	@Test
	public void nextNeedsBothAndChildAgreement() throws Exception {
		ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class).setup();
		AgreementActivity agreement = controller.get();
		CheckBox personal = agreement.findViewById(R.id.cb_presonal), service = agreement.findViewById(R.id.cb_service);
		View all = agreement.findViewById(R.id.cb_all);
		click(personal);
		clickText(agreement, "다음");
		assertEquals(str(R.string.toast_agreement_need), toast());
		click(all);
		assertTrue(personal.isChecked() && service.isChecked());
		click(all);
		assertFalse(personal.isChecked() || service.isChecked());
		// A third click leaves both boxes checked again for the under-14 case.
		click(all);

		// under 14: Next waits for the guardian's agreement, given on its web page and checked with the server
		click(agreement.findViewById(R.id.cb_child));
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.lay_child).getVisibility());
		clickText(agreement, "다음");
		assertEquals(str(R.string.toast_agreement_14), toast());
		clickText(agreement, "법정대리인 동의");
		assertEquals("http://comics.example/love/agreement/init.php?app_code=bp_single_global_fisrtlove",
				started(WebFragmentActivity.class.getName()).getStringExtra(str(R.string.extra_start_url)));
		// Records the guardian's agreement for this device on the server by requesting the
		// agreement path built from the shared URL and the device UUID; the response body is not
		// read.
		new URL(str(R.string.url_shared).replace("shared/", "agreement/child?dvid=" + UUtil.getDevicesUUID(app())))
				.openStream().close();
		// Pause and resume let the screen check again, and the test waits until the
		// child-agreement preference turns true.
		controller.pause().resume();
		idleUntil(() -> UPreferences.getBoolean(app(), str(R.string.pref_agreement_child), false));
		clickText(agreement, "법정대리인 동의");
		assertEquals(str(R.string.toast_agreement_ok), toast());
		clickText(agreement, "다음");
		idleUntil(agreement::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
	}
}
