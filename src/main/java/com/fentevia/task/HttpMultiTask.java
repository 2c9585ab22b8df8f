/*
 * Runs one multipart POST through a new HttpConnect off the main thread, then hands the URL and
 * response bytes to the listener on the main thread. Arguments reach execute by position: the URL,
 * then optionally a text field map, then optionally a byte-array map. nHttpType lets one listener
 * tell tasks apart.
 */
package com.fentevia.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fentevia.net.http.HttpConnect;
import com.fentevia.util.UDebug;

import java.util.HashMap;

public class HttpMultiTask extends AsyncTask<Object, Void, byte[]> {

	private final String TAG = HttpMultiTask.class.getSimpleName();
	
	Context mContext = null;
	private OnHttpTaskResultListener mOnHttpTaskResultListener;
	
	
	private String url;
	private HashMap<String, String> mValuePair;
	private HashMap<String, byte[]> mImageValuePair;
	private int nHttpType;
	

	public interface OnHttpTaskResultListener {
		void onHttpResult(int httpType, String url, byte[] result);
	}
	
	public HttpMultiTask(Context context, int nType){
		mContext			= context;
		nHttpType = nType;
	}
	
	public HttpMultiTask(Context context, OnHttpTaskResultListener onHttpTaskResultListener, int nType) {
		mContext			= context;
		nHttpType = nType;
		mOnHttpTaskResultListener = onHttpTaskResultListener;
	}
	
	public void setOnHttpTaskResultListener(
			OnHttpTaskResultListener onHttpTaskResultListener) {
		mOnHttpTaskResultListener = onHttpTaskResultListener;
	}
	

	@Override
	protected byte[] doInBackground(Object... params) {
		
		// With no arguments the task returns null, and onPostExecute then reports a null url and a
		// null result; otherwise HttpConnect always returns bytes, either the body or its JSON
		// failure body.
		if(params == null)
			return null;
		
		if(params.length == 0)
			return null;
		
		url = (String) params[0];
		
		if(params.length > 1) {
			// These casts are unchecked, so an argument of another type throws ClassCastException
			// on the background thread.
			mValuePair = (HashMap<String, String>) params[1];
		}
		
		//画像の有無.
		if(params.length == 3) {
			// Files are taken only when exactly three arguments are given; a fourth argument drops
			// them.
			mImageValuePair = (HashMap<String, byte[]>) params[2];
		} else {
			mImageValuePair = null;
		}
		
		return new HttpConnect(mContext).sendMultiMsg(url, mValuePair, mImageValuePair);
	}
	
	@Override
	protected void onPreExecute() {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onPreExecute");
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(byte[] result) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onPostExecute");
		if(mOnHttpTaskResultListener != null) {
			mOnHttpTaskResultListener.onHttpResult(nHttpType, url, result);
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onProgressUpdate");
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onCancelled");
		super.onCancelled();
	}

}
