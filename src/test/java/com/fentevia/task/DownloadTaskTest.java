/*
 * Runs DownloadTask against files served for the content URLs and against a local HttpServer, and
 * checks through a listener that records callbacks where files are saved, which are skipped, which
 * errors are reported and what a cancel leaves behind. Each run() builds a fresh task and
 * listener, starts the task and returns without waiting. The tests then poll the listener's flags
 * with idleUntil.
 */
package com.fentevia.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivirio.AppTest;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.data.DownLoadData;
import com.fentevia.util.UFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** DownloadTask saves each file under its hashed name; skips existing files; errors and cancel. */
public class DownloadTaskTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final String strDir = app.getExternalFilesDir(null) + "/dl/";

	/**
	 * nError starts at -1, so that value means onDownloadError never came. isDone is set by an
	 * error and by completion alike, so a wait on it ends either way.
	 */
	static class Result implements DownloadTask.OnDownloadTaskListener {
		volatile int nError = -1, nSize, nMode;
		volatile boolean isDone, isCancel;
		public void onDownloadCount(int count, int totalCount) {}
		public void onDownloadSize(int size, int totalSize) { nSize = size; }
		public void onDownloadError(int error, int mode) { nError = error; nMode = mode; isDone = true; }
		public void onDownloadCancel(int mode) { isCancel = true; }
		public void onDownloadcompleted() { isDone = true; }
	}

	private DownloadTask mTask;

	/**
	 * Uses each url as both source and save name, and passes mode 7, which the error assert later
	 * expects back from onDownloadError.
	 */
	private Result run(boolean isException, String... urls) throws InterruptedException {
		List<DownLoadData> list = new ArrayList<>();
		for (String strUrl : urls) {
			DownLoadData data = new DownLoadData();
			data.strUrl = data.strSaveFileName = strUrl;
			data.strSavePath = strDir;
			list.add(data);
		}
		Result result = new Result();
		mTask = new DownloadTask(app, 7, list, isException);
		mTask.setOnDownloadTaskListener(result);
		mTask.execute();
		return result;
	}

	/**
	 * The task is expected to store each file under the hash of its url, not under
	 * strSaveFileName.
	 */
	private File saved(String strUrl) {
		return new File(strDir, Util.getHashCode(strUrl));
	}

	@Test
	public void downloadsUnderHashedNames() throws Exception {
		String strBg = str(R.string.url_down, "7087") + "bg01.png", strEnd = str(R.string.url_shared) + "shared_end1.png";
		Result result = run(true, strBg, strEnd);
		idleUntil(() -> result.isDone);
		assertEquals(-1, result.nError);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/down/7087/bg01.png")), UFile.readFile(saved(strBg)));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/shared/shared_end1.png")), UFile.readFile(saved(strEnd)));
	}

	/** Existing file kept; 404 skipped, or error 3 when isException; cancel deletes the partial file. */
	@Test
	public void skipErrorsAndCancel() throws Exception {
		// Port 0 takes any free port. /404 answers 404, and /drip streams 100 blocks of 1000 bytes
		// 50 ms apart so a cancel can land mid-transfer. Any other path sends a single block.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			ex.sendResponseHeaders(path.equals("/404") ? 404 : 200, 0);
			OutputStream out = ex.getResponseBody();
			try {
				for (int i = 0; i < (path.equals("/drip") ? 100 : 1); i++) {
					out.write(new byte[1000]);
					out.flush();
					Thread.sleep(50);
				}
			} catch (Exception e) {
			}
			ex.close();
		});
		server.start();
		String strBase = "http://127.0.0.1:" + server.getAddress().getPort();
		String strOld = str(R.string.url_down, "7087") + "bg01.png", strOk = strBase + "/ok";
		try {
			// Saving "old" under the hashed name beforehand checks that an existing file is kept
			// and not downloaded again.
			UFile.saveFile(strDir, Util.getHashCode(strOld), "old".getBytes());
			Result result = run(false, strOld, strBase + "/404", strOk);
			idleUntil(() -> result.isDone);
			assertEquals(-1, result.nError);
			assertEquals("old", new String(UFile.readFile(saved(strOld))));
			assertFalse(saved(strBase + "/404").exists());
			assertEquals(1000, saved(strOk).length());

			Result error = run(true, strBase + "/404");
			idleUntil(() -> error.isDone);
			assertEquals(3, error.nError);
			assertEquals(7, error.nMode);

			Result cancel = run(true, strBase + "/drip");
			// Cancelling only after some bytes have arrived means a partial file exists, and the
			// cancel must then delete it.
			idleUntil(() -> cancel.nSize > 0);
			mTask.cancel(true);
			idleUntil(() -> cancel.isCancel && !saved(strBase + "/drip").exists());
			assertFalse(cancel.isDone);
		} finally {
			server.stop(0);
		}
	}
}
