/*
 * Checks the card collection screen. cards() joins as a member, makes n paid gacha pulls from the
 * title screen and opens the list it starts, waiting until at least two rows are bound; item and
 * open read a row and click it. The tests check that every card file is saved under its hashed
 * name in the gacha folder and that owned and locked cards show correctly. They also check that
 * only an owned card opens the card view with its data, and that an unknown member gets an error
 * dialog that closes the screen.
 */
package com.brivirio.activity;

import static com.brivirio.activity.PaymentActivityTest.app;
import static com.brivirio.activity.PaymentActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.AppTest;
import com.brivirio.data.CardData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;

import java.io.File;

/** Card list from the server, card files downloaded, owned card -> card view. */
public class CardActivityTest extends AppTest {

	/** After n paid pulls, the title screen's card list, its files downloaded. */
	static CardActivity cards(int nPulls) throws InterruptedException {
		LogoActivity logo = PaymentActivityTest.join();
		PaymentActivityTest.pull(logo, nPulls);
		logo.onMyGachaClicked(null);
		CardActivity c = start(CardActivity.class, nextStarted());
		RecyclerView rv = c.findViewById(R.id.rv_card);
		// Rows appear only after the data and files arrive, so waiting for position 1 ensures the
		// first two are laid out.
		settle(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null);
		return c;
	}

	static View item(CardActivity c, int nPos) {
		return ((RecyclerView) c.findViewById(R.id.rv_card)).findViewHolderForAdapterPosition(nPos).itemView;
	}

	/** The card view intent of an owned card, as the list makes it. */
	static Intent open(CardActivity c, int nPos) {
		click(item(c, nPos));
		return nextStarted();
	}

	@Test
	public void listDownloadsFilesOwnedCardOpens() throws Exception {
		CardActivity c = cards(1);
		assertEquals(3, c.mList.size());
		for (CardData d : c.mList)
			for (String s : new String[] { d.strImage, d.strSound })
				assertTrue(s.isEmpty() || new File(UDefine.GACHA_PATH(app()), Util.getHashCode(s)).exists());
		assertEquals(View.GONE, item(c, 0).findViewById(R.id.tv_lock).getVisibility());
		assertEquals(str(R.string.widgets_card_count, 1), ((TextView) item(c, 0).findViewById(R.id.tv_count)).getText().toString());
		assertEquals(View.VISIBLE, item(c, 1).findViewById(R.id.tv_lock).getVisibility());
		// Clicking a locked card starts nothing.
		assertEquals(null, open(c, 1));
		Intent next = open(c, 0);
		assertEquals(CardViewActivity.class.getName(), next.getComponent().getClassName());
		CardData d = (CardData) next.getSerializableExtra(str(R.string.extra_gacha_info));
		assertEquals("첫 번째 추억", d.strTitle);
		// After a single pull, the opened card reports a use count of 1.
		assertEquals(1, d.nUse_Count);
	}

	@Test
	public void unknownMemberShowsDataErrorThatCloses() throws Exception {
		UPreferences.setString(app(), str(R.string.pref_deviceid_enc), "nobody");
		CardActivity c = start(CardActivity.class);
		idleUntil(() -> dialog() != null && dialog().isShowing());
		assertEquals(str(R.string.dialog_data_load_error), dialogText(R.id.udialog_tv_content_text));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		assertTrue(c.isFinishing());
	}
}
