/*
 * Checks the bookmark list and its failures. With no stored bookmarks the screen fetches them,
 * saves the chapter and ending-image lists and shows chapter 3 locked. Once that chapter's open
 * flag is set, tapping it asks for confirmation, and the No button starts the viewer at that
 * chapter, which then writes its JSON file. The second test checks that an unknown member and a
 * lost network each show an error dialog whose OK closes the screen.
 */
package com.brivirio.activity;

import static com.brivirio.activity.PaymentActivityTest.app;
import static com.brivirio.activity.PaymentActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.AppTest;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Bookmarks from preferences (fetched when none), locked toast, open -> viewer at that chapter. */
public class BookMarkActivityTest extends AppTest {

	@Test
	public void fetchedListLockedThenOpenLoadsChapter() throws Exception {
		ActivityController<BookMarkActivity> c = Robolectric.buildActivity(BookMarkActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_bookmark);
		// The fetch runs off the main thread, so the looper is driven until both entries arrive.
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("[\"3\",\"5\"]", pref(R.string.pref_bookmark_cid));
		assertEquals("[\"shared_end1.png\",\"shared_end2.png\"]", pref(R.string.pref_endding_image));
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("3화", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.tv_lock).getVisibility());
		lv.performItemClick(null, 0, 0);
		assertEquals(str(R.string.toast_bookmark_help), toast());
		// A locked chapter only shows a toast; no dialog opens.
		assertEquals(null, dialog());

		// the viewer reached chapter 3; back on this screen it is open
		UPreferences.setBoolean(app(), str(R.string.pref_book_mark) + "3", true);
		// Pause and resume make the list read the open flags from preferences again.
		c.pause().resume();
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_lock).getVisibility());
		lv.performItemClick(null, 0, 0);
		assertEquals(str(R.string.dialog_bookmark), dialogText(R.id.udialog_tv_content_text));
		// On this dialog the No button is the one that leads to the viewer.
		click(dialog().findViewById(R.id.udialog_bt_no));
		Intent next = nextStarted();
		assertEquals("3", next.getStringExtra(str(R.string.extra_chapterid)));
		start(ViewerActivity.class, next);
		// The viewer loads the chapter in the background, so the test waits for the chapter file
		// to appear.
		idleUntil(() -> new File(UDefine.BASE_PATH(app()), UDefine.FILE_JSON("3")).exists());
	}

	@Test
	public void fetchErrorsShowDialogThatCloses() throws Exception {
		// a member the server does not know (-1300), then no network (-1100)
		UPreferences.setString(app(), str(R.string.pref_deviceid_enc), "nobody");
		for (int nText : new int[] { R.string.dialog_data_load_error, R.string.dialog_disconnect }) {
			// The second pass also drops the active network, so the disconnect message shows; the
			// unknown member stays set from the first pass.
			if (nText == R.string.dialog_disconnect)
				shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			BookMarkActivity bm = start(BookMarkActivity.class);
			idleUntil(() -> dialog() != null && dialog().isShowing());
			assertEquals(str(nText), dialogText(R.id.udialog_tv_content_text));
			click(dialog().findViewById(R.id.udialog_bt_ok));
			assertTrue(bm.isFinishing());
		}
	}
}
