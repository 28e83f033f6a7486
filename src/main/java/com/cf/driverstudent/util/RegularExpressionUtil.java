/*
 * Checks only a password's length; null fails.
 */
package com.cf.driverstudent.util;

import java.util.regex.Pattern;

public class RegularExpressionUtil {
    /**
     * The dot does not match line terminators, so a password that contains one fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^.{6,11}$");

    /**
     * A password has 6 to 11 characters.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }
}
