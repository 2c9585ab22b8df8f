/*
 * Checks that the nickname screen loads the stored name into its field, does nothing while the
 * text is unchanged, and for a new name stores it, shows the success toast and finishes.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brivirio.AppTest;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored nickname is shown; unchanged text does nothing; a new one is saved with a toast and the screen closes. */
public class NickNameEditActivityTest extends AppTest {

	@Test
	public void saveNewNicknameOnly() {
		UPreferences.setString(RuntimeEnvironment.getApplication(), str(R.string.pref_user_nickname), "서연");
		NickNameEditActivity edit = start(NickNameEditActivity.class);
		EditText et = edit.findViewById(R.id.et_nickname);
		assertEquals("서연", et.getText().toString());

		// Same text as stored: no toast and the screen stays open.
		clickText(edit, "변경");
		assertNull(toast());
		assertFalse(edit.isFinishing());

		et.setText("민지");
		clickText(edit, "변경");
		assertEquals(str(R.string.toast_nickname_edit_success), toast());
		assertEquals("민지", UPreferences.getString(RuntimeEnvironment.getApplication(), str(R.string.pref_user_nickname)));
		assertTrue(edit.isFinishing());
	}
}
