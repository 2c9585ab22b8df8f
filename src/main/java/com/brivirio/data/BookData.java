package com.brivirio.data;

import android.content.Context;

import com.brivirio.util.UDefine;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 편 데이터: 편 응답의 "episode" JSON 을 읽어 둔다.
 * {"cid","title","next","snd":[파일명],"pages":[페이지]}
 */
public class BookData {
    private static final String TAG = BookData.class.getSimpleName();

    public String strChapterID = "", strTitle = "", strNextChapterID = "";
    public String strDownUrl = "", strSharedUrl = ""; // 일반 파일 / shared_ 파일 주소
    public ArrayList<String> arrSoundList = new ArrayList<>(); // bgm 외 다운로드 파일
    public ArrayList<PageData> mPageDataList = new ArrayList<>();

    /**
     * @param nid     책 번호 (다운로드 주소)
     * @param episode 편 JSON 문자열
     * @return 잘못된 데이터면 false
     */
    public boolean setData(Context context, String nid, String episode) {
        // Pages and sounds are parsed before any field is set, so a malformed episode leaves the
        // fields unchanged and returns false.
        try {
            JSONObject obj = new JSONObject(episode);
            // "pages" is required and its absence throws. "snd" is optional.
            ArrayList<PageData> pageList = PageData.getList(obj.getJSONArray("pages"));
            ArrayList<String> soundList = new ArrayList<>();
            JSONArray arrSound = obj.optJSONArray("snd");
            for (int i = 0; arrSound != null && i < arrSound.length(); i++) {
                soundList.add(arrSound.getString(i));
            }
            strChapterID = UJson.getString(obj, "cid", "");
            strTitle = UJson.getString(obj, "title", "");
            strNextChapterID = UJson.getString(obj, "next", "");
            // nid fills the url_down format string.
            strDownUrl = context.getString(R.string.url_down, nid);
            strSharedUrl = context.getString(R.string.url_shared);
            arrSoundList = soundList;
            mPageDataList = pageList;
            // 편 JSON 보관 (에러시 뷰어가 삭제)
            UFile.saveFile(UDefine.BASE_PATH(context), UDefine.FILE_JSON(strChapterID), episode.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            UDebug.displayLog(UDebug.LOG_LEVEL_ERROR, TAG, "episode error : " + e);
            return false;
        }
    }
}
