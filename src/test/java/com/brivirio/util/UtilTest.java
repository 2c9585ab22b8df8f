/*
 * Checks the decryption and download-list helpers against server answers and saved files.
 * decryptsWithStoredKey sends the init request and stores change_enc, enc_key and enc_iv in
 * preferences as the title screen does, because decryption reads them there. It then decrypts a
 * secret-member answer and a card image saved under the hash of its URL. downloadLists checks
 * which card and chapter files are queued and how each queued item is named and placed.
 */
package com.brivirio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.brivirio.AppTest;
import com.brivirio.data.CardData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.data.DownLoadData;
import com.fentevia.net.http.HttpConnect;
import com.fentevia.net.http.UURLConnection;
import com.fentevia.util.UFile;
import com.fentevia.util.UPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

/** Decryption with the stored enc_key/enc_iv, and the download lists. */
public class UtilTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Stored as the title screen stores the init answer: encrypted answers and card images decrypt; plain or missing files give null. */
	@Test
	public void decryptsWithStoredKey() throws Exception {
		JSONObject init = new JSONObject(new String(new HttpConnect(app).sendMultiMsg(str(R.string.url_secret_member), new HttpProtocol().setInit(app))));
		String strEnc = init.getString("change_enc");
		UPreferences.setString(app, str(R.string.pref_deviceid_enc), strEnc);
		UPreferences.setString(app, str(R.string.pref_enc_key), init.getString("enc_key"));
		UPreferences.setString(app, str(R.string.pref_enc_iv), init.getString("enc_iv"));

		byte[] answer = new HttpConnect(app).sendMultiMsg(str(R.string.url_secret_member), new HttpProtocol().setSecretMember(app));
		// The answer is Base64 text; decoded and decrypted, it carries the same change_enc the
		// init answer gave.
		assertEquals(strEnc, new JSONObject(new String(Util.getByteDecrypt(Base64.decode(answer, Base64.DEFAULT)))).getString("change_enc"));

		// The card URL reuses the shared URL with gacha/card1.png in place of the shared folder
		// and change_enc as m, and is saved under its hash.
		String strUrl = str(R.string.url_shared).replace("shared/", "gacha/card1.png?m=" + strEnc), strDir = UDefine.GACHA_PATH(app);
		UFile.saveFile(strDir, Util.getHashCode(strUrl), new UURLConnection().sendMsg(strUrl));
		byte[] card = Files.readAllBytes(Paths.get("stubs/server/content/gacha/card1.png"));
		// The saved download decrypts to the same bytes as the card file on the server side.
		assertArrayEquals(card, Util.getDecryptionImageData(app, strDir, Util.getHashCode(strUrl)));
		UFile.saveFile(strDir, "plain", card);
		// Bytes that were never encrypted give null, and so does a file that doesn't exist.
		assertNull(Util.getDecryptionImageData(app, strDir, "plain"));
		assertNull(Util.getDecryptionImageData(app, strDir, "missing"));
	}

	/** Card files not yet saved (empty sound skipped), one item per URL, and chapter files: res/shared, kept, or renamed to the hash. */
	@Test
	public void downloadLists() throws Exception {
		String strDir = UDefine.GACHA_PATH(app);
		CardData a = new CardData(), b = new CardData();
		a.strImage = "http://h/a.png";
		a.strSound = "";
		b.strImage = "http://h/b.png";
		b.strSound = "http://h/b.wav";
		// b's image is already saved under its hash, so only b's sound may be queued for b.
		UFile.saveFile(strDir, Util.getHashCode(b.strImage), new byte[1]);
		// a's empty sound is not queued and the null entry is skipped, leaving a's image and b's
		// sound.
		Hashtable<String, String> hash = Util.getDownloadList(Arrays.asList(a, null, b), strDir);
		assertEquals(new HashSet<>(Arrays.asList(a.strImage, b.strSound)), hash.keySet());
		ArrayList<DownLoadData> list = Util.getDownList(hash, hash.keys(), strDir);
		assertEquals(2, list.size());
		// Each item's save name equals its URL, and it is saved in the folder that was passed in.
		assertEquals(list.get(0).strUrl, list.get(0).strSaveFileName);
		assertEquals(strDir, list.get(0).strSavePath);

		hash.clear();
		UFile.saveFile(UDefine.RES_PATH(app), Util.getHashCode("bg02.png"), new byte[1]);
		UFile.saveFile(UDefine.RES_PATH(app), "cter01.png", new byte[1]);
		// bg01 goes under D/ and the shared_ name under S/. The empty name and bgm are not queued.
		// bg02 already exists under its hash. cter01, saved under its plain name, is renamed to
		// its hash and not queued.
		for (String strFile : new String[] { "bg01.png", "shared_end1.png", "", "bgm", "bg02.png", "cter01.png" })
			Util.setDownList(app, hash, "D/", "S/", strFile);
		assertEquals(new HashSet<>(Arrays.asList("D/bg01.png", "S/shared_end1.png")), hash.keySet());
		assertTrue(new File(UDefine.RES_PATH(app), Util.getHashCode("cter01.png")).exists());
		assertFalse(new File(UDefine.RES_PATH(app), "cter01.png").exists());
	}
}
