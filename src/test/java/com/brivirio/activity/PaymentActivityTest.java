/*
 * Tests PaymentActivity for the gacha pull and the full version, with StoreStandIn setting which
 * product and order id the store reports as bought and the server checking the purchase. Static
 * helpers here are used by other tests: app, pref, flag and text read state, settle waits while
 * letting delayed posts run, join starts the title screen as an agreed member and empties the
 * queue of started activities, and pull buys n gacha pulls through the title screen's gacha
 * button.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.brivirio.AppTest;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Full version and gacha pull, paid through the store stand-in and the server. */
public class PaymentActivityTest extends AppTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(int id) {
		return UPreferences.getString(app(), str(id));
	}

	static boolean flag(int id) {
		return UPreferences.getBoolean(app(), str(id), false);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Like idleUntil, and lets delayed posts run too. */
	static void settle(BooleanSupplier cond) throws InterruptedException {
		idleUntil(() -> {
			// Each poll moves the main looper clock on by 50 ms, so delayed posts come due;
			// idleUntil alone runs only what is due now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.getAsBoolean();
		});
	}

	/** The title screen's start: init (member, keys) and cid list, as an agreed member. */
	static LogoActivity join() throws InterruptedException {
		UPreferences.setBoolean(app(), str(R.string.pref_agreement), true);
		LogoActivity logo = start(LogoActivity.class);
		idleUntil(() -> !pref(R.string.pref_enc_key).isEmpty() && !pref(R.string.pref_bookmark_cid).isEmpty());
		while (nextStarted() != null) ;
		return logo;
	}

	/** n paid gacha pulls from the title screen's gacha button. */
	static void pull(LogoActivity logo, int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			logo.onGachaClicked(null);
			PaymentActivity pay = start(PaymentActivity.class, nextStarted());
			// Each pull uses its own order id, g0 to g(n-1).
			StoreStandIn.setPurchase(PaymentActivity.PRODUCT_GACHA, "g" + i);
			click(pay.findViewById(R.id.bt_buy));
			// The next pull starts only after this payment screen has closed.
			idleUntil(pay::isFinishing);
		}
	}

	@Test
	public void paidGachaPullEarnsPoints() throws Exception {
		LogoActivity logo = join();
		logo.onGachaClicked(null);
		PaymentActivity pay = start(PaymentActivity.class, nextStarted());
		// Gacha points start at 0 for a new member.
		assertEquals(str(R.string.payment_gacha_point, 0), text(pay, R.id.tv_gacha_point));
		StoreStandIn.setPurchase(PaymentActivity.PRODUCT_GACHA, "g1");
		click(pay.findViewById(R.id.bt_buy));
		idleUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// One paid pull adds 10 to the static USER_GACHA_POINT.
		assertEquals(10, UDefine.USER_GACHA_POINT);
	}

	@Test
	public void fullVersionUnpaidRefusedPaidKeptClose() throws Exception {
		LogoActivity logo = join();
		logo.onPaymentClicked(null);
		PaymentActivity pay = start(PaymentActivity.class, nextStarted());
		assertEquals(View.GONE, pay.findViewById(R.id.tv_gacha_point).getVisibility());
		// unpaid, then a gacha purchase: not this product
		StoreStandIn.setPurchase(PaymentActivity.PRODUCT_GACHA, "g1");
		click(pay.findViewById(R.id.bt_buy));
		// A gacha purchase does not count on the full-version screen, so the unpaid toast is
		// shown.
		assertEquals(str(R.string.toast_payment_unpaid), toast());
		// Clears the purchase before the next case.
		StoreStandIn.setPurchase(null, null);
		// the server refuses a purchase without an order id
		StoreStandIn.setPurchase(PaymentActivity.PRODUCT_FULL, "");
		click(pay.findViewById(R.id.bt_buy));
		idleUntil(() -> str(R.string.toast_payment_fail).equals(toast()));
		// Refused: the screen stays open and the flag is not set.
		assertFalse(pay.isFinishing());
		assertFalse(flag(R.string.pref_full_version_payment));

		StoreStandIn.setPurchase(PaymentActivity.PRODUCT_FULL, "f1");
		click(pay.findViewById(R.id.bt_buy));
		idleUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// the server keeps it: the next start's init answer says paid
		UPreferences.setBoolean(app(), str(R.string.pref_full_version_payment), false);
		start(LogoActivity.class);
		idleUntil(() -> flag(R.string.pref_full_version_payment));

		// Started without an intent; close finishes it with RESULT_CANCELED.
		pay = start(PaymentActivity.class);
		click(pay.findViewById(R.id.bt_close));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals(true, pay.isFinishing());
	}
}
