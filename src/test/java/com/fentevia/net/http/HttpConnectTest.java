/*
 * Runs a JDK HttpServer on a free loopback port. Its one handler records the request body and
 * Content-Type and answers "answer" with the status named in the path, so url(404) makes the
 * server reply 404. own starts the server before each test and stop shuts it after. strBody and
 * strType are volatile because the server thread writes them and the test thread reads them. The
 * tests check the multipart body HttpMultiTask sends, the JSON error codes HttpConnect returns,
 * and UURLConnection's plain GET.
 */
package com.fentevia.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brivirio.AppTest;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.task.HttpMultiTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** The multipart POST, its error codes, and the plain GET. A loopback server answers /<status>. */
public class HttpConnectTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private volatile String strBody, strType;
	private byte[] arrResult;
	private int nResultType;

	@Before
	public void own() throws Exception {
		// Port 0 lets the system pick a free port; url reads the real one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			strBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			strType = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] out = "answer".getBytes();
			// The path without its leading slash is parsed as the reply status, so "/504" answers
			// 504.
			ex.sendResponseHeaders(Integer.parseInt(ex.getRequestURI().getPath().substring(1)), out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(int nStatus) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + nStatus;
	}

	@Test
	public void multiTaskPostsFieldsAndParts() throws Exception {
		HashMap<String, String> fields = new HashMap<>();
		fields.put("name", "서연");
		HashMap<String, byte[]> parts = new HashMap<>();
		parts.put("img", new byte[] { 'P', 'N', 'G' });
		// The task hands back the type passed as its last argument (8), the URL and the body.
		new HttpMultiTask(app, (nType, url, result) -> { nResultType = nType; arrResult = result; }, 8).execute(url(200), fields, parts);
		idleUntil(() -> arrResult != null);

		assertEquals(8, nResultType);
		assertEquals("answer", new String(arrResult));
		// Takes everything after "boundary=" (9 characters) and adds the leading dashes used
		// before each part.
		String strDelim = "--" + strType.substring(strType.indexOf("boundary=") + 9);
		assertTrue(strBody, strBody.startsWith(strDelim + "\r\nContent-Disposition: form-data; name=\"name\"\r\n"));
		assertTrue(strBody, strBody.contains("\r\n\r\n서연\r\n" + strDelim + "\r\n"));
		// The byte part is sent with filename img_bmp whatever its content, and its bytes follow
		// the blank line as is.
		assertTrue(strBody, strBody.contains("name=\"img\";filename=\"img_bmp\"\r\n\r\nPNG\r\n"));
		// The closing delimiter adds "--" after the boundary.
		assertTrue(strBody, strBody.endsWith(strDelim + "--\r\n"));
	}

	/** 404/500 -> -1300, 408/504 -> -1200, refused -> -1400, offline -> -1100; a task without params answers null. */
	@Test
	public void errorCodes() throws Exception {
		HttpConnect http = new HttpConnect(app);
		int[] arrStatus = { 404, 500, 408, 504 };
		String[] arrCode = { "-1300", "-1300", "-1200", "-1200" };
		for (int i = 0; i < arrStatus.length; i++)
			assertEquals(arrCode[i], new JSONObject(new String(http.sendMultiMsg(url(arrStatus[i]), new HashMap<>()))).getString("rcode"));
		String strClosed = url(200);
		// Once the server is stopped the connection is refused, which gives -1400.
		server.stop(0);
		assertEquals("-1400", new JSONObject(new String(http.sendMultiMsg(strClosed))).getString("rcode"));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without a network the exact JSON comes back, with no connection attempted.
		assertEquals("{\"rcode\":\"-1100\",\"rmsg\":\"Network Check\"}", new String(http.sendMultiMsg(strClosed)));

		// Starts non-null so that the wait can see the task's null answer arrive.
		arrResult = new byte[0];
		new HttpMultiTask(app, (nType, url, result) -> arrResult = result, 1).execute();
		idleUntil(() -> arrResult == null);
	}

	@Test
	public void urlConnectionGets() throws Exception {
		UURLConnection conn = new UURLConnection();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/shared/shared_end1.png")),
				conn.sendMsg(str(R.string.url_shared) + "shared_end1.png"));
		// A missing file gives null instead of an error body.
		assertNull(conn.sendMsg(str(R.string.url_shared) + "missing.png"));
	}
}
