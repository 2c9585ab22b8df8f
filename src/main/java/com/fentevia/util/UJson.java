/*
 * Reads a string or int from a JSON object and returns the caller's default when the object is
 * null, the key is absent or JSON null, or conversion fails; for example, getInt on "abc" gives
 * defValue.
 */
package com.fentevia.util;

import org.json.JSONObject;

/**
 * JSON 값 읽기: 키가 없거나 값이 null/형식 오류면 기본값 (예외를 던지지 않는다)
 */
public class UJson {

    public static String getString(JSONObject json, String key, String defValue) {
        try {
            if (json != null && json.has(key) && !json.isNull(key)) {
                return json.getString(key);
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        try {
            if (json != null && json.has(key) && !json.isNull(key)) {
                return json.getInt(key);
            }
        } catch (Exception e) {
        }
        return defValue;
    }
}
