/*
 * Sends a multipart/form-data POST and returns the response body, or a small JSON failure body, as
 * bytes. The sendMultiMsg overloads all lead to getMultiData, which opens the connection and
 * stores its output stream in the shared request field. addFormField and addFilePart write their
 * parts into that stream, then getMultiData writes the closing boundary and reads the answer,
 * updating loadSize and totalSize for getProgress. Because request and the counters are instance
 * fields, one instance serves one call at a time.
 */
package com.fentevia.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.fentevia.util.UUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnect {

	private final String TAG = HttpConnect.class.getSimpleName();
	
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds.
	 */
	private final int TIME_OUT = 20000; 
	
	private long loadSize;
	private long totalSize;
	
	private final String crlf = "\r\n";
    private final String twoHyphens = "--";
    /**
     * The constructor replaces this, so each instance delimits parts with "***" plus its creation
     * time in milliseconds.
     */
    private String boundary = "*#*#*#*#*#*#*#*#*#*#*#*#*#*";
	private DataOutputStream request;
	private Context mContext;
	
	public HttpConnect(Context context) {
		mContext = context;
		boundary = "***" + System.currentTimeMillis() + "***";
	}
	
	public void initProgress(){
		loadSize = 0;
		totalSize = 0;
	}
	
	public interface onDownLoadListener {
		void onStart(long loadSize, long totalSize);
		void onProgress(long size, long totalSize);
		void onEnd(long size, long totalSize);
	}
	
	
	
	public float getProgress() {
		// totalSize comes from getContentLength, which is -1 when the server sends no length, so
		// the result is then negative; with totalSize 0 the float division gives NaN or infinity
		// rather than throwing.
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
	
	public byte[] sendMultiMsg(String strUrl) {
		return sendMultiMsg(strUrl,null,null);
	}
	
	public byte[] sendMultiMsg(String strUrl,HashMap<String, String> mValuePair) {
		return sendMultiMsg(strUrl,mValuePair,null);
	}
	
	public byte[] sendMultiMsg(String strUrl,HashMap<String, String> mValuePair,HashMap<String, byte[]> mImageValuePair) {
		return getMultiData(strUrl, mValuePair, mImageValuePair);
	}
	
	/**
	 * Builds the body returned on failure; for example, ERROR_TIMEOUT gives
	 * {"rcode":"-1200","rmsg":"Network Check"}, encoded in the platform default charset.
	 */
	private byte[] errorByteArray(String strErrorCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("rcode", strErrorCode);
			json.put("rmsg", "Network Check");
		} catch (JSONException e) {
		}
		return json.toString().getBytes();
	}
	
	/**
	 * No network gives ERROR_DISCONNECT, HTTP 200 gives the raw body, 408 or 504 gives
	 * ERROR_TIMEOUT and any other status gives ERROR_RESPONSE_NULL. Any exception, including a
	 * null map value, gives ERROR_RESULT, so the result is never null. The counters are not reset
	 * here, so a caller wanting fresh progress calls initProgress first.
	 */
	private byte[] getMultiData(String httpUrl,HashMap<String, String> mValuePair,HashMap<String, byte[]> mImageValuePair) {
		byte[] resultArray = null;

		if (UUtil.isNetConnected(mContext)) {
			URL url;
			HttpURLConnection conn = null;
			InputStream is;
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos;

			try {
				url = new URL(httpUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Cache-Control", "no-cache");
				// The same boundary must open every part and, with two trailing hyphens, close the
				// body, or the server cannot split the parts.
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				request = new DataOutputStream(conn.getOutputStream());

				if (mValuePair != null) {
					addFormField(mValuePair);
				}

				if (mImageValuePair != null) {
					addFilePart(mImageValuePair);
				}
				
				// Writes the closing delimiter, --boundary-- then CRLF; closing request finishes
				// the upload before getResponseCode reads the status.
				request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
				request.flush();
				request.close();

				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					bis = new BufferedInputStream(is);
					baos = new ByteArrayOutputStream();

					// progress
					totalSize = conn.getContentLength();

					// Reads one byte at a time, so loadSize follows the bytes received after each
					// read.
					int ch = bis.read();

					while (ch != -1) {
						baos.write((byte) ch);
						ch = bis.read();
						loadSize = baos.size();
					}

					resultArray = baos.toByteArray();
					baos.flush();
					baos.close();
					bis.close();
					conn.disconnect();

				} else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
					resultArray = errorByteArray(HttpDefProtocol.ERROR_TIMEOUT);
				} else {
					resultArray = errorByteArray(HttpDefProtocol.ERROR_RESPONSE_NULL);
				}
			} catch (Exception e) {
				resultArray = errorByteArray(HttpDefProtocol.ERROR_RESULT);
			} finally {
				// Also releases the socket and streams of an error answer or a failed read
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			resultArray = errorByteArray(HttpDefProtocol.ERROR_DISCONNECT);
		}
		return resultArray;
	}
	
	/**
	 * 文字列を追加.
	 * @param mValuePair
	 * @throws IOException
	 */
	private void addFormField(HashMap<String, String> mValuePair) throws IOException {
		// Each entry becomes one part: --boundary, a Content-Disposition line naming the key, a
		// text/plain UTF-8 header, a blank line, the value bytes and CRLF. Keys go through
		// writeBytes, which keeps only the low byte of each char, while values are encoded as
		// UTF-8. A null value throws at getBytes.
		Iterator<Entry<String, String>> it = mValuePair.entrySet().iterator();
		Map.Entry<String, String> entry;
		String name = null;
		String value = null;

		while (it.hasNext()) {
			entry = it.next();
			name = entry.getKey();
			value = entry.getValue();

			byte[] data = value.getBytes("UTF-8");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + crlf);
			request.writeBytes("Content-Type: text/plain; charset=UTF-8" + crlf);
			request.writeBytes(crlf);
			// An empty string still yields a part, with an empty body.
			if(!TextUtils.isEmpty(value)) {
				request.write(data);
			}

			request.writeBytes(crlf);
		}
	}
	
	/**
	 * 画像を追加.
	 * @param mImageValuePair
	 * @throws IOException
	 */
	private void addFilePart(HashMap<String, byte[]> mImageValuePair) throws IOException {
		Iterator<Entry<String, byte[]>> it = mImageValuePair.entrySet().iterator();
		Map.Entry<String, byte[]> entry;
		String name 		= null;
		String filename 	= null;
		byte[] imageData 	= null;
		
		while(it.hasNext()){
			entry 		= it.next();
			name 		= entry.getKey();
			// The file name is the key plus "_bmp", so key photo gives photo_bmp; no Content-Type
			// line is written for these parts.
			filename 	= name + "_bmp";
			
			imageData = entry.getValue();

			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";"
								+ "filename=\"" + filename + "\"" + crlf);
			request.writeBytes(crlf);
			request.write(imageData);
			request.writeBytes(crlf);
		}
	}
	
}
