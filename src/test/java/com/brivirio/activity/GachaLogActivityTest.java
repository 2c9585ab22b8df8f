/*
 * Checks the log screen that My info opens for gacha pulls or for points. Pulls are first made
 * through PaymentActivityTest helpers so the server holds log entries, then the screen is opened
 * through MyInfoActivity's click handlers so it gets the same intent as in the app. The list loads
 * 30 entries a page and asks for the next page when scrolled to the last one; failures show a
 * dialog whose OK closes the screen.
 */
package com.brivirio.activity;

import static com.brivirio.activity.PaymentActivityTest.app;
import static com.brivirio.activity.PaymentActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.AppTest;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;

/** Gacha log and point log, 30 a page, next page on scroll, error dialogs. */
public class GachaLogActivityTest extends AppTest {

	/** The log screen as My info opens it. */
	private static GachaLogActivity open(boolean isGachaLog) {
		MyInfoActivity my = start(MyInfoActivity.class);
		// Both handlers start the same screen and differ only in the log flag; nextStarted returns
		// that intent.
		if (isGachaLog) my.onGachaLogClicked(null);
		else my.onGachaPointLogClicked(null);
		return start(GachaLogActivity.class, nextStarted());
	}

	private static String line(RecyclerView rv, int nPos, int nId) {
		// Scrolling and idling the main looper lays out the holder at nPos; an off-screen position
		// would have none.
		rv.scrollToPosition(nPos);
		shadowOf(rv.getContext().getMainLooper()).idle();
		return ((TextView) rv.findViewHolderForAdapterPosition(nPos).itemView.findViewById(nId)).getText().toString();
	}

	@Test
	public void gachaLogThirtyAPageNextOnScroll() throws Exception {
		PaymentActivityTest.pull(PaymentActivityTest.join(), 32);
		RecyclerView rv = open(true).findViewById(R.id.rv_log);
		// Of 32 pulls, only the first page of 30 arrives at first.
		idleUntil(() -> rv.getAdapter().getItemCount() == 30);
		assertEquals("비 오는 날", line(rv, 0, R.id.tv_title));		// newest: pull 32
		assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_point).getVisibility());
		// Reaching position 29, the last of the page, asks for the next page, which brings the
		// count to 32.
		rv.scrollToPosition(29);
		settle(() -> rv.getAdapter().getItemCount() == 32);
		assertEquals("첫 번째 추억", line(rv, 31, R.id.tv_title));	// oldest: pull 1
	}

	@Test
	public void pointLogAndErrorDialogs() throws Exception {
		PaymentActivityTest.pull(PaymentActivityTest.join(), 1);
		GachaLogActivity log = open(false);
		RecyclerView rv = log.findViewById(R.id.rv_log);
		idleUntil(() -> rv.getAdapter().getItemCount() == 1);
		// The point column is shown only in the point log; in the gacha log each row's point view
		// is gone.
		assertEquals(View.VISIBLE, log.findViewById(R.id.tv_point).getVisibility());
		assertEquals("가챠 뽑기 적립", line(rv, 0, R.id.tv_title));
		// A pull earns 10 points, shown with a plus sign.
		assertEquals("+10", line(rv, 0, R.id.tv_point));

		// a member the server does not know (-1300), then no network (-1100)
		UPreferences.setString(app(), str(R.string.pref_deviceid_enc), "nobody");
		for (int nText : new int[] { R.string.dialog_data_load_error, R.string.dialog_disconnect }) {
			if (nText == R.string.dialog_disconnect)
				shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			log = open(true);
			idleUntil(() -> dialog() != null && dialog().isShowing());
			assertEquals(str(nText), dialogText(R.id.udialog_tv_content_text));
			click(dialog().findViewById(R.id.udialog_bt_ok));
			assertTrue(log.isFinishing());
		}
	}
}
