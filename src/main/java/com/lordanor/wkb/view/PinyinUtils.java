/*
 * Static helpers for sorting names by pinyin. getFirstLetter takes an uppercase Latin initial,
 * getPingYin turns Chinese characters into toneless lowercase pinyin, and removeDuplicateCase
 * keeps one entry per first letter.
 */
package com.lordanor.wkb.view;

import android.text.TextUtils;

import com.lordanor.wkb.entity.PinYinBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    public static String getFirstLetter(String str) {
        if (TextUtils.isEmpty(str))
        {
            return "";
        }
        // Only the first character counts. A start that is not a Latin letter, such as a digit or
        // a Chinese character, gives an empty string.
        str = str.substring(0, 1);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(str).matches()) {
            return str.toUpperCase();
        } else {
            return "";
        }
    }


    /**
     * 描述:  汉字转化为汉语拼音..
     * String p = PinyinUtils.getPingYin("中国人名大会堂");
     * //结果：zhongguorenmingdahuitang
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] input = null;
        // Null, empty and the literal text "null" all give an asterisk; other input is trimmed
        // first.
        if (inputString != null && inputString.length() > 0
                && !"null".equals(inputString)) {
            input = inputString.trim().toCharArray();
        } else {
            return "*";
        }
        String output = "";
        try {
            for (int i = 0; i < input.length; i++) {
                // Characters in the common CJK range become pinyin, and all others are copied as
                // they are. For example, "a中" gives "azhong", and ü is written as v.
                if (Character.toString(input[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            input[i], format);
                    // For a character with several readings, only the first reading is used.
                    output += temp[0];
                } else
                    output += Character.toString(input[i]);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error, the text converted so far is returned.
            e.printStackTrace();
        }
        return output;
    }


    /**
     * 去重首字母
     */
    public static List<PinYinBean> removeDuplicateCase(List<PinYinBean> list) {

        Set<PinYinBean> set = new TreeSet<PinYinBean>(new Comparator<PinYinBean>() {

            @Override
            public int compare(PinYinBean o1, PinYinBean o2) {
                // Entries with the same first letter count as duplicates. The TreeSet therefore
                // keeps the first such entry in list order, and the result comes out sorted by
                // letter.
                return o1.getFirstLetter().compareTo(o2.getFirstLetter());
            }
        });

        set.addAll(list);
        return new ArrayList<PinYinBean>(set);
    }
}
