/*
 * Tests WebFragmentActivity by calling its WebViewClient and WebChromeClient callbacks directly,
 * since the shadowed WebView fetches nothing. web starts the screen with a start URL and pushes
 * that URL into the shadow history, so back navigation has an entry; view and client fetch the
 * WebView and its client. Each test then checks the URLs loaded, the intents started, the dialogs
 * shown and whether the screen finishes.
 */
package com.brivirio.activity;

import static com.brivirio.activity.LogoActivityTest.app;
import static com.brivirio.activity.LogoActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirio.AppTest;
import com.brivirio.fragment.FragmentWebViewer;
import com.brivirio.vfirstloveglo.R;

import org.junit.Test;

/** The web screen. */
public class WebFragmentActivityTest extends AppTest {

	/**
	 * Loopback port 1 addresses; nothing needs to answer because the shadowed WebView loads no
	 * pages.
	 */
	static final String HOME = "http://127.0.0.1:1/home", NEXT = "http://127.0.0.1:1/next";

	/** The web screen with its first page in the WebView's history (ShadowWebView's loadUrl keeps none). */
	static WebFragmentActivity web(String strUrl) {
		WebFragmentActivity web = start(WebFragmentActivity.class,
				new Intent(app(), WebFragmentActivity.class).putExtra(str(R.string.extra_start_url), strUrl));
		shadowOf(view(web)).pushEntryToHistory(strUrl);
		return web;
	}

	static WebView view(WebFragmentActivity web) {
		return web.findViewById(R.id.wv_viewer);
	}

	static WebViewClient client(WebFragmentActivity web) {
		return shadowOf(view(web)).getWebViewClient();
	}

	@Test
	public void loadsUrlAndGoesBackThroughHistory() {
		WebFragmentActivity web = web(HOME);
		assertEquals(HOME, shadowOf(view(web)).getLastLoadedUrl());
		// true means the client handled the link by loading NEXT into the same WebView.
		assertTrue(client(web).shouldOverrideUrlLoading(view(web), NEXT));
		assertEquals(NEXT, shadowOf(view(web)).getLastLoadedUrl());
		// The shadow records no history for that load, so the page is pushed by hand.
		shadowOf(view(web)).pushEntryToHistory(NEXT);
		web.onBackPressed();
		// With two history entries the first back goes to HOME; the second, with nothing left,
		// closes the screen.
		assertFalse(web.isFinishing());
		assertEquals(HOME, view(web).getUrl());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void appLinksOpenTheirTargets() {
		WebFragmentActivity web = web(HOME);
		String[][] links = {
				{ "browser://http://a.example/page", "http://a.example/page" },
				{ "market://details?id=com.example.game", "market://details?id=com.example.game" },
				{ "intent://scan#Intent;scheme=zxing;package=com.example.scan;end", "market://details?id=com.example.scan" } };
		for (String[] link : links) {
			assertTrue(client(web).shouldOverrideUrlLoading(view(web), link[0]));
			assertEquals(link[1], started(Intent.ACTION_VIEW).getDataString());
		}
		// appfinish closes the screen and sets the fragment's isOK.
		client(web).shouldOverrideUrlLoading(view(web), "appfinish://ok");
		assertTrue(web.isFinishing());
		assertTrue(((FragmentWebViewer) web.getSupportFragmentManager().findFragmentById(R.id.lay_content)).isOK);
	}

	@Test
	public void scriptDialogsAnswerThePage() {
		WebFragmentActivity web = web(HOME);
		WebChromeClient chrome = shadowOf(view(web)).getWebChromeClient();
		// ok answers an alert and yes or no answer a confirm. ok and yes give true, and only no
		// cancels.
		for (int nButton : new int[] { R.id.udialog_bt_ok, R.id.udialog_bt_yes, R.id.udialog_bt_no }) {
			// The receiver ignores the answer, because the shadow JsResult records it.
			JsResult result = new JsResult(r -> { });
			if (nButton == R.id.udialog_bt_ok) chrome.onJsAlert(view(web), HOME, "저장했습니다", result);
			else chrome.onJsConfirm(view(web), HOME, "저장할까요?", result);
			assertEquals(nButton == R.id.udialog_bt_ok ? "저장했습니다" : "저장할까요?", dialogText(R.id.udialog_tv_content_text));
			click(dialog().findViewById(nButton));
			assertEquals(nButton != R.id.udialog_bt_no, result.getResult());
			assertEquals(nButton == R.id.udialog_bt_no, shadowOf(result).wasCancelled());
		}
	}

	@Test
	public void fileInputOpensChooserAndGetsThePicture() {
		WebFragmentActivity web = web(HOME);
		// A one-slot holder so the lambda can store the picked URIs.
		Uri[][] picked = new Uri[1][];
		assertTrue(shadowOf(view(web)).getWebChromeClient().onShowFileChooser(view(web), v -> picked[0] = v, null));
		Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The picture comes back as the data of the result intent and reaches the page's callback
		// as a one-element array.
		shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, picked[0]);
	}

	@Test
	public void loadErrorAndSslDialogs() {
		WebFragmentActivity web = web(HOME);
		client(web).shouldOverrideUrlLoading(view(web), NEXT);
		shadowOf(view(web)).pushEntryToHistory(NEXT);
		// a page that fails with a link nothing can open: home page / previous page
		shadowOf(app()).checkActivities(true);
		client(web).onReceivedError(view(web), -2, "", "nothing://page");
		assertEquals(str(R.string.dialog_webload_error), dialogText(R.id.udialog_tv_content_text));
		assertEquals(str(R.string.dialog_btn_back_page), dialogText(R.id.udialog_bt_no));
		// yes loads the home page; the button text shows that no goes back a page.
		click(dialog().findViewById(R.id.udialog_bt_yes));
		assertEquals(HOME, shadowOf(view(web)).getLastLoadedUrl());
		// a web address that fails is not loaded again: the same dialog
		client(web).onReceivedError(view(web), -2, "", NEXT);
		assertTrue(dialog().isShowing());
		assertEquals(HOME, shadowOf(view(web)).getLastLoadedUrl());
		click(dialog().findViewById(R.id.udialog_bt_yes));

		// a certificate that fails: neither button loads the page
		boolean[] isProceed = new boolean[2];
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() { isProceed[0] = true; }
			public void cancel() { isProceed[1] = true; }
		};
		client(web).onReceivedSslError(view(web), handler, null);
		// no cancels and stays on the screen; yes also cancels but closes the screen.
		click(dialog().findViewById(R.id.udialog_bt_no));
		assertTrue(!isProceed[0] && isProceed[1] && !web.isFinishing());
		isProceed[1] = false;
		client(web).onReceivedSslError(view(web), handler, null);
		click(dialog().findViewById(R.id.udialog_bt_yes));
		assertTrue(!isProceed[0] && isProceed[1] && web.isFinishing());

		// no network: the disconnect dialog closes the screen
		web = web(HOME);
		// No active network, so the error takes the disconnect path instead of the load-error
		// dialog.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		client(web).onReceivedError(view(web), -2, "", "nothing://page");
		assertEquals(str(R.string.dialog_disconnect), dialogText(R.id.udialog_tv_content_text));
		click(dialog().findViewById(R.id.udialog_bt_ok));
		assertTrue(web.isFinishing());
	}
}
