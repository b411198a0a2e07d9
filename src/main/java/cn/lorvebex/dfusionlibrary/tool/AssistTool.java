/*
 * Collects standalone checks and helpers: URL and video-path detection, phone number and ID card
 * validation, random digit strings, age calculation and password strength. The methods share no
 * state besides the constant tables and one SecureRandom. The ID and age checks both parse their
 * dates through parseStrict, which rejects anything that is not an exact, real calendar date.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: 常用判断与辅助方法</p>
 */
public class AssistTool {

    /**
     * Compared against the lowercased text after the last dot, so entries must be lowercase and
     * carry no dot.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "m4v", "mpg", "mpeg", "rmvb", "rm", "webm", "ts"};

    /** 18位身份证前17位的加权因子 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和对11取余后对应的校验码 */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * SecureRandom is thread-safe, so one shared instance serves every call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 是否为网络地址（http:// 或 https:// 开头）
     */
    public static boolean isHttp(String path) {
        if (path == null) {
            return false;
        }
        String p = path.trim().toLowerCase(Locale.ROOT);
        return p.startsWith("http://") || p.startsWith("https://");
    }

    /**
     * 按扩展名判断是否为视频，地址中的 ? 或 # 之后部分不计
     */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        String p = path.trim().toLowerCase(Locale.ROOT);
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        // The query is cut off before the fragment, so a path ending in /a.MP4?x=1#t reduces to
        // /a.mp4 and counts as a video.
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        int dot = p.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so /v.mp4/clip has no extension
        // and is not a video.
        if (dot < 0 || dot < p.lastIndexOf('/')) {
            return false;
        }
        String ext = p.substring(dot + 1);
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为大陆手机号：11位数字，以13-19开头
     */
    public static boolean isPhoneNumber(String phone) {
        // matches() requires the whole trimmed string to fit, so spaces inside or any prefix make
        // the check fail.
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }

    /**
     * 生成指定位数的随机数字串（可以0开头）
     *
     * @param digits 位数
     */
    public static String getRandomNumber(int digits) {
        StringBuilder sb = new StringBuilder();
        // Each digit is drawn separately, so leading zeros are kept; zero or negative digits give
        // an empty string.
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 校验身份证号：18位（前17位数字，末位数字或X，出生日期有效，校验码按 ISO 7064 MOD 11-2）
     * 或15位（全数字，出生日期19yyMMdd有效）。
     *
     * @return 有效时返回 ""，否则返回原因
     */
    public static String judgeIdDCardValidate(String id) {
        if (id == null) {
            return "身份证号码不能为空。";
        }
        id = id.trim();
        String birthday;
        if (id.length() == 18) {
            // The last character may also be a lowercase x, which is upper-cased before the check
            // digit comparison below.
            if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9Xx]")) {
                return "身份证号码前17位应为数字，最后一位应为数字或X。";
            }
            // The birth date is characters 7 to 14 of an 18-digit number; for 15 digits it is
            // characters 7 to 12 as yyMMdd, with 19 put in front.
            birthday = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return "15位身份证号码应全部为数字。";
            }
            birthday = "19" + id.substring(6, 12);
        } else {
            return "身份证号码长度应为15位或18位。";
        }
        Date date = parseStrict(birthday, "yyyyMMdd");
        // Rejects dates that do not exist, dates after today and years before 1900.
        if (date == null || date.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
            return "身份证号码中的出生日期无效。";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Each of the first 17 digits is multiplied by its weight; a weighted sum of 189,
                // for example, leaves 189 % 11 = 2, whose check code is X.
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (Character.toUpperCase(id.charAt(17)) != ID_CHECK_CODES.charAt(sum % 11)) {
                return "身份证号码校验位错误，不是合法的身份证号码。";
            }
        }
        return "";
    }

    /**
     * 计算到检测日期为止的周岁，如 "35岁"；未到当年生日的少算一岁。
     *
     * @param birthday  出生日期 yyyy-MM-dd
     * @param checkDate 检测日期 yyyy-MM-dd
     * @return 日期缺失、无效或出生日期晚于检测日期时返回 ""
     */
    public static String getAge(String birthday, String checkDate) {
        // Both dates must be exactly yyyy-MM-dd after trimming, so a one-digit month or day fails
        // the length check in parseStrict.
        Date birth = birthday == null ? null : parseStrict(birthday.trim(), "yyyy-MM-dd");
        Date check = checkDate == null ? null : parseStrict(checkDate.trim(), "yyyy-MM-dd");
        if (birth == null || check == null || birth.after(check)) {
            return "";
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar c = Calendar.getInstance();
        c.setTime(check);
        // Starts from the year difference and subtracts one when the check date falls before the
        // birthday within the year, so a difference of 35 becomes 34 one day before the birthday
        // and stays 35 on the birthday itself.
        int age = c.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (c.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (c.get(Calendar.MONTH) == b.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age + "岁";
    }

    /**
     * 密码强度。字符分三类：数字、字母、其他字符。
     * 长度不足6位或只有一类为"弱"，两类为"中"，三类且长度至少8位为"强"（三类但不足8位为"中"）。
     *
     * @return 弱/中/强，密码为空时返回 ""
     */
    public static String judgePasswordStrength(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return "";
        }
        boolean digit = false, letter = false, other = false;
        // Only ASCII digits and letters are classified as such; Chinese or accented letters and
        // spaces count as other characters.
        for (int i = 0; i < pwd.length(); i++) {
            char ch = pwd.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digit = true;
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        // For example, abcdefgh has one kind and is weak despite its length, abc12 is weak at five
        // characters, abc123 is medium and abc12!xy is strong.
        if (pwd.length() < 6 || kinds == 1) {
            return "弱";
        }
        if (kinds == 3 && pwd.length() >= 8) {
            return "强";
        }
        return "中";
    }

    /**
     * 严格按格式解析日期，格式不符或日期不存在时返回 null
     */
    private static Date parseStrict(String text, String pattern) {
        // SimpleDateFormat.parse ignores trailing text and accepts fields with fewer digits, so
        // comparing lengths first rejects an extra suffix or a one-digit month.
        if (text.length() != pattern.length()) {
            return null;
        }
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing rejects days and months that do not exist, such as a 13th month or
        // February 30.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
