/*
 * Converts between Date and yyyy-MM-dd text. Parsing falls back to the current date for null or
 * unparseable text, and formatting returns "" for null.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: 日期与 yyyy-MM-dd 文本的互转</p>
 */
public class DateTimeTool {

    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * 解析 yyyy-MM-dd 文本
     *
     * @return 日期；文本为空或无效时返回今天，调用方可直接交给日期选择窗口
     */
    public static Date parseDate(String text) {
        if (text != null) {
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
            // Strict mode rejects a month of 13 or a day of 32 instead of rolling it into the next
            // year or month.
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // 无效文本按今天处理
            }
        }
        return new Date();
    }

    /**
     * 日期转为 yyyy-MM-dd 文本
     */
    public static String parseDateString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }
}
