/*
 * Feeds JSON and plain-text answers to the app's HttpResultData and then the library's, and after
 * each call checks the code, message or raw data it reports.
 */
package com.fentevia.net.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Answer parsing of both HttpResultData classes (the app's reads rcode/rmsg, the library's result.code/message). */
public class HttpResultDataTest extends com.brivirio.AppTest {

	@Test
	public void bothPackagesParse() {
		com.brivirio.http.HttpResultData app = new com.brivirio.http.HttpResultData();
		app.setData("{\"rcode\":\"-1100\",\"rmsg\":\"Network Check\"}");
		assertEquals("-1100|Network Check", app.getCode() + "|" + app.getMsg());
		app.setData("{\"state\":\"success\"}");
		assertEquals("0|no data", app.getCode() + "|" + app.getMsg());
		// The -1300 set here is expected to outlive the non-JSON answer that follows, which is
		// kept only as raw data.
		app.setData("-1300", "x");
		app.setData("not json");
		assertEquals("-1300|not json", app.getCode() + "|" + app.getData());

		HttpResultData lib = new HttpResultData();
		assertEquals("error|client error", lib.getCode() + "|" + lib.getMsg());
		lib.setData("{\"result\":{\"code\":\"0000\",\"message\":\"ok\"}}");
		assertEquals("0000|ok", lib.getCode() + "|" + lib.getMsg());
		// An answer with only rcode, then plain text, are both expected to leave the earlier 0000
		// in place.
		lib.setData("{\"rcode\":\"0\"}");
		lib.setData("not json");
		assertEquals("0000|not json", lib.getCode() + "|" + lib.getData());
		lib.setData("{\"result\":{}}");
		assertEquals("error|client error", lib.getCode() + "|" + lib.getMsg());
	}
}
