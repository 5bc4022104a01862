/*
 * Returns the largest integer parsed from the given strings. Blank, null and unparsable entries
 * are skipped, and the result is null when nothing qualifies.
 */
package com.calrinia.anfu.tool;

import android.util.Log;

public class JiSuanTool {

    public static Integer getMaxInt(String... strings) {
        Integer max = null;

        for (String str : strings) {
            // 跳过空字符串或null
            if (str == null || str.trim().isEmpty()) {
                Log.e("沒發現", "对比");
                continue;
            }
            Log.e("發現", "对比" + str);
            try {
                // 去除首尾空格，超过3位时取前3位
                String trimmed = str.trim();
                // Only the first three characters after trimming are parsed, so "1234" reads as
                // 123 and "12a" fails.
                String cleanedStr = trimmed.length() > 3 ? trimmed.substring(0, 3) : trimmed;

                // 尝试转换为整数
                int currentInt = Integer.parseInt(cleanedStr);

                // 更新最大值
                if (max == null || currentInt > max) {
                    // Values of 101 and above are ignored, so "150" and "90" give 90. Negative
                    // values such as "-5" are kept.
                    if (currentInt<101){max = currentInt;}


                }
            } catch (NumberFormatException e) {
                // 处理无法解析的字符串
                System.err.println("⚠️ 无法解析为整数: " + str);
            }
        }
        return max;
    }
}
