/*
 * Does a rough shape check on a mobile number string.
 */
package com.lordanor.wkb.utils;

import android.text.TextUtils;

public class MyUtils {
    /**
     * 手机号码简单判断一下
     *
     * @param numbers
     */
    public static boolean isMobile(final String numbers) {
        // The whole string must be 11 digits: a 1, then 3, 5 or 8, then nine more digits; a second
        // digit of 2 fails.
        String num = "[1][358]\\d{9}";
        if (TextUtils.isEmpty(numbers)) {
            // A null or empty input gives false without running the regex.
            return false;
        } else {
            return numbers.matches(num);
        }
    }
}
