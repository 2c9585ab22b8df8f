/*
 * Downloads a list of files on a background thread, saving each in its folder under a name from
 * Util.getHashCode and skipping files that already exist. doInBackground walks the list in order
 * and streams each file to disk. It reports through publishProgress, either as a count update
 * carrying the file number or as a byte update read from the shared downSize and totalSize fields.
 * onProgressUpdate and onPostExecute turn these into listener calls. Any failure deletes the
 * partial file, so a later run does not take it for a finished one, and cancellation is checked
 * before each file and after each buffer.
 */
package com.fentevia.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brivirio.util.Util;
import com.fentevia.data.DownLoadData;
import com.fentevia.util.UDebug;
import com.fentevia.util.UFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

	private final String TAG = DownloadTask.class.getSimpleName();
	
	private Context mContext;
	private OnDownloadTaskListener mOnDownloadTaskListener;
	private int nCount;
	private int nTotalCount;
	private int nMode;
	private List<DownLoadData> downList;
	private int totalSize;
	private int downSize;
	/**
	 * When true, an IOException ends the task with RESULT_ERROR_IO; when false, that file is
	 * skipped.
	 */
	private boolean isException;
	
	private final int RESULT_COMPLETE = 0;
	private final int RESULT_CANCEL = 1;
	private final int RESULT_ERROR_NETWORK = 2;
	private final int RESULT_ERROR_IO = 3;
	
	public DownloadTask(Context context, int mode, List<DownLoadData> downList ) {
		setInit(context, mode, downList, true);
	}
	
	public DownloadTask(Context context, int mode, List<DownLoadData> downList, boolean isException) {
		setInit(context, mode, downList, isException);
	}
	
	/**
	 * Resets every counter; the list is held by reference and is read later during doInBackground.
	 */
	public void setInit(Context _cont, int _nMode, List<DownLoadData> _download, boolean _isException){
		mContext = _cont;
		downList = _download;
		nMode = _nMode;
		nCount = 0;
		nTotalCount = 0;
		totalSize = 0;
		downSize = 0;
		isException = _isException;
	}

	public void setOnDownloadTaskListener(OnDownloadTaskListener onDownloadTaskListener) {
		mOnDownloadTaskListener = onDownloadTaskListener;
	}

	public interface OnDownloadTaskListener {
		void onDownloadCount(int count, int totalCount);
		void onDownloadSize(int size, int totalSize);
		void onDownloadError(int error, int nMode);
		void onDownloadCancel(int nMode);
		void onDownloadcompleted();
	}
	
	/**
	 * Called from doInBackground, so onDownloadCancel runs on the background thread, unlike the
	 * other listener calls. After a cancel, AsyncTask calls onCancelled instead of onPostExecute,
	 * so the RESULT_CANCEL that is returned never reaches onPostExecute.
	 */
	private boolean checkCancel(InputStream inputStream, OutputStream outputStream) {
		if(isCancelled()) {
			if(mOnDownloadTaskListener != null) {
				mOnDownloadTaskListener.onDownloadCancel(nMode);
			}
			//Close
			streamFree(inputStream, outputStream);
			
			return true;
		} else {
			return false;
		}
	}
	
	private void streamFree(InputStream inputStream, OutputStream outputStream) {
		if(outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e1) {
			}
		}
		if(inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e1) {
			}
		}
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "DownloadTask");
		UDebug.debug(TAG, "DownloadTask");
		
		// An empty list returns RESULT_COMPLETE at once, after a single count update of 1 against
		// a total of 0.
		int nFileCount = downList.size();
		
		// nCount starts at 1 and is published before the loop, then each finished or existing file
		// publishes its number before the increment; for three files the listener sees counts 1,
		// 1, 2, 3 against 3.
		nCount = 1;
		nTotalCount = nFileCount;
		
		// A progress value of RESULT_COMPLETE (0) means a count update, with the count beside it;
		// -1 means a byte size update.
		publishProgress(RESULT_COMPLETE, nCount);
		
		UDebug.debug(TAG, "nFileCount : " + nFileCount);
		
		for(int i = 0 ; i < nFileCount ; i++) {
			
			OutputStream outputStream = null;
			BufferedInputStream inputStream = null;
			
			if(checkCancel(inputStream, outputStream)) {
				//cancel END
				return RESULT_CANCEL;
			}
			
			DownLoadData item = downList.get(i);
			
			// Byte totals come from the item's declared size, not the server's length, so downSize
			// may pass totalSize when the two differ.
			totalSize = item.size;
			downSize = 0;
			publishProgress(-1);
			
			//保存フォルダ作る.
			UDebug.debug(TAG, "file directory make : " + System.currentTimeMillis());
			UFile.makeDirectory(item.strSavePath);
			
			UDebug.debug(TAG, "item.strSavePath : " + item.strSavePath);
			
			String makeFileName = Util.getHashCode(item.strSaveFileName);
			
			UDebug.debug(TAG, "item.strSaveFileName : " + makeFileName);
			
			//SaveFile.
			File resFile = new File(item.strSavePath, makeFileName);	
			
			//ファイルのチェック.
			boolean isFileExits = resFile.exists();
			
			// An existing file counts as done without any network access, which is why every
			// failure path deletes the partial file.
			if(!isFileExits) {
				
				UDebug.debug(TAG, "connect start : " + System.currentTimeMillis());
				
				if(checkCancel(inputStream, outputStream)) {
					//ファイル削除. 保存されたファイルがあるので.
					UFile.deleteFile(resFile);
					//cancel END
					return RESULT_CANCEL;
				}
				
				try {
					UDebug.debug(TAG, "item.strUrl : " + item.strUrl);
					//接続開始.
					URL url = new URL(item.strUrl);
					URLConnection conn = url.openConnection();
					
					conn.setRequestProperty("Accept-Charset", "UTF-8");
					conn.setConnectTimeout(10000);
					// The read timeout is 1000 ms per read, so a pause of over a second in the
					// stream raises an IOException.
					conn.setReadTimeout(1000);
					conn.setDoOutput(true);
					
					//接続.
					conn.connect();
					
					UDebug.debug(TAG, "conn : " +conn.getContentLength());
					// Only the length is read on this connection; the file comes through openStream
					if(conn instanceof HttpURLConnection) {
						((HttpURLConnection) conn).disconnect();
					}
					
					//INPUT開始(urlから取得開始)
					inputStream = new BufferedInputStream(url.openStream());
					UDebug.debug(TAG, "input_stream end : " + System.currentTimeMillis());
					
					//OUTPUT開始(resFolderに保存するもの)
					outputStream = new BufferedOutputStream(new FileOutputStream(resFile));
					UDebug.debug(TAG, "output_stream end : " + System.currentTimeMillis());
					UDebug.debug(TAG, "resFile : " + resFile.toString());
					
					//ファイル書き込み. 保存するもの
					int len = 0;
					//読み込みバッファ
					byte[] buffer = new byte[8192];
					
					while(true) {
						
						len = inputStream.read(buffer);
						if(len == -1){
							break;
						}
						
						//保存する.
						outputStream.write(buffer, 0, len);
						//進歩状態.
						downSize = downSize + len;
						// Each buffer of up to 8192 bytes triggers one size update.
						publishProgress(-1);
						
						//キャンセル状態をチェック.
						if(checkCancel(inputStream, outputStream)) {
							
							//ファイル削除. 保存されたファイルがあるので.
							UFile.deleteFile(resFile);
							//接続を閉じる
							streamFree(inputStream, outputStream);
							
							return RESULT_CANCEL;
						}
						
					}
					
					outputStream.flush();
					outputStream.close();
					
					inputStream.close();
					
				} catch (IOException e) {
					UDebug.debug(TAG, "IOException item.strUrl : " + item.strUrl);
					
					//ファイル削除. 保存されたファイルがあるので.
					UFile.deleteFile(resFile);
					//接続を閉じる
					streamFree(inputStream, outputStream);
					
					// With isException false, a failed file is skipped and counted, so later counts
					// stay in step.
					if(isException) {
						return RESULT_ERROR_IO;
					} else {
						//今回は上記のように例外を処理しない
						nCount = nCount + 1;
						continue;
					}
				} catch (Exception e) {
					//ファイル削除. 保存されたファイルがあるので.
					UFile.deleteFile(resFile);
					//接続を閉じる
					streamFree(inputStream, outputStream);
					
					// Exceptions that are not IOExceptions end the task with RESULT_ERROR_NETWORK
					// whatever isException says; a malformed URL is an IOException and takes the
					// branch above.
					return RESULT_ERROR_NETWORK;
				}
				
				publishProgress(RESULT_COMPLETE, nCount);
				
				nCount = nCount + 1;
			} else {
				UDebug.debug(TAG, "continue");
				
				publishProgress(RESULT_COMPLETE, nCount);
				
				nCount = nCount + 1;
			}
			
		}
		
		return RESULT_COMPLETE;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mOnDownloadTaskListener != null) {
			// values[0] is 0 for count updates, with the number in values[1]; any other value is a
			// size update read from the fields, so it shows the latest downSize rather than the
			// value at publish time.
			if(values[0] == RESULT_COMPLETE) {
				mOnDownloadTaskListener.onDownloadCount(values[1], nTotalCount);
			} else {
				mOnDownloadTaskListener.onDownloadSize(downSize, totalSize);
			}
		}
		
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		UDebug.debug(TAG, "result : " + result);
		
		if(mOnDownloadTaskListener != null) {
			// The error codes passed on are RESULT_ERROR_IO (3) or RESULT_ERROR_NETWORK (2),
			// together with the task's mode.
			if(result == RESULT_COMPLETE) {
				mOnDownloadTaskListener.onDownloadcompleted();
			} else {
				mOnDownloadTaskListener.onDownloadError(result, nMode);
			}
		}
	}

}
