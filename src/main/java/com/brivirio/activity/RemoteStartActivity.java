/*
 * Entry point for external launches such as a push notification or a link. It reads a push id and
 * a start URL from the intent extras, lets a data URI's query parameters replace them, starts
 * LogoActivity with the URL and closes itself without waiting for a result.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivirio.vfirstloveglo.R;

public class RemoteStartActivity extends Activity{
	private String strPushID;
	private String strLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle oBundle = getIntent().getExtras();
		if(oBundle!=null){
			strPushID=oBundle.getString(getString(R.string.extra_push_id));
			strLink=oBundle.getString(getString(R.string.extra_start_url));
		}
		Uri uri = getIntent().getData();
		if(uri!=null){
			// With a data URI present, its query values win over the extras; a parameter missing
			// from the URI sets the field to null.
			strPushID	= uri.getQueryParameter(getString(R.string.extra_push_id));
			strLink	= uri.getQueryParameter(getString(R.string.extra_start_url));
		}
		setContentView(R.layout.activity_main);

			// Only the link is forwarded, and it may be null when neither source supplied it.
			Intent intent = new Intent(this,LogoActivity.class);
			intent.putExtra(getString(R.string.extra_start_url),strLink);
			startActivity(intent);
		
		finish();
	}
}
