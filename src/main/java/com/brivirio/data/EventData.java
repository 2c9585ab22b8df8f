/*
 * Parses a page event. Type, index and select count default to 0, and the choice list is built by
 * ChoiceData in array order.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 페이지 이벤트: {"type","idx","cnt","ch":[선택지]} (type 은 ViewerActivity 참고)
 */
public class EventData {
    public int nType, nIndex, nSelectCount;
    public ArrayList<ChoiceData> mChoiceDataList = new ArrayList<>();

    EventData(JSONObject obj) throws JSONException {
        nType = UJson.getInt(obj, "type", 0);
        nIndex = UJson.getInt(obj, "idx", 0);
        nSelectCount = UJson.getInt(obj, "cnt", 0);
        // An absent "ch" array leaves the choice list empty. A non-object element throws
        // JSONException to the caller.
        JSONArray arr = obj.optJSONArray("ch");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            mChoiceDataList.add(new ChoiceData(arr.getJSONObject(i)));
        }
    }
}
