package com.cf.driverstudent.util;

/**
 * Lenient parsing of the numbers the server sends as strings.
 */
public class StrParseUtil {

    /** 0 for null, empty or unparseable input. */
    public static float parseFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** 0 for null, empty or unparseable input. */
    public static double parseDouble(String s) {
        if (s == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * The Chinese numeral of an exam subject: "1" gives "一" up to "4" gives "四". Any other input
     * is returned as it is.
     */
    public static String getNUM(String num) {
        if ("1".equals(num)) {
            return "一";
        } else if ("2".equals(num)) {
            return "二";
        } else if ("3".equals(num)) {
            return "三";
        } else if ("4".equals(num)) {
            return "四";
        }
        return num;
    }
}
