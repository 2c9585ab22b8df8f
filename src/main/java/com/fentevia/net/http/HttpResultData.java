/*
 * Holds a server answer and takes its code and message from a nested "result" JSON object,
 * defaulting to ERROR and "client error".
 */
package com.fentevia.net.http;

import com.fentevia.util.UDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultData {
	
	private final String TAG = HttpResultData.class.getSimpleName();
	private String strData;
	private String rcode;
	private String rmsg;
	public HttpResultData() {
		rcode = HttpDefProtocol.ERROR;
		rmsg = "client error";
	}
	
	public void setData(String data) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, data);
		
		strData = data;
		
		// Invalid JSON, or a body without a result object such as HttpConnect's rcode/rmsg failure
		// body, leaves the earlier code and message in place while strData still keeps the raw
		// text.
		try {
			JSONObject json = new JSONObject(data);
			JSONObject result = json.optJSONObject("result");
			if (result != null) {
				rcode = result.optString("code",HttpDefProtocol.ERROR);
				rmsg = result.optString("message","client error");
			}
		} catch (JSONException e) {
		}
		
	}
	
	public void setData(String rcode,String rmsg) {
		this.rcode = rcode;
		this.rmsg = rmsg;
	}
	
	public String getData() {
		return strData;
	}
	
	public String getCode() {
		return rcode;
	}
	
	public String getMsg() {
		return rmsg;
	}
	
}
