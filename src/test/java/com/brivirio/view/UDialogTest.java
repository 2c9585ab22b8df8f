/*
 * Checks UDialog on CsActivity. A tap on one button reaches the listener exactly once with that
 * button's constant. An image dialog shown twice with the same picture keeps the title set before
 * showDialog both times.
 */
package com.brivirio.view;

import static org.junit.Assert.assertEquals;

import com.brivirio.AppTest;
import com.brivirio.activity.CsActivity;
import com.brivirio.vfirstloveglo.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialog every screen asks with. */
public class UDialogTest extends AppTest {

	@Test
	public void buttonTapIsOneAnswer() {
		List<Integer> answers = new ArrayList<>();
		// The listener list must end up holding exactly one answer, so a second call for the same
		// tap would fail.
		UDialog dlg = new UDialog(start(CsActivity.class), true);
		dlg.setUDialogClickListener((d, which) -> answers.add(which));
		dlg.setText("사진을 고르세요");
		dlg.setButton("카메라", "갤러리");
		dlg.showDialog();
		// With two button texts, the second is the no button.
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertEquals(Arrays.asList(UDialog.BUTTON_NO), answers);
	}

	/** On a started screen a picture already loaded once arrives at once, before showDialog. */
	@Test
	public void imageDialogKeepsItsTitleWhenThePictureIsInMemory() throws Exception {
		CsActivity cs = start(CsActivity.class);
		// The second pass uses the picture loaded in the first, which is already in memory, so the
		// title set earlier must survive it.
		for (String strTitle : new String[] { "첫 공지", "다음 공지" }) {
			UDialog dlg = new UDialog(cs, true);
			dlg.setTitle(strTitle);
			dlg.setImage(str(R.string.url_shared) + "shared_banner.png");
			dlg.setButton("확인");
			dlg.showDialog();
			idleUntil(() -> dialog() != null && dialog().isShowing());
			assertEquals(strTitle, dialogText(R.id.udialog_tv_title));
			click(dialog().findViewById(R.id.udialog_bt_ok));
		}
	}
}
