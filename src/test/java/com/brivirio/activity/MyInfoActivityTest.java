/*
 * Tests the My info screen reached from the title screen: it shows the stored nickname and device
 * id, opens the web pages and both log screens, and resets the account or leaves. Reset and leave
 * run in one loop, each from a fresh title screen; both delete files and prefs and close with
 * RESULT_OK, and delivering that result to the title screen closes it too, with only reset then
 * starting MainActivity. The second test shows that failures clear nothing.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brivirio.AppTest;
import com.brivirio.MainActivity;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UFile;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** My info shows nickname and device id, opens the web pages and logs; reset and leave. */
public class MyInfoActivityTest extends AppTest {

	/**
	 * The application context, used for preferences and folder paths.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The last Activity the app asked for with this class (earlier requests are dropped). */
	private static Intent started(Class<?> cls) {
		// Intents for other classes are dropped with the rest of the queue.
		Intent found = null;
		for (Intent i = nextStarted(); i != null; i = nextStarted())
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
		return found;
	}

	private String pref(int id) {
		return UPreferences.getString(app, str(id));
	}

	@Test
	public void resetRestartsAndLeaveCloses() throws Exception {
		for (boolean isReset : new boolean[] { true, false }) {
			LogoActivity logo = start(LogoActivity.class);
			idleUntil(() -> !pref(R.string.pref_enc_key).isEmpty() && !pref(R.string.pref_bookmark_cid).isEmpty());
			UPreferences.setString(app, str(R.string.pref_user_nickname), "서연");
			// A file in the resource folder that reset and leave must delete; saveFile reports
			// whether it was written.
			assertTrue(UFile.saveFile(UDefine.RES_PATH(app), "bg01.png", new byte[] { 1 }));
			clickText(logo, "내 정보");
			Intent request = started(MyInfoActivity.class);
			MyInfoActivity info = start(MyInfoActivity.class, request);
			assertEquals("서연", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
			assertEquals(UUtil.getDevicesUUID(app), ((TextView) info.findViewById(R.id.tv_deviceid)).getText().toString());

			if (isReset) {
				clickText(info, "서비스 이용약관");
				// The terms link carries appname set to the app's name.
				assertEquals("http://comics-publisher.example/love/privacy/?appname=첫사랑",
						started(WebFragmentActivity.class).getStringExtra(str(R.string.extra_start_url)));
				clickText(info, "개인정보 처리방침");
				assertTrue(started(WebFragmentActivity.class).getStringExtra(str(R.string.extra_start_url)).endsWith("personal_policy.php?appname=첫사랑"));
				clickText(info, "카드 뽑기 기록");
				// Both log rows start the same screen; extra_gacha_log is true for the gacha log
				// and false for points, each read with the default that would fail the check if
				// the extra were missing.
				assertTrue(started(GachaLogActivity.class).getBooleanExtra(str(R.string.extra_gacha_log), false));
				click(info.findViewById(R.id.rl_gacha_point));
				assertFalse(started(GachaLogActivity.class).getBooleanExtra(str(R.string.extra_gacha_log), true));
			}

			clickText(info, isReset ? "계정 초기화" : "회원 탈퇴");
			// In the confirm dialog it is the no button that goes ahead.
			click(dialog().findViewById(R.id.udialog_bt_no));
			String strDone = str(isReset ? R.string.dialog_account_reset_restart : R.string.dialog_account_leave_completed);
			// The server answers asynchronously, so the loop waits until the done text appears.
			idleUntil(() -> dialog().isShowing() && strDone.equals(dialogText(R.id.udialog_tv_content_text)));
			assertFalse(new File(UDefine.RES_PATH(app), "bg01.png").exists());
			assertEquals("", pref(R.string.pref_user_nickname));
			assertEquals("", pref(R.string.pref_enc_key));

			click(dialog().findViewById(R.id.udialog_bt_ok));
			assertTrue(info.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
			// The title screen gets the result as the app would deliver it, and closes in both
			// cases.
			shadowOf(logo).receiveResult(request, Activity.RESULT_OK, shadowOf(info).getResultIntent());
			assertTrue(logo.isFinishing());
			// Only reset starts MainActivity afterwards.
			assertEquals(isReset, started(MainActivity.class) != null);
		}
	}

	/** A member the server does not know: reset and leave fail with their toasts, nothing is cleared. */
	@Test
	public void unknownMemberFails() throws Exception {
		// No title screen ran here, so the stored nickname must survive both failed requests.
		UPreferences.setString(app, str(R.string.pref_user_nickname), "서연");
		MyInfoActivity info = start(MyInfoActivity.class);
		for (String strButton : new String[] { "계정 초기화", "회원 탈퇴" }) {
			clickText(info, strButton);
			click(dialog().findViewById(R.id.udialog_bt_no));
			String strFail = str(strButton.equals("회원 탈퇴") ? R.string.toast_leave_fail : R.string.toast_reset_fail);
			// Each button has its own failure toast.
			idleUntil(() -> strFail.equals(toast()));
		}
		assertEquals("서연", pref(R.string.pref_user_nickname));
		clickText(info, "닫기");
		// Closing without a change gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
	}
}
