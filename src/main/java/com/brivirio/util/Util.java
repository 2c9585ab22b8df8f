/*
 * Holds helpers shared by the app: download file naming, toasts, and AES decryption of server data
 * and card files with a key and IV read from preferences. It also reads preference-backed lists
 * and builds download lists. Stored files are named by getHashCode, so getDownloadList looks in a
 * folder for the hashed name of each card URL, and getDownList turns the collected URLs into
 * DownLoadData items. setDownList handles chapter page files and moves a file already present
 * under its plain name to its hashed name instead of fetching it again.
 */
package com.brivirio.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivirio.MyApplication;
import com.brivirio.data.BookMarkData;
import com.brivirio.data.CardData;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.data.DownLoadData;
import com.fentevia.util.UFile;
import com.fentevia.util.UPreferences;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 앱 공통 함수 모음
 */
public class Util {

    // 가차 에피소드 번호 저장 키
    private static final String PREF_GACHA_EPISODE_NO = "pref_gacha_episode_no";

    /**
     * 다운로드 파일의 저장 이름 ("" 이면 "")
     */
    public static String getHashCode(String str) {
        // Null or empty input gives an empty name without calling UFile.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return UFile.getHashCode(str);
    }

    /**
     * 토스트 생성 (표시는 호출한 쪽에서)
     */
    public static Toast showCustomToast(Context context, String msg, int nDuration) {
        // The toast is returned unshown, so the caller can adjust it before calling show().
        return Toast.makeText(context, msg, nDuration);
    }

    public static void showToast(Context context, int nResId) {
        Toast.makeText(context, nResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 서버 응답 복호화 (AES/CBC/PKCS5Padding, 초기 정보의 enc_key / enc_iv).
     * 실패하면 예외: 호출한 쪽은 원문을 사용한다.
     */
    public static byte[] getByteDecrypt(byte[] data) throws Exception {
        // Uses the application instance as context, so callers need no Context of their own.
        return decrypt(MyApplication.getInstance(), data);
    }

    /**
     * 암호화된 파일(카드 이미지)을 읽어 복호화. 실패하면 null
     */
    public static byte[] getDecryptionImageData(Context context, String path, String name) {
        try {
            byte[] data = UFile.readFile(path, name);
            // A null read skips decryption and falls through to null; any read or decryption
            // exception is also turned into null.
            if (data != null) {
                return decrypt(context, data);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static byte[] decrypt(Context context, byte[] data) throws Exception {
        // Key and IV are the raw UTF-8 bytes of these preference strings; AES accepts only 16, 24
        // or 32 byte keys and CBC needs a 16 byte IV, so other lengths make init throw.
        String strKey = UPreferences.getString(context, context.getString(R.string.pref_enc_key));
        String strIV = UPreferences.getString(context, context.getString(R.string.pref_enc_iv));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(strKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(strIV.getBytes("UTF-8")));
        // doFinal strips the PKCS5 padding and throws if the padding it finds is malformed.
        return cipher.doFinal(data);
    }

    public static void setGachaEpisodeNo(Context context, String strNo) {
        UPreferences.setString(context, PREF_GACHA_EPISODE_NO, strNo);
    }

    public static String getGachaEpisodeNo(Context context) {
        return UPreferences.getString(context, PREF_GACHA_EPISODE_NO);
    }

    /**
     * 북마크 목록: pref_bookmark_cid 의 JSON 배열, 열림 = pref_book_mark + 편 번호
     */
    public static List<BookMarkData> getBookMarkData(Context context) {
        List<BookMarkData> list = new ArrayList<>();
        String strBookMark = context.getString(R.string.pref_book_mark);
        for (String strNo : getJsonList(context, R.string.pref_bookmark_cid)) {
            BookMarkData data = new BookMarkData();
            data.strNo = strNo;
            // Each chapter's open flag is its own boolean preference, keyed by the bookmark prefix
            // plus the chapter number (for chapter "3", prefix + "3"); a missing key counts as
            // closed.
            data.isOpen = UPreferences.getBoolean(context, strBookMark + strNo, false);
            list.add(data);
        }
        return list;
    }

    /**
     * 엔딩 이미지 목록: pref_endding_image 의 JSON 배열
     */
    public static List<String> getEnddingImage(Context context) {
        return getJsonList(context, R.string.pref_endding_image);
    }

    // 환경설정에 JSON 배열 문자열로 저장된 목록 (빈 값 제외, 없으면 빈 목록)
    private static List<String> getJsonList(Context context, int nKeyId) {
        List<String> list = new ArrayList<>();
        try {
            // A missing or unparseable value throws here, before any element is read, so the list
            // comes back empty.
            JSONArray array = new JSONArray(UPreferences.getString(context, context.getString(nKeyId)));
            for (int i = 0; i < array.length(); i++) {
                // Elements are read as text and empty ones are skipped, so ["3","","5"] yields 3
                // and 5.
                String str = array.optString(i, "");
                if (!TextUtils.isEmpty(str)) {
                    list.add(str);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 카드 이미지/사운드 중 path 에 없는 파일의 URL 목록
     */
    public static Hashtable<String, String> getDownloadList(List<CardData> list, String path) {
        // URLs are the keys, so a file used by two cards is listed only once; the "down" value is
        // only a marker.
        Hashtable<String, String> hashData = new Hashtable<>();
        for (CardData data : list) {
            if (data == null) continue;
            for (String strUrl : new String[] { data.strImage, data.strSound }) {
                // Existence is checked under the hashed name, the name a finished download is
                // stored under.
                if (!TextUtils.isEmpty(strUrl) && !new File(path, getHashCode(strUrl)).exists()) {
                    hashData.put(strUrl, "down");
                }
            }
        }
        return hashData;
    }

    /**
     * URL 마다 다운로드 항목 하나 (저장 이름은 URL: DownloadTask 가 해시로 저장)
     */
    public static ArrayList<DownLoadData> getDownList(Hashtable<String, String> hashData, Enumeration<String> keys, String path) {
        ArrayList<DownLoadData> list = new ArrayList<>();
        // Only the given enumeration is read, not hashData itself; items follow the enumeration's
        // order.
        while (keys.hasMoreElements()) {
            String strUrl = keys.nextElement();
            DownLoadData data = new DownLoadData();
            data.strUrl = strUrl;
            data.strSavePath = path;
            data.strSaveFileName = strUrl;
            list.add(data);
        }
        return list;
    }

    /**
     * 받을 파일 추가: 해시 이름도 원래 이름도 없으면 URL 추가, 원래 이름만 있으면 해시 이름으로 변경
     */
    public static void setDownList(Context context, Hashtable<String, String> hashData, String strDownURL, String strSharedURL, String strPageData) {
        if (!TextUtils.isEmpty(strPageData)) {
            // Only values containing a dot are treated as file names; other page data adds
            // nothing.
            if (strPageData.indexOf(".") > -1) {
                String strFileName = getHashCode(strPageData);
                // A name whose last path segment starts with shared_ is looked up in the shared
                // folder and fetched from strSharedURL; any other name uses the resource folder
                // and strDownURL. For example, "shared_end1.png" goes to the shared folder.
                if (UDefine.isSharedFile(strPageData)) { // 공유 자원 처리
                    File fileShared = new File(UDefine.SHARED_PATH(context), strFileName);
                    if (!fileShared.exists()) {
                        File file = new File(UDefine.SHARED_PATH(context), strPageData);
                        if (!file.exists()) {
                            hashData.put(strSharedURL + strPageData, "down");
                        } else {
                            // A file present under its plain name is renamed to its hashed name
                            // instead of being downloaded again.
                            file.renameTo(fileShared);
                        }
                    }
                } else {
                    File fileRes = new File(UDefine.RES_PATH(context), strFileName);
                    if (!fileRes.exists()) {
                        File file = new File(UDefine.RES_PATH(context), strPageData);
                        if (!file.exists()) {
                            hashData.put(strDownURL + strPageData, "down");
                        } else {
                            file.renameTo(fileRes);
                        }
                    }
                }
            }
        }
    }
}
