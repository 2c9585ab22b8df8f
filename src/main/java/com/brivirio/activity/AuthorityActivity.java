/*
 * A consent screen whose only logic is its result code: the next button sets isAuthority and
 * finishes; the exit button or back finishes without it; finish returns RESULT_OK or
 * RESULT_CANCELED to match.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;

public class AuthorityActivity extends Activity
{
	private final String TAG = AuthorityActivity.class.getSimpleName();
	private boolean isAuthority = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG,  "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
	}
	
	public void onExitClicked(View v)
	{
		finish();
	}
	

	public void onNextClicked(View v)
	{
		isAuthority = true;
		finish();
	}

	@Override
	public void finish()
	{
		if(isAuthority)
			setResult(Activity.RESULT_OK);
		else
			setResult(Activity.RESULT_CANCELED);
		super.finish();
	}
}
