/*
 * Holds one server response: the raw body plus the "rcode" and "rmsg" fields parsed from it, or a
 * code and message set directly. Until a parse succeeds, the code stays "0" and the message
 * "client error".
 */
package com.brivirio.http;

import com.fentevia.util.UJson;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultData {

	private String strData;
    private String rcode = "0";
    private String rmsg  = "client error";

	public void setData(String data) {

        this.strData = data;

        try {
            JSONObject json = new JSONObject(this.strData);
            // Missing keys fall back to "0" and "no data". If the body is not valid JSON, the
            // exception is swallowed and the code and message keep their earlier values.
            this.rcode = UJson.getString(json, "rcode", "0");
            this.rmsg = UJson.getString(json, "rmsg", "no data");

        } catch (JSONException e) {

        }
    }

    /**
     * The raw body is left untouched, so getData returns whatever was stored before, or null if
     * nothing was.
     */
    public void setData(String code, String msg) {
        this.rcode = code;
        this.rmsg  = msg;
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
