/*
 * Lets the user change the nickname kept in preferences. initDisplay fills the field from
 * pref_user_nickname and wires the keyboard Done action to onSendClicked, the same handler as the
 * send button. onSendClicked saves a changed name, shows a toast and finishes. finish reports
 * RESULT_OK or RESULT_CANCELED according to isRecommend and plays the popup-out animation.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.StrokeTextView;
import com.fentevia.util.UPreferences;

public class NickNameEditActivity extends Activity {
	private Button bt_edit;
	private EditText et_nickname;

	private final String TAG = NickNameEditActivity.class.getSimpleName();

	private Toast mToast = null;

	/**
	 * strNickName is the stored name at open; strEditNickName is the last text submitted, starting
	 * empty.
	 */
	private String strNickName = "";
	private String strEditNickName = "";

	private boolean isRecommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);
		initDisplay();
	}

	private void initDisplay() {
		strNickName = UPreferences.getString(this,getString(R.string.pref_user_nickname));
		StrokeTextView tv_title = (StrokeTextView) findViewById(R.id.tv_title);
		bt_edit = (Button) findViewById(R.id.btn_edit);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_title.setText(getString(R.string.nickname_edit));
		bt_edit.setText(getString(R.string.display_edit));

		et_nickname.setText(strNickName);
		// Puts the cursor after the prefilled name.
		et_nickname.setSelection(et_nickname.length());

		et_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSendClicked(null);
				}
				// Returning false leaves the action unconsumed, so the editor's default Done
				// handling still runs.
				return false;
			}
		});
	}

	@Override
	public void finish() {
		if (isRecommend) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		// Set before super.finish so the popup-out exit replaces the default close transition.
		overridePendingTransition(0, R.anim.ani_popup_out);
		super.finish();
	}

	public void onFinishClicked(View view) {
		finish();
	}

	public void onSendClicked(View view) {
		// Resubmitting the same text returns at once; an empty field on the first press matches
		// the initial empty strEditNickName and is ignored.
		if (strEditNickName.equals(et_nickname.getText().toString())) {
			return;
		} else {
			strEditNickName = et_nickname.getText().toString();
			// Example: stored "Mia", field "Mia": the first press records "Mia" and returns here
			// without saving, because nothing changed.
			if (strNickName.equals(strEditNickName)) {
				return;
			}
		}
		UPreferences.setString(this,getString(R.string.pref_user_nickname), strEditNickName);
		showToast(getString(R.string.toast_nickname_edit_success));
		finish();
	}

	private void showToast(String strToast) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Util.showCustomToast(this, strToast, Toast.LENGTH_SHORT);
		if (mToast != null) {
			mToast.show();
		}
	}
}
