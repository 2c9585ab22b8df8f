/*
 * Builds one log row from JSON, using an empty string for any missing title, point or date.
 */
package com.brivirio.data;

import org.json.JSONObject;

/**
 * 가챠 로그 / 포인트 로그 한 줄.
 */
public class GachaLogData {

	public String strTitle;
	public String strPoint;
	public String strDate;

	public GachaLogData(JSONObject json) {
		strTitle = json.optString("title", "");
		strPoint = json.optString("point", "");
		strDate = json.optString("date", "");
	}
}
