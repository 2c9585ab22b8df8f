/*
 * Parses one choice from JSON: script, sound and heart value with defaults, plus its reply pages
 * through PageData.getList.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 선택지: {"txt","snd","heart","reply":[페이지]} (쿼터 이벤트는 heart 가 이동할 편 번호)
 */
public class ChoiceData {
    public String strScript, strSound;
    public int nHeartPoint;
    public ArrayList<PageData> mReplyDataList;

    ChoiceData(JSONObject obj) throws JSONException {
        strScript = UJson.getString(obj, "txt", "");
        strSound = UJson.getString(obj, "snd", "");
        nHeartPoint = UJson.getInt(obj, "heart", 0);
        // A missing reply array gives an empty list, not null, because getList skips a null array.
        mReplyDataList = PageData.getList(obj.optJSONArray("reply"));
    }
}
