/*
 * Drives the story viewer through real chapters. member accepts the terms, sets a nickname and
 * turns auto mode off, registers two audio files as playable, and waits until the title screen has
 * stored the bookmark cid list and the encrypted device id. Each test opens ViewerActivity through
 * open, which keeps the controller in ctl so later steps can pause, resume or destroy the viewer.
 * Tests move through the story with tap, tapUntil and choose, which all rely on until to run the
 * main looper and the real background threads together. Results from child screens are handed back
 * with receiveResult.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.brivirio.AppTest;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The story viewer, its text-message and call events and the options it reads. */
public class ViewerActivityTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The title screen started in member; the continue test taps its start button again.
	 */
	private LogoActivity logo;
	/**
	 * Controller of the viewer opened last. open replaces it, so lifecycle calls act only on the
	 * newest viewer.
	 */
	private ActivityController<ViewerActivity> ctl;

	/** The title screen has fetched the member, keys and cid list (bookmarks 3 and 5, ending images). */
	@Before
	public void member() throws InterruptedException {
		UPreferences.setBoolean(app, str(R.string.pref_agreement), true);
		UPreferences.setString(app, str(R.string.pref_user_nickname), "지아");
		// -1 is the off position of the auto cycle that the last test walks through (0, 1, -1), so
		// no page advances by itself.
		UPreferences.setInt(app, str(R.string.pref_auto), -1);
		// Each file is keyed by its hashed name in the res folder, where downloads are saved, with
		// a 2000 ms length, so ShadowMediaPlayer can open it and the play-state checks have a real
		// state to read.
		for (String strFile : new String[] { "bgm01.wav", "voice01.wav" }) // playable for the media player stand-in
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UDefine.RES_PATH(app) + Util.getHashCode(strFile)),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		logo = start(LogoActivity.class);
		// The viewer needs the cid list and keys that the title screen fetches over real threads,
		// so both preferences must be non-empty before any test runs.
		idleUntil(() -> !pref(R.string.pref_bookmark_cid).isEmpty() && !pref(R.string.pref_deviceid_enc).isEmpty());
	}

	private String pref(int id) {
		return UPreferences.getString(app, str(id));
	}

	/**
	 * Opens the viewer straight at one chapter id, without going through the title screen.
	 */
	private Intent chapter(String cid) {
		return new Intent(app, ViewerActivity.class).putExtra(str(R.string.extra_chapterid), cid);
	}

	private ViewerActivity open(Intent intent) {
		// setup runs create, start and resume. The wait that follows means the first line is fully
		// typed before any assertion runs.
		ctl = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		ViewerActivity v = ctl.get();
		until(() -> typed(v));
		return v;
	}

	/** Runs the clock (typing, animations) and the real threads (requests, downloads) until cond. */
	private static void until(BooleanSupplier cond) {
		// 20 s leaves room for real downloads, and a condition that never becomes true fails the
		// test instead of hanging it.
		long deadline = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			// Each round moves the paused main looper 50 ms of clock time, then sleeps 5 ms of
			// real time so worker threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** State of the viewer's bgm or voice player (1 playing, 3 paused). */
	private static int player(Activity v, String strField) throws Exception {
		// Reads the private player field by name, so renaming mBgmPlayer or mSoundPlayer in the
		// viewer breaks these checks.
		java.lang.reflect.Field field = ViewerActivity.class.getDeclaredField(strField);
		field.setAccessible(true);
		return ((UMediaPlayer) field.get(v)).getPlayState();
	}

	private static boolean typed(Activity v) {
		// A line counts as typed out when the touch indicator and the message box are both
		// visible.
		return shown(v, R.id.iv_touch) && shown(v, R.id.lay_msg);
	}

	private static String text(Activity v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the story and waits for the next line to be typed out; returns it. */
	private static String tap(Activity v) {
		String before = text(v, R.id.tv_msg);
		click(v.findViewById(R.id.lay_viewer));
		// Also waiting for the text to change keeps the wait from ending on the line that was
		// already on screen.
		until(() -> typed(v) && !before.equals(text(v, R.id.tv_msg)));
		return text(v, R.id.tv_msg);
	}

	private static void tapUntil(Activity v, BooleanSupplier cond) {
		// For taps that lead to a choice, a dialog or another screen instead of a new line, so the
		// caller supplies the condition to wait for.
		click(v.findViewById(R.id.lay_viewer));
		until(cond);
	}

	private static boolean shown(Activity v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean dialogUp() {
		// dialog() can be null before any dialog has been shown, so it is checked before
		// isShowing.
		return dialog() != null && dialog().isShowing();
	}

	private static void choose(Activity v, String strChoice) {
		until(() -> shown(v, R.id.lay_choice));
		// Picks the button in the choice panel that shows this text, then waits for the reply
		// line.
		click(withText(v.findViewById(R.id.lay_choice), strChoice));
		until(() -> typed(v));
	}

	/** New game from the title screen: files downloaded, title, typed lines with the nickname, choice, chapter 2. */
	@Test
	public void newGameReadsChapterOneAndGoesOnToTwo() throws Exception {
		clickText(logo, "시작");
		// The start button asks for the viewer with a result. The request is read back and the
		// viewer is built from it here.
		Intent request = shadowOf(logo).getNextStartedActivityForResult().intent;
		ViewerActivity v = open(request);

		// The progress dialog title shows that the chapter files were downloaded while the viewer
		// opened.
		assertEquals(str(R.string.dialog_progress_title), dialogText(R.id.udialog_tv_title));
		for (String strFile : new String[] { "bg01.png", "bgm01.wav", "cter01.png", "cter02.png", "voice01.wav" })
			assertTrue(strFile, new File(UDefine.RES_PATH(app), Util.getHashCode(strFile)).exists());
		assertEquals("1화 첫 만남", text(v, R.id.tv_title));
		assertEquals("지아", text(v, R.id.tv_name));
		assertEquals("오늘부터 새 학교다. 지아, 힘내자!", text(v, R.id.tv_msg));
		assertTrue(shown(v, R.id.iv_bg));
		assertEquals(UMediaPlayer.STATE_PLAY, player(v, "mBgmPlayer"));

		click(v.findViewById(R.id.lay_viewer)); // next page, typed out a letter at a time
		click(v.findViewById(R.id.lay_viewer)); // a tap while typing finishes the line
		// Only 60 ms of clock time pass, so a fully typed line proves the second tap ended the
		// typing, not the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertTrue(typed(v));
		assertEquals("안녕? 네가 전학 온 지아이구나.", text(v, R.id.tv_msg));
		assertEquals("도현", text(v, R.id.tv_name));
		assertTrue(shown(v, R.id.lay_cter));
		assertEquals(UMediaPlayer.STATE_PLAY, player(v, "mSoundPlayer"));
		tap(v);
		// The second line's tap leads to the choice panel; this choice uses the horizontal layout.
		tapUntil(v, () -> shown(v, R.id.lay_choice));
		assertTrue(shown(v, R.id.lay_choice_horizontal));
		assertFalse(shown(v, R.id.lay_choice_vertical));
		choose(v, "누구세요?");
		assertEquals("하하, 같은 반 도현이야.", text(v, R.id.tv_msg));
		assertEquals("내일 또 보자!", tap(v));
		assertEquals("지아아, 도현이랑 무슨 사이야?", tap(v));
		// The last tap ran past the end of chapter 1, so chapter 2 is loaded and its cid is stored
		// as read.
		assertEquals("2화 문자", text(v, R.id.tv_title));
		assertEquals("2", pref(R.string.pref_read_cid));
		// The book chapter is checked after pause, where the viewer saves progress.
		ctl.pause();
		assertEquals("2", pref(R.string.pref_book_chapter));
	}

	/** The nickname is put in as written, a dollar sign too. */
	@Test
	public void nicknameWithDollarSignIsShownAsWritten() {
		// A dollar sign is a group reference in regex replacement strings such as
		// String.replaceAll, so this checks that the nickname comes out literally.
		UPreferences.setString(app, str(R.string.pref_user_nickname), "지아$");
		ViewerActivity v = open(chapter("1"));
		assertEquals("지아$", text(v, R.id.tv_name));
		assertEquals("오늘부터 새 학교다. 지아$, 힘내자!", text(v, R.id.tv_msg));
	}

	/** The text-message event opens the SMS screen; Send returns RESULT_OK and the reply follows. */
	@Test
	public void textMessageEventSendsAndShowsReply() {
		ViewerActivity v = open(chapter("2"));
		tap(v);
		tapUntil(v, () -> shown(v, R.id.lay_choice));
		assertTrue(shown(v, R.id.lay_choice_vertical));
		// This choice shows vertically and leaves its third button hidden.
		assertFalse(shown(v, R.id.bt_choice_vertical_3));
		assertTrue(shown(v, R.id.lay_extra) && shown(v, R.id.iv_eff));
		// INVISIBLE keeps the left image's space in the layout, unlike GONE.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_extra_left).getVisibility());
		choose(v, "비밀이야");
		assertEquals("역시! 나중에 꼭 말해줘.", text(v, R.id.tv_msg));
		tap(v);
		// The SMS event starts with a dialog naming the sender; OK then starts SmsFragmentActivity
		// for a result.
		tapUntil(v, ViewerActivityTest::dialogUp);
		assertEquals(str(R.string.dialog_sms_receive, str(R.string.cter_name)), dialogText(R.id.udialog_tv_content_text));
		click(dialog().findViewById(R.id.udialog_bt_ok));

		Intent sms = shadowOf(v).getNextStartedActivityForResult().intent;
		SmsFragmentActivity screen = start(SmsFragmentActivity.class, sms);
		assertEquals("연이야, 내일 같이 등교할래?", text(screen, R.id.tv_reply));
		click(screen.findViewById(R.id.bt_send));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Robolectric doesn't deliver the SMS screen's result, so it is passed to the viewer here,
		// and the viewer then goes on with the story.
		shadowOf(v).receiveResult(sms, Activity.RESULT_OK, null);
		until(() -> typed(v));
		assertEquals("도현이에게서 온 문자다!", text(v, R.id.tv_msg));
		assertEquals("내일이 기다려진다.", tap(v));
	}

	/** The call event; accept plays the voice and gives option 0's reply, decline option 1's. */
	@Test
	public void callEventAcceptPlaysVoiceDeclineTakesOtherReply() {
		// Each pass opens a new viewer at chapter 3 and destroys it at the end, so accept and
		// decline don't share a viewer.
		for (boolean isAccept : new boolean[] { true, false }) {
			ViewerActivity v = open(chapter("3"));
			tap(v);
			tapUntil(v, () -> shadowOf(v).peekNextStartedActivityForResult() != null);
			Intent call = shadowOf(v).getNextStartedActivityForResult().intent;
			assertEquals(TelFragmentActivity.class.getName(), call.getComponent().getClassName());
			TelFragmentActivity tel = start(TelFragmentActivity.class, call);
			if (isAccept) {
				click(tel.findViewById(R.id.bt_accept));
				assertEquals(str(R.string.widgets_tel_calling), text(tel, R.id.tv_state));
				assertFalse(tel.isFinishing()); // the voice plays
				// until keeps the looper running so the voice's completion can close the call
				// screen.
				until(tel::isFinishing); // and the call ends when it completes
			} else {
				click(tel.findViewById(R.id.bt_decline));
			}
			assertTrue(tel.isFinishing());
			int nResult = shadowOf(tel).getResultCode();
			assertEquals(isAccept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, nResult);
			// The viewer picks its reply branch from this code: RESULT_OK takes option 0,
			// RESULT_CANCELED option 1.
			shadowOf(v).receiveResult(call, nResult, null);
			until(() -> typed(v));
			assertEquals(isAccept ? "목소리 들으니까 좋다." : "지금은 받을 수 없어...", text(v, R.id.tv_msg));
			assertEquals("마음이 두근거린다.", tap(v));
			ctl.pause().stop().destroy();
		}
	}

	/** Vibration starts on, as the option screen shows it; vibration, bgm and sound switched off there
	 * are stored on close and the viewer stops using them. */
	@Test
	public void optionsSavedOnCloseAndReadByViewer() throws Exception {
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		ViewerActivity v = open(chapter("2"));
		tap(v); // a page with a 300 ms vibration
		// ShadowVibrator keeps the length of the last vibration, here the 300 ms from this page.
		assertEquals(300, vibrator.getMilliseconds());
		click(v.findViewById(R.id.iv_option));
		// The option screen is started without a result. The viewer is paused as it would be
		// behind the option screen.
		Intent intent = shadowOf(v).getNextStartedActivity();
		ctl.pause();
		OptionActivity option = start(OptionActivity.class, intent);
		for (int id : new int[] { R.id.rb_vib_off, R.id.rb_bgm_off, R.id.rb_sound_off }) click(option.findViewById(id));
		clickText(option, "닫기");
		for (int id : new int[] { R.string.pref_option_vib, R.string.pref_option_bgm, R.string.pref_option_sound })
			assertFalse(UPreferences.getBoolean(app, str(id), true));
		// On resume the viewer reads the options again, so bgm off leaves its player paused.
		ctl.resume();
		assertEquals(UMediaPlayer.STATE_PAUSE, player(v, "mBgmPlayer"));
		ctl.pause().stop().destroy();

		// Clears the recorded vibration so the last check sees only what the new viewer does.
		ShadowVibrator.reset();
		ViewerActivity next = open(chapter("1"));
		assertEquals("안녕? 네가 전학 온 지아이구나.", tap(next));
		// With sound off this line's voice is not started, though the first test saw it playing.
		assertEquals(UMediaPlayer.STATE_STOP, player(next, "mSoundPlayer"));
		tap(next);
		tapUntil(next, () -> shown(next, R.id.lay_choice));
		choose(next, "누구세요?");
		tap(next);
		tap(next);
		// This is chapter 2's page 1, the same page that vibrated 300 ms above.
		assertEquals("아, 아무 사이도 아니야!", tap(next));
		assertEquals(0, vibrator.getMilliseconds());
	}

	/** Payment gate: a quarter choice redirects one load; unpaid 6 -> PaymentActivity (close shuts the viewer,
	 * a purchase opens it); the gacha chapter 1001 needs no payment, is not saved and ends with the gacha dialog. */
	@Test
	public void quarterPaymentGateAndGachaChapter() {
		ViewerActivity v = open(chapter("4"));
		tap(v);
		tapUntil(v, () -> shown(v, R.id.lay_choice));
		choose(v, "같이 가자!");
		// This choice stores quarter chapter 6 and character 1. The next load uses them once.
		assertEquals("6", pref(R.string.pref_quarter));
		assertEquals(1, UPreferences.getInt(app, str(R.string.pref_quarter_cter)));
		tap(v);
		tapUntil(v, () -> shadowOf(v).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		// Loading chapter 6 cleared the quarter redirect, and because 6 is unpaid the viewer asked
		// for PaymentActivity.
		assertEquals("", pref(R.string.pref_quarter));
		// Closing payment without a purchase shuts the viewer.
		shadowOf(v).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertTrue(v.isFinishing());

		// A known book chapter beforehand, so the later check can show that the gacha chapter
		// didn't overwrite it.
		UPreferences.setString(app, str(R.string.pref_book_chapter), "2");
		ViewerActivity gacha = open(chapter("1001"));
		assertEquals(null, shadowOf(gacha).peekNextStartedActivityForResult());
		assertEquals("스페셜 도현의 선물", text(gacha, R.id.tv_title));
		tap(gacha);
		tapUntil(gacha, ViewerActivityTest::dialogUp);
		assertEquals(str(R.string.dialog_gacha_episode), dialogText(R.id.udialog_tv_content_text));
		ctl.pause();
		assertEquals("2", pref(R.string.pref_book_chapter));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		assertTrue(gacha.isFinishing());

		// Built without open: the viewer stops at the payment request and types no line, so open's
		// wait would time out.
		ctl = Robolectric.buildActivity(ViewerActivity.class, chapter("6")).setup();
		ViewerActivity paid = ctl.get();
		pay = shadowOf(paid).getNextStartedActivityForResult().intent;
		PaymentActivity payment = start(PaymentActivity.class, pay);
		// Sets the purchase that the billing layer will report for the full product, so the buy
		// button succeeds.
		com.android.vending.billing.StoreStandIn.setPurchase(PaymentActivity.PRODUCT_FULL, "order-7087");
		clickText(payment, str(R.string.payment_buy));
		until(payment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		shadowOf(paid).receiveResult(pay, Activity.RESULT_OK, null);
		until(() -> typed(paid));
		assertEquals("6화 축제", text(paid, R.id.tv_title));
		assertEquals("지아야, 좋아해.", text(paid, R.id.tv_msg));
	}

	/** Unlocks: reaching bookmark chapter 3 marks it with a toast; the ending image of 5 unlocks with a toast
	 * once; the ending dialog's bookmark button answers RESULT_OK (title screen -> bookmarks). */
	@Test
	public void bookmarkAndEndingUnlocks() {
		ViewerActivity v = open(chapter("3"));
		// Just opening chapter 3 sets the flag, keyed by pref_book_mark plus the cid, and shows
		// the bookmark toast.
		assertTrue(UPreferences.getBoolean(app, str(R.string.pref_book_mark) + "3"));
		assertEquals(str(R.string.toast_book_mark_point), toast());
		ctl.pause().stop().destroy();

		// Clears earlier toasts so the next check sees only chapter 5's.
		ShadowToast.reset();
		v = open(chapter("5"));
		assertEquals(str(R.string.toast_book_mark_point), toast());
		String strEnd = "shared_end1.png";
		assertFalse(UPreferences.getBoolean(app, str(R.string.pref_event_img) + strEnd));
		tap(v);
		// The ending image is saved under its hashed name in the shared folder, and its unlock
		// flag is keyed by pref_event_img plus the file name.
		assertTrue(new File(UDefine.SHARED_PATH(app), Util.getHashCode(strEnd)).exists());
		assertTrue(UPreferences.getBoolean(app, str(R.string.pref_event_img) + strEnd));
		assertEquals(str(R.string.toast_event_photo), toast());
		ShadowToast.reset();
		tap(v);
		// The next page shows no toast.
		assertEquals(null, toast());
		tapUntil(v, ViewerActivityTest::dialogUp);
		assertEquals(str(R.string.dialog_endding_normal), dialogText(R.id.udialog_tv_content_text));
		// In the ending dialog the bookmark answer is the no button; the viewer finishes with
		// RESULT_OK.
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
	}

	/** Continue: progress saved on pause resumes at that page from the title screen's "continue";
	 * the auto button cycles 0 -> 1 -> off, and auto mode advances by itself. */
	@Test
	public void continueResumesSavedPageAndAutoPlayCycles() {
		ViewerActivity v = open(chapter("2"));
		tap(v);
		ctl.pause().stop().destroy();
		// One tap reached page 1 of chapter 2, and the destroy step saved it.
		assertEquals(1, UPreferences.getInt(app, str(R.string.pref_book_page)));

		clickText(logo, "시작");
		// With saved progress, start asks first; the no button is the continue answer here.
		click(dialog().findViewById(R.id.udialog_bt_no));
		v = open(shadowOf(logo).getNextStartedActivityForResult().intent);
		// Continue reopens chapter 2 at the saved page 1.
		assertEquals("아, 아무 사이도 아니야!", text(v, R.id.tv_msg));

		ctl.pause().stop().destroy();
		v = open(chapter("1"));
		String strFirst = text(v, R.id.tv_msg);
		// Each click moves pref_auto one step, starting from the -1 set in member.
		for (int nAuto : new int[] { 0, 1, -1 }) {
			click(v.findViewById(R.id.iv_auto));
			assertEquals(nAuto, UPreferences.getInt(app, str(R.string.pref_auto)));
		}
		// A fourth click sets 0 again, which turns auto on. The wait then makes no taps, so
		// reaching the choice prompt shows that pages advance on their own.
		click(v.findViewById(R.id.iv_auto));
		ViewerActivity auto = v;
		until(() -> typed(auto) && text(auto, R.id.tv_msg).equals("(뭐라고 대답하지?)"));
		assertFalse(strFirst.equals(text(v, R.id.tv_msg)));
	}
}
