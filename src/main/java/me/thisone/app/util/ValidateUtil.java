package me.thisone.app.util;

import java.util.regex.Pattern;

public class ValidateUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Length only; the caller rejects a blank nickname first.
     */
    public static boolean checkNickName(String nickName) {
        // A null nickName throws. The length counts UTF-16 units.
        return nickName.length() <= 12;
    }

    /**
     * An empty intro is allowed.
     */
    public static boolean checkIntro(String intro) {
        return intro.length() <= 30;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
