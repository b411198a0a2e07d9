/*
 * Converts Chinese text to pinyin with pinyin4j: the full spelling, the first letter of each
 * character, and a test for Han characters. Each method walks the text one char at a time and
 * passes through any character that pinyin4j has no reading for.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具
 */
public class SearchPinyinUtil {

    /**
     * Builds a new format on each call: lowercase, tone marks dropped, and ü written as v, so a
     * character read as lü gives "lv".
     */
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * 全拼（小写，无声调）；非汉字原样保留。空字符串返回 "#"，以便排在最后
     */
    public static String getPinYin(String text) throws BadHanyuPinyinOutputFormatCombination {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        HanyuPinyinOutputFormat format = format();
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // When a character has several readings, only the first is used. Non-Chinese
            // characters come back null and are lowercased, so "张A" gives "zhanga".
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyin != null && pinyin.length > 0) {
                builder.append(pinyin[0]);
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * 是否包含汉字
     */
    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (char c : text.toCharArray()) {
            // Tests each UTF-16 unit on its own, so a Han character stored as a surrogate pair
            // does not count.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每个汉字拼音的首字母；非汉字原样保留
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Uses pinyin4j's default format, whose readings carry a tone number (for example
            // "zhang1"); only the first letter is kept. Unlike getPinYin, this method does not
            // lowercase other characters, so "张A" gives "zA".
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                builder.append(pinyin[0].charAt(0));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
