/*
 * Tests the customer support screen: typing the inquiry, attaching a photo from the camera or the
 * gallery, and sending it to the server. The type helper writes into the fields, and send clicks
 * the send button, waits for the done dialog, confirms it and checks the screen closed with
 * RESULT_OK. Camera, crop and gallery requests are taken from the started intents and answered
 * with receiveResult, the camera's photo being written by hand to cs_thumb.jpg under the SD path
 * before its result is delivered.
 */
package com.brivirio.activity;

import static com.brivirio.activity.LogoActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.brivirio.AppTest;
import com.brivirio.http.HttpProtocol;
import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Customer support, reached from the web screen's cs link. */
public class CsActivityTest extends AppTest {

	/**
	 * Sets the text straight on the EditText, with no key events.
	 */
	static void type(Activity cs, int id, String text) {
		((EditText) cs.findViewById(id)).setText(text);
	}

	/** Sends the inquiry and closes the done dialog. */
	static void send(CsActivity cs) throws InterruptedException {
		clickText(cs, "보내기");
		// The done dialog is told apart by its content text, since the photo choice and error
		// dialogs use the same dialog views.
		idleUntil(() -> dialog() != null && dialog().isShowing()
				&& str(R.string.dialog_cs_ok).equals(dialogText(R.id.udialog_tv_content_text)));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		// Closing with RESULT_OK is checked on every successful send.
		assertTrue(cs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cs).getResultCode());
	}

	@Test
	public void csLinkSendsInquiryWithCameraPhoto() throws Exception {
		WebFragmentActivity web = WebFragmentActivityTest.web(WebFragmentActivityTest.HOME);
		WebFragmentActivityTest.client(web).shouldOverrideUrlLoading(WebFragmentActivityTest.view(web), "cs://write");
		CsActivity cs = start(CsActivity.class, started(CsActivity.class.getName()));
		type(cs, R.id.et_text, "카드가 열리지 않아요");
		type(cs, R.id.et_email, "me@example.com");
		// The photo control is found by its view tag; in the dialog, yes leads to the camera and
		// no to the gallery, as these tests use them.
		click(cs.getWindow().getDecorView().findViewWithTag("IMAGE"));
		click(dialog().findViewById(R.id.udialog_bt_yes));
		Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// the camera app saves its photo where the app asked
		try (FileOutputStream out = new FileOutputStream(UDefine.SD_PATH(cs) + "cs_thumb.jpg")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(cs).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result the app asks for a crop; its OK result completes the photo.
		shadowOf(cs).receiveResult(started("com.android.camera.action.CROP"), Activity.RESULT_OK, null);
		send(cs);
	}

	@Test
	public void textAndEmailRequiredPhotoOptional() throws Exception {
		CsActivity cs = start(CsActivity.class);
		// Validation runs text first, then email; each missing field gives its own toast and
		// nothing is sent.
		clickText(cs, "보내기");
		assertEquals("문의내용을 입력해주세요.", toast());
		type(cs, R.id.et_text, "문의합니다");
		clickText(cs, "보내기");
		assertEquals("연락 가능한 이메일 입력해주세요.", toast());
		type(cs, R.id.et_email, "me@example.com");
		// the gallery is asked for a picture, then cancelled: the inquiry goes without one
		click(cs.getWindow().getDecorView().findViewWithTag("IMAGE"));
		click(dialog().findViewById(R.id.udialog_bt_no));
		Intent pick = started(Intent.ACTION_PICK);
		assertEquals("image/*", pick.getType());
		// A cancelled pick leaves the inquiry without a photo.
		shadowOf(cs).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// a server that does not take the inquiry: its own message, not the photo dialog's buttons
		cs.onHttpResult(HttpProtocol.API_CS, str(R.string.url_cs_write), "{\"rcode\":\"0\",\"state\":\"fail\"}".getBytes());
		assertEquals(str(R.string.dialog_cs_error), dialogText(R.id.udialog_tv_content_text));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		send(cs);
	}

	@Test
	public void galleryPictureIsSavedForTheInquiry() throws Exception {
		CsActivity cs = start(CsActivity.class);
		type(cs, R.id.et_text, "문의합니다");
		type(cs, R.id.et_email, "me@example.com");
		click(cs.getWindow().getDecorView().findViewWithTag("IMAGE"));
		click(dialog().findViewById(R.id.udialog_bt_no));
		// the gallery answers with the chosen picture's address
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(cs.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(cs).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
		// The chosen picture is written to the same cs_thumb.jpg file the camera path uses.
		assertTrue(new File(UDefine.SD_PATH(cs) + "cs_thumb.jpg").exists());
		send(cs);
	}
}
