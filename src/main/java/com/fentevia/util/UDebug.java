/*
 * Filters messages by an integer level and writes them through android.util.Log at the matching
 * priority. The static IS_DEBUG flag, switched on by debugMode, lowers the cutoff from info to
 * verbose. The debug helpers print at warning level only while that flag is on.
 */
package com.fentevia.util;

import android.util.Log;

/**
 * 디버깅 관련 모음
 */
public final class UDebug {

    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARING = 3;
    public static final int LOG_LEVEL_ERROR = 4;

    public static boolean IS_DEBUG = false;

    /**
     * 디버깅 모드 on.
     */
    public static void debugMode() {
        IS_DEBUG = true;
    }

    /**
     * Debug Level Message
     *
     * @param level   Log Level
     * @param TAG     TAG
     * @param message 로그 메세지
     */
    public static void displayLog(int level, String TAG, String message) {
        // The cutoff is verbose (0) in debug mode and info (2) otherwise, so with the flag off a
        // level-1 debug message is dropped. Levels above 4 pass the check but match no case, so
        // they print nothing.
        int debug_level = IS_DEBUG ? LOG_LEVEL_VERBOSE : LOG_LEVEL_INFO;
        if (level >= debug_level) {
            switch (level) {
                case LOG_LEVEL_VERBOSE:
                    Log.v(TAG, message);
                    break;
                case LOG_LEVEL_DEBUG:
                    Log.d(TAG, message);
                    break;
                case LOG_LEVEL_INFO:
                    Log.i(TAG, message);
                    break;
                case LOG_LEVEL_WARING:
                    Log.w(TAG, message);
                    break;
                case LOG_LEVEL_ERROR:
                    Log.e(TAG, message);
                    break;
            }
        }
    }

    public static void debug(String tag, String message) {
        // Passing the inverse of the flag means the message is skipped unless debugMode has been
        // called.
        debug(tag, message, !IS_DEBUG);
    }

    public static void debug(String tag, String message, boolean skip) {
        if (skip) return;

        // The warning level (3) clears either cutoff, so the message prints whenever the flag is
        // on.
        displayLog(LOG_LEVEL_WARING, tag, message);
    }
}
