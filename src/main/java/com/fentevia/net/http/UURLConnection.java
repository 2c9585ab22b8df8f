/*
 * Downloads a URL's whole body into a byte array and tracks bytes read against the reported
 * length, so getProgress can give a percentage. sendMsg resets the counters, takes the length from
 * one connection and reads the body from a second stream opened by URL.openStream. It logs any
 * failure and then returns null.
 */
package com.fentevia.net.http;

import com.fentevia.util.UDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UURLConnection {

	private final String TAG = UURLConnection.class.getSimpleName();
	
	private long loadSize;
	private long totalSize;
	
	public interface onDownLoadListener {
		void onStart(long loadSize, long totalSize);
		void onProgress(long size, long totalSize);
		void onEnd(long size, long totalSize);
	}
	
	public void initProgress(){
		loadSize = 0;
		totalSize = 0;
	}
	
	public float getProgress() {
		return loadSize * 100.0F / totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getLoadSize() {
		return loadSize;
	}

	private void initial() {
		loadSize = 0;
		totalSize = 0;
	}
	
	/**
	 * Any exception, including a malformed URL, is logged and yields null; the counters keep
	 * whatever values they had reached.
	 */
	public byte[] sendMsg(String url) {
		initial();
		
		byte[] result = null;
		BufferedInputStream bis = null;
		
		try{ 
			//http://~~ 형식 
			URL urlTxt = new URL(url);
			
			URLConnection conn = urlTxt.openConnection();
			conn.connect();
			//InputStream
			InputStream is = urlTxt.openStream();
			
			bis = new BufferedInputStream(is);
			
			// progress
			totalSize = conn.getContentLength();
			// Only the length is read on this connection; the body comes through openStream
			if(conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Byte-at-a-time reads let loadSize follow every byte; totalSize is -1 when the server
			// sends no length, which makes getProgress negative.
			int ch = bis.read();
			while (ch != -1) {
				baos.write((byte) ch);
				ch = bis.read();
				loadSize = baos.size();
			}

			result = baos.toByteArray();
			baos.flush();
			baos.close();
			bis.close();
		}catch (Exception e) {
			UDebug.debug(TAG, "error : "+e);
			if(bis != null) {
				try {
					bis.close();
				} catch (Exception e1) {
				}
			}
		}
		return result;
	}
	
}
