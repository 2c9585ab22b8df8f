/*
 * Holds one file for DownloadTask to fetch: its source URL, save folder, the name to hash for
 * saving, and its expected byte size.
 */
package com.fentevia.data;

public class DownLoadData {

	public String strUrl;
	public String strSaveFileName;
	public String strSavePath;
	public int size;
	
}
