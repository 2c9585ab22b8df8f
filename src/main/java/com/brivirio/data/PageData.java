/*
 * Parses one page from JSON. Text fields default to an empty string, and positions and vibration
 * default to 0. The optional "ev" object becomes an EventData. getList turns a page array into
 * PageData objects in order and also serves choice replies.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 페이지(또는 선택지 답변) 한 장: 이미지/사운드 파일명, 이름, 대사, 이벤트.
 */
public class PageData {
    public String strBg, strBgm, strCter, strExtra, strEff, strSound, strName, strScript;
    public int nCterPos, nExtraPos; // 0 가운데, 1 우측, 2 좌측
    public int nVib; // 진동 ms
    public boolean isBgFadeIn; // 뷰어가 설정
    public EventData mEventData; // 없으면 null

    PageData(JSONObject obj) throws JSONException {
        strBg = UJson.getString(obj, "bg", "");
        strBgm = UJson.getString(obj, "bgm", "");
        strCter = UJson.getString(obj, "cter", "");
        strExtra = UJson.getString(obj, "extra", "");
        strEff = UJson.getString(obj, "eff", "");
        strSound = UJson.getString(obj, "snd", "");
        strName = UJson.getString(obj, "name", "");
        strScript = UJson.getString(obj, "txt", "");
        nCterPos = UJson.getInt(obj, "cpos", 0);
        nExtraPos = UJson.getInt(obj, "epos", 0);
        nVib = UJson.getInt(obj, "vib", 0);
        // optJSONObject returns null when "ev" is absent or is not an object, which leaves
        // mEventData null.
        JSONObject objEvent = obj.optJSONObject("ev");
        if (objEvent != null) {
            mEventData = new EventData(objEvent);
        }
    }

    static ArrayList<PageData> getList(JSONArray arr) throws JSONException {
        ArrayList<PageData> list = new ArrayList<>();
        // A null array gives an empty list. Any element that is not an object throws, and the
        // whole list is abandoned.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(new PageData(arr.getJSONObject(i)));
        }
        return list;
    }
}
