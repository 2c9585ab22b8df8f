/*
 * Static helpers used across the app, each independent of the others. The only state is one shared
 * Random and a device UUID kept in preferences. Several helpers catch failures and return a
 * neutral value (false, an empty string, 0) instead of throwing.
 */
package com.fentevia.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import java.util.Random;
import java.util.UUID;

/**
 * 공통 유틸 함수 모음
 */
public class UUtil {

    public static final String TAG = UUtil.class.getSimpleName();

    // 기기 고유 UUID 저장 키 (환경설정 초기화 시 새로 만든다)
    private static final String PREF_DEVICE_UUID = "pref_device_uuid";

    private static final Random mRandom = new Random();

    /**
     * 네트워크 연결 여부
     */
    public static boolean isNetConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network (null) counts as disconnected, and any exception also gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 기기 UUID: 처음 한 번 만들어 환경설정에 보관한다.
     */
    public static String getDevicesUUID(Context context) {
        String strUUID = UPreferences.getString(context, PREF_DEVICE_UUID);
        // An empty stored value means none was saved yet, so a random UUID is made and saved;
        // later calls return the same one until preferences are cleared.
        if (strUUID.length() == 0) {
            strUUID = UUID.randomUUID().toString();
            UPreferences.setString(context, PREF_DEVICE_UUID, strUUID);
        }
        return strUUID;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 화면 정보
     */
    public static DisplayMetrics getDisplayInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        UDebug.debug(TAG, "display : " + dm.widthPixels + "x" + dm.heightPixels + " dpi " + dm.densityDpi);
        return dm;
    }

    public static String getString(Context context, int nResId) {
        return context.getString(nResId);
    }

    public static String getString(Context context, int nResId, Object... args) {
        return context.getString(nResId, args);
    }

    /**
     * 문자열을 정수로: null, "", 숫자가 아니면 0
     */
    public static int getInteger(String str) {
        try {
            // trim() lets " 42 " parse as 42; null throws inside the try and, like "4a" or a value
            // past the int range, yields 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isUrl(String str) {
        return str != null && (str.startsWith("http://") || str.startsWith("https://"));
    }

    public static boolean isGoogleMarket(String str) {
        return str != null && str.startsWith("market://");
    }

    public static boolean isIntent(String str) {
        return str != null && str.startsWith("intent:");
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 두 시각(ms)의 차이 (초 단위)
     */
    public static long getTimeLag(long lTime1, long lTime2) {
        // Integer division truncates toward zero: 2500 ms gives 2 and -2500 gives -2; the result
        // is negative when lTime1 is earlier.
        return (lTime1 - lTime2) / 1000;
    }

    /**
     * 0 ~ n-1 난수
     */
    public static int getRand(int n) {
        // n must be positive, or nextInt throws.
        return mRandom.nextInt(n);
    }

    public static int getDptoPx(Context context, int nDp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(nDp * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String str) {
        // From API 24 the two-argument call is used; FROM_HTML_MODE_LEGACY keeps the older
        // line-break behaviour of the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(str);
    }
}
