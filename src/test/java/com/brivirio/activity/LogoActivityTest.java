/*
 * Tests the title screen: the init and cid-list requests and their stored results, error dialogs,
 * the back-to-exit rule, the push notice dialog, the banner and Talk links, and the nickname
 * prompt. Static helpers here are used by other tests: app and pref read the application's
 * preferences, started drains the queue of started activities to find one by class or action, logo
 * waits until both server answers are stored, and post sends a multipart request straight to the
 * server and parses its JSON. noAgreementScreenOpen clears the agreement flag before each test.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.brivirio.AppTest;
import com.brivirio.http.HttpProtocol;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.net.http.HttpConnect;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The title screen and the push token. */
public class LogoActivityTest extends AppTest {

	@Before
	public void noAgreementScreenOpen() {
		// AGREEMENT_ACTIVITY is static, so without this reset it would keep whatever an earlier
		// test left.
		UDefine.AGREEMENT_ACTIVITY = false;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(int id) {
		return UPreferences.getString(app(), str(id));
	}

	/** The first Activity asked for since the last call whose class (or action) is strName; null if none. */
	static Intent started(String strName) {
		// Non-matching intents are consumed and lost; an intent without a component is matched by
		// its action, such as ACTION_VIEW for a link or the crop action.
		for (Intent i; (i = nextStarted()) != null; )
			if (strName.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) return i;
		return null;
	}

	/** The title screen once the init and cid-list answers are in. */
	static LogoActivity logo() throws InterruptedException {
		LogoActivity logo = start(LogoActivity.class);
		// An empty device id or bookmark list means an answer is still pending; tests that empty
		// these prefs make logo wait for a fresh pair.
		idleUntil(() -> !pref(R.string.pref_deviceid_enc).isEmpty() && !pref(R.string.pref_bookmark_cid).isEmpty());
		return logo;
	}

	static JSONObject post(int url, HashMap<String, String> fields) throws Exception {
		// Bypasses the screens: the response bytes are decoded with the default charset and parsed
		// as one JSON object, so a non-JSON answer throws.
		return new JSONObject(new String(new HttpConnect(app()).sendMultiMsg(str(url), fields)));
	}

	@Test
	public void titleScreenStoresInitAndCidList() throws Exception {
		UPreferences.setBoolean(app(), str(R.string.pref_full_version_payment), true);
		LogoActivity logo = logo();
		// The key and IV from the init answer are stored as 16-character strings.
		assertEquals(16, pref(R.string.pref_enc_key).length());
		assertEquals(16, pref(R.string.pref_enc_iv).length());
		assertEquals(str(R.string.url_shared) + "shared_notice.html", pref(R.string.pref_banner_link));
		assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_payment).getVisibility());
		assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_gacha_menu).getVisibility());
		// The version line is the app's version name with the suffix _1 and a trailing space,
		// formatted into R.string.version.
		assertEquals(str(R.string.version, UUtil.getVersionName(logo) + "_1 "),
				((TextView) logo.findViewById(R.id.tv_ver)).getText().toString());
		assertEquals("[\"3\",\"5\"]", pref(R.string.pref_bookmark_cid));
		assertEquals("[\"shared_end1.png\",\"shared_end2.png\"]", pref(R.string.pref_endding_image));
		assertEquals("0", pref(R.string.pref_read_cid));

		// the member pays and reads chapter 4: the next start hides the payment button, stores the chapter
		HashMap<String, String> pay = new HashMap<>();
		// The order id, code and signature are arbitrary; the server accepts the full-version
		// purchase for this device id.
		for (String k : new String[] { "pcode", "orderid", "signature" }) pay.put(k, "x");
		pay.put("dvid", UUtil.getDevicesUUID(app()));
		assertEquals("success", post(R.string.url_payment, pay).getString("state"));
		// Logs chapter 4 as read for this device, so the next init answer reports it.
		new HttpConnect(app()).sendMultiMsg(str(R.string.url_read_log), new HttpProtocol().setReadLog(app(), "4"));
		// Emptying the device id and bookmark list makes logo() wait for new answers instead of
		// returning on the old ones.
		for (int id : new int[] { R.string.pref_bookmark_cid, R.string.pref_deviceid_enc }) UPreferences.setString(app(), str(id), "");
		// Set to 5 before the restart; it stays 5 while the read chapter comes back as 4.
		UPreferences.setString(app(), str(R.string.pref_max_read_cid), "5");
		logo = logo();
		assertEquals(View.GONE, logo.findViewById(R.id.lay_payment).getVisibility());
		assertEquals("4", pref(R.string.pref_read_cid));
		assertEquals("5", pref(R.string.pref_max_read_cid));
	}

	@Test
	public void pushTokenReachesServer() throws Exception {
		// The token the app will send is read from the same FirebaseInstanceId instance.
		String strToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		start(LogoActivity.class);
		HashMap<String, String> init = new HttpProtocol().setInit(app());
		// Polls the member lookup until the server's push_id equals the token; an error while the
		// member is not yet known counts as not yet.
		idleUntil(() -> {
			try {
				return strToken.equals(post(R.string.url_secret_member, init).getString("push_id"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void cidListErrorsShowDialogThatCloses() throws Exception {
		// bad data: an id the server does not know (HTTP 400); then no network (-1100)
		for (int nCase = 0; nCase < 2; nCase++) {
			// Case 0 stores an unknown device id; case 1 removes the active network. Each must end
			// at an error dialog whose OK finishes the screen.
			if (nCase == 0) UPreferences.setString(app(), str(R.string.pref_deviceid_enc), "unknown");
			else shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			LogoActivity logo = start(LogoActivity.class);
			idleUntil(() -> dialog() != null && dialog().isShowing());
			assertEquals(str(nCase == 0 ? R.string.dialog_data_load_error : R.string.dialog_disconnect),
					dialogText(R.id.udialog_tv_content_text));
			click(dialog().findViewById(R.id.udialog_bt_ok));
			assertTrue(logo.isFinishing());
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		LogoActivity logo = logo();
		// The first back only shows the toast and keeps the screen open; the second one finishes
		// it.
		logo.onBackPressed();
		assertEquals(str(R.string.toast_back), toast());
		assertFalse(logo.isFinishing());
		logo.onBackPressed();
		assertTrue(logo.isFinishing());
	}

	@Test
	public void pushNoticeDialogOpensItsLinkOnce() throws Exception {
		// A stored push popup with text and link is shown as soon as the title screen starts.
		UPreferences.setBoolean(app(), str(R.string.pref_push_popup), true);
		UPreferences.setString(app(), str(R.string.pref_push_popup_content), "새 카드 공지");
		UPreferences.setString(app(), str(R.string.pref_push_popup_link), "http://notice.example/");
		start(LogoActivity.class);
		assertEquals("새 카드 공지", dialogText(R.id.udialog_tv_content_text));
		assertEquals(str(R.string.dialog_btn_move), dialogText(R.id.udialog_bt_ok));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		assertEquals("http://notice.example/", started(Intent.ACTION_VIEW).getDataString());
		// The flag is cleared after the link opens, so the notice is shown only once.
		assertFalse(UPreferences.getBoolean(app(), str(R.string.pref_push_popup)));
	}

	@Test
	public void bannerAndTalkLinks() throws Exception {
		LogoActivity logo = logo();
		// The banner opens the web screen at the stored banner link.
		click(logo.findViewById(R.id.iv_banner));
		assertEquals(pref(R.string.pref_banner_link),
				started(WebFragmentActivity.class.getName()).getStringExtra(str(R.string.extra_start_url)));

		// Talk: the other app is not installed -> its install dialog -> market page
		click(logo.findViewById(R.id.lay_talk));
		assertEquals(str(R.string.dialog_ad), dialogText(R.id.udialog_tv_content_text));
		// Declining the ad dialog leads to the install dialog, whose no button also goes on, here
		// to the market page.
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertEquals(str(R.string.dialog_secretlove, str(R.string.cter_name), str(R.string.app_name)),
				dialogText(R.id.udialog_tv_content_text));
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertEquals("market://details?id=com.brivirio.secretlove", started(Intent.ACTION_VIEW).getDataString());

		// installed: Talk opens it at its episode screen
		ComponentName other = new ComponentName("com.brivirio.secretlove", "com.brivirio.secretlove.Main");
		// Registers a launcher activity for the other package so the package manager reports it as
		// installed.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(other, filter);
		click(logo.findViewById(R.id.lay_talk));
		// Once installed, declining the ad dialog launches that activity directly with push type
		// episode.
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertEquals("episode", started(other.getClassName()).getStringExtra(str(R.string.extra_push_type)));
	}

	@Test
	public void agreedMemberIsAskedForNicknameOnlyWhenNoneSet() throws Exception {
		UPreferences.setBoolean(app(), str(R.string.pref_agreement), true);
		LogoActivity logo = start(LogoActivity.class);
		// An agreed member with no nickname sees the nickname layout and is sent to the edit
		// screen; once a nickname is stored, a restart does not ask again.
		assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_nickname).getVisibility());
		assertNotNull(started(NickNameEditActivity.class.getName()));
		UPreferences.setString(app(), str(R.string.pref_user_nickname), "연이");
		start(LogoActivity.class);
		assertNull(started(NickNameEditActivity.class.getName()));
	}
}
