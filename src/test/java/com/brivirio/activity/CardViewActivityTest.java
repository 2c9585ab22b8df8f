/*
 * Drives the card view screen under Robolectric: a card intent is built through CardActivityTest
 * helpers, the activity is started with it, and the test checks the decrypted image bytes against
 * the served PNG, the voice data source handed to the media player, and the chapter links below
 * the card. A MediaInfoProvider installed before each test records every DataSource the shadow
 * media player asks about, so voice playback can be asserted or shown not to happen. The second
 * test deletes the card's image first, so the screen must download it, then checks the refused
 * link and the orientation toggle.
 */
package com.brivirio.activity;

import static com.brivirio.activity.PaymentActivityTest.app;
import static com.brivirio.activity.PaymentActivityTest.settle;
import static com.brivirio.activity.PaymentActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.AppTest;
import com.brivirio.data.CardData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Card view: decrypted image, voice, links -> viewer or "not enough" toast; orientation button. */
public class CardViewActivityTest extends AppTest {

	/**
	 * Filled by the provider set in recordVoice, in the order the player asks for media info;
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void recordVoice() {
		// Answers every data source with a MediaInfo of 1000 ms duration and no preparation delay,
		// after recording it, so the shadow player accepts whatever the screen tries to play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/**
	 * Links are bound after layout, so the holder at nPos can be null at first; settle keeps
	 * running the looper, delayed posts included, until it exists, then returns its item view.
	 */
	private static View link(CardViewActivity v, int nPos) throws InterruptedException {
		RecyclerView rv = v.findViewById(R.id.rv_link);
		settle(() -> rv.findViewHolderForAdapterPosition(nPos) != null);
		return rv.findViewHolderForAdapterPosition(nPos).itemView;
	}

	@Test
	public void ownedCardShowsImageVoiceAndOpensChapter() throws Exception {
		Intent i = CardActivityTest.open(CardActivityTest.cards(1), 0);
		CardData d = (CardData) i.getSerializableExtra(str(R.string.extra_gacha_info));
		CardViewActivity v = start(CardViewActivity.class, i);
		// The title is the card name followed by the owned count in brackets.
		assertEquals("첫 번째 추억 [보유:1]", text(v, R.id.tv_title));
		String strPath = UDefine.GACHA_PATH(app());
		// The image is stored encrypted in the gacha folder under the hash of its name; decrypting
		// it must give back the served PNG byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/gacha/card1.png")),
				Util.getDecryptionImageData(v, strPath, Util.getHashCode(d.strImage)));
		// The voice is played straight from the gacha folder by the hash of the sound name, so the
		// first recorded source must be that path.
		assertEquals(DataSource.toDataSource(strPath + Util.getHashCode(d.strSound)), played.get(0));
		// A link label names the chapter and the number of cards it needs; here the owned card is
		// enough, so the click starts the viewer.
		assertEquals("1001화 (필요 1장)", ((TextView) link(v, 0)).getText().toString());
		click(link(v, 0));
		Intent next = nextStarted();
		assertEquals("1001", next.getStringExtra(str(R.string.extra_chapterid)));
		start(ViewerActivity.class, next);
		// The viewer is started only to show that the chapter loads: the test waits until its JSON
		// file is saved under the base path.
		idleUntil(() -> new File(UDefine.BASE_PATH(app()), UDefine.FILE_JSON("1001")).exists());
	}

	@Test
	public void notEnoughCardsOwnDownloadAndOrientation() throws Exception {
		Intent i = CardActivityTest.open(CardActivityTest.cards(2), 1);
		CardData d = (CardData) i.getSerializableExtra(str(R.string.extra_gacha_info));
		// opened without its image on the device: the card view fetches it itself
		File image = new File(UDefine.GACHA_PATH(app()), Util.getHashCode(d.strImage));
		// assertTrue proves the file existed, so the later existence check can only pass through a
		// new download.
		assertTrue(image.delete());
		CardViewActivity v = start(CardViewActivity.class, i);
		// Both the download and its dialog must be done before the title and link are checked.
		settle(() -> image.exists() && !dialog().isShowing());
		assertEquals("비 오는 날 [보유:1]", text(v, R.id.tv_title));
		click(link(v, 0));
		assertEquals("가챠 갯수가 부족합니다.\n가챠뽑기로 획득하세요!!!", toast());
		// A refused link starts nothing, and no voice was recorded for this card.
		assertEquals(null, nextStarted());
		assertEquals(0, played.size());

		View help = v.findViewById(R.id.lay_help);
		// starts in landscape with help (the system applies the manifest's orientation; Robolectric
		// does not); the button turns it portrait (card only) and back
		v.setRequestedOrientation(v.getPackageManager().getActivityInfo(v.getComponentName(), 0).screenOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.getRequestedOrientation());
		assertEquals(View.VISIBLE, help.getVisibility());
		// Each click flips between sensor portrait and sensor landscape, hiding or showing the
		// help layout with it; two clicks return to the start.
		clickText(v, "회전");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, v.getRequestedOrientation());
		assertEquals(View.GONE, help.getVisibility());
		clickText(v, "회전");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.getRequestedOrientation());
		assertEquals(View.VISIBLE, help.getVisibility());
	}
}
