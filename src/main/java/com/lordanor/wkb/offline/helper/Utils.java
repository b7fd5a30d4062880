/*
 * Static helpers that compare answer sets regardless of order and keep only the answers that fit a
 * question's option count.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.util.Arrays;

public class Utils {

    /**
     *     比较2个数组是否相同
     */
    public static boolean compareArray(String[] array1, String[] array2) {
        Arrays.sort(array1);
        Arrays.sort(array2);
        return Arrays.equals(array1, array2);
    }

    /**
     *	 过滤出有效答案
     * @param optionnum 选项个数
     */
    public static String[] filterAnswer(String[] answer, int optionnum) {
        if (answer == null) return null;
        if(answer.length == 1 && optionnum == 2 &&
                (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answer[0]) ||
                        BaseApplication.context().getString(R.string.imm_test_judge_F).equals(answer[0]))) {
            return answer;
        }

        StringBuilder sb = new StringBuilder();
        for(int j = 0; j<answer.length; j++) {
            String val = answer[j];
            if (TextUtils.isEmpty(val)) continue;
            // Each value's first character minus 'A' (65) gives its option index; with optionnum
            // 4, ["A","C","E"] keeps A (0) and C (2) and drops E (4).
            int len = val.toCharArray()[0]-65;
            if (len < optionnum) {
                sb.append(val + ",");
            }
        }

        // Returns null when nothing was kept.
        if(!TextUtils.isEmpty(sb)) {
            String string = sb.substring(0, sb.lastIndexOf(",")).toString();
            return string.split(",");
        }
        return null;

    }

}
