/*
 * Launcher that starts the authority screen for a result and then always closes itself. Only a
 * RESULT_OK answer opens the logo screen before closing; any other answer just ends the app.
 */
package com.brivirio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivirio.activity.AuthorityActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;

/**
 * 런처: 권한 안내(AuthorityActivity) 후 다음(RESULT_OK)이면 타이틀 화면, 그 외에는 앱 종료.
 */
public class MainActivity extends Activity
{
	private final String TAG = MainActivity.class.getSimpleName();
	private final int REQUEST_AUTHORITY = 100;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Only a fresh start launches the authority screen. After recreation the earlier request
		// is still pending, so launching again would stack a second copy.
		if(savedInstanceState == null)
			startActivityForResult(new Intent(this, AuthorityActivity.class), REQUEST_AUTHORITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_AUTHORITY)
		{
			if(resultCode == RESULT_OK)
				startActivity(new Intent(this, LogoActivity.class));
			finish();
		}
	}
}
