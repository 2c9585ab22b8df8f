package com.brivirio.util;

import android.content.Context;

/**
 * 앱 공통 상수, 상태, 경로
 */
public class UDefine {

    public static boolean isPhone = true;
    // 약관 화면 실행 중 여부
    public static boolean AGREEMENT_ACTIVITY = false;
    // 가차 유저 포인트
    public static int USER_GACHA_POINT = 0;

    // 뷰어 장면 상태 (챕터를 불러올 때 초기화)
    public static String SAVE_BGM = "";
    public static String SAVE_BG = "";
    public static String SAVE_CTER = "";
    public static String SAVE_EXTRA = "";
    public static String SAVE_EFFECT = "";
    public static String SAVE_REPLY_CTER = "";
    public static String SAVE_REPLY_EXTRA = "";
    public static String SAVE_REPLY_EFFECT = "";
    public static int SAVE_CTER_POS = 0;
    public static int SAVE_EXTRA_POS = 0;
    public static int SAVE_REPLY_CTER_POS = 0;
    public static int SAVE_REPLY_EXTRA_POS = 0;

    // 공유 파일(갤러리/뷰어 공용) 이름 접두어
    private static final String SHARED_PREFIX = "shared_";

    public static String BASE_PATH(Context context) {
        return context.getExternalFilesDir(null) + "/";
    }

    // 챕터 리소스
    public static String RES_PATH(Context context) {
        return BASE_PATH(context) + "res/";
    }

    // 갤러리와 뷰어가 함께 쓰는 파일
    public static String SHARED_PATH(Context context) {
        return BASE_PATH(context) + "shared/";
    }

    // 가차 카드 파일
    public static String GACHA_PATH(Context context) {
        return BASE_PATH(context) + "gacha/";
    }

    /**
     * This is the same directory as BASE_PATH.
     */
    public static String SD_PATH(Context context) {
        return BASE_PATH(context);
    }

    // 챕터 JSON 파일 이름
    public static String FILE_JSON(String cid) {
        // For example, cid "3" gives "chapter_3.json", a name relative to BASE_PATH.
        return "chapter_" + cid + ".json";
    }

    /**
     * 공유 파일 여부: 이름(경로의 마지막 부분)이 "shared_" 로 시작
     */
    public static boolean isSharedFile(String name) {
        // Only the part after the last '/' is tested. "res/shared_a.png" gives "shared_a.png",
        // which is true. A name with no '/' gives index -1 + 1 = 0, so the whole name is tested.
        return name != null && name.substring(name.lastIndexOf('/') + 1).startsWith(SHARED_PREFIX);
    }
}
