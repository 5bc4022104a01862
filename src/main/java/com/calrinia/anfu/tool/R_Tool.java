/*
 * Checks whether a string, after trimming, is an 11-digit mainland China mobile number.
 */
package com.calrinia.anfu.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class R_Tool {

    /**
     * "13812345678" matches. "12812345678" fails on the second digit, and "1381234567" fails on
     * length.
     */
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";


    /**
     * 校验手机号码是否为中国大陆有效格式（静态工具方法）
     * 规则：11位数字，第一位为1，第二位3-9，其余位数字0-9
     *
     * @param phoneNumber 待校验的手机号码
     * @return true-有效 false-无效（包括空值、格式错误）
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // 处理空值或空白字符串
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return false;
        }
        // 去除可能存在的空格
        String cleanNumber = phoneNumber.trim();
        // 创建Pattern并执行匹配
        Pattern pattern = Pattern.compile(REGEX_MOBILE);
        Matcher matcher = pattern.matcher(cleanNumber);
        return matcher.matches();
    }

}
