package com.brivirio.activity;

import static com.brivirio.activity.LogoActivityTest.app;
import static com.brivirio.activity.LogoActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivirio.AppTest;
import com.brivirio.vfirstloveglo.R;

import org.junit.Test;

/** A push or link start goes through the title screen to the web screen at its URL. */
public class RemoteStartActivityTest extends AppTest {

	@Test
	public void startUrlFromExtraOrQueryOpensWebScreen() {
		String strUrl = str(R.string.url_shared) + "shared_notice.html";
		// Pass 0 carries the URL in the extra. Pass 1 carries it in the link's query, passed
		// through Uri.encode so the slashes and colon of the inner URL don't break the outer link.
		for (int n = 0; n < 2; n++) {
			Intent intent = new Intent(app(), RemoteStartActivity.class);
			if (n == 0) intent.putExtra(str(R.string.extra_start_url), strUrl);
			else intent.setData(Uri.parse("brivirio://start?" + str(R.string.extra_start_url) + "=" + Uri.encode(strUrl)));
			// The remote screen only hands on and closes, so finishing here is the expected
			// outcome.
			assertTrue(start(RemoteStartActivity.class, intent).isFinishing());
			start(LogoActivity.class, started(LogoActivity.class.getName()));
			WebFragmentActivity web = start(WebFragmentActivity.class, started(WebFragmentActivity.class.getName()));
			assertEquals(strUrl, shadowOf((WebView) web.findViewById(R.id.wv_viewer)).getLastLoadedUrl());
		}
	}
}
