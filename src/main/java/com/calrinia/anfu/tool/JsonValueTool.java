/*
 * Reads a JSON value as a string, returning "" when the object, key or value is missing or JSON
 * null.
 */
package com.calrinia.anfu.tool;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValueTool {

    /**
     * 安全获取JSON字符串值，若为null或不存在则返回空字符串
     */
    public static String getStringOrDefault(JSONObject json, String key) {
        if (json == null || key == null || key.isEmpty()) return "";

        // 检查key是否存在
        if (!json.has(key)) return "";

        try {
            // Values that are not strings are turned into text, so 5 becomes "5" and true becomes
            // "true".
            Object value = json.get(key);

            // 明确区分null和空字符串
            if (value == null || JSONObject.NULL.equals(value)) {
                return "";
            }

            // 转换非字符串类型（如数字/布尔值）
            return value.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
