package com.brivirio.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 가챠 카드 한 장 (카드 목록 응답의 한 항목).
 */
public class CardData implements Serializable {

	public String strTitle;
	public String strText;
	public String strImage;		// 카드 이미지 URL (암호화된 파일)
	public String strSound;		// 카드 음성 URL ("" 이면 없음)
	public int nUse_Count;		// 보유 갯수
	public int nImageSize;		// 이미지 크기 (다운로드 진행 최대값)
	public ArrayList<CardLinkData> arrLinkList = new ArrayList<CardLinkData>();

	public void setData(JSONObject json) throws JSONException {
		// "title" and "image" are required and throw if missing. Every other key has a default.
		strTitle = json.getString("title");
		strText = json.optString("text", "");
		strImage = json.getString("image");
		strSound = json.optString("sound", "");
		nUse_Count = json.optInt("use_count", 0);
		nImageSize = json.optInt("image_size", 0);

		// Cleared first so a repeat call replaces the links instead of appending. A throw partway
		// leaves a partial list.
		arrLinkList.clear();
		JSONArray arrLink = json.optJSONArray("link");
		for (int i = 0; arrLink != null && i < arrLink.length(); i++) {
			JSONObject obj = arrLink.getJSONObject(i);
			CardLinkData link = new CardLinkData();
			link.strLinkNo = obj.getString("link_no");
			// A link without "open_count" opens with one copy held.
			link.nOpenCount = obj.optInt("open_count", 1);
			arrLinkList.add(link);
		}
	}
}
