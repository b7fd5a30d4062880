/*
 * Answers whether a function code appears in the app's function list, which is read once from
 * AppContext.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.AppContext;

import app.math.StringUtils;

public class FuncUtils {
    public static final String WATERMARK = "100001";
    /**
     * Read once when the class loads; later changes to AppContext.getFuncs() are not seen.
     */
    private final static String FUNC_NO = AppContext.getFuncs();

    @Deprecated
    public static boolean hasFunc_x(String funcno) {
        // A plain substring test: a list of "1000012" also matches "100001". A null or empty list
        // gives false.
        return !StringUtils.isEmpty(FUNC_NO) && FUNC_NO.contains(funcno);
    }

}
