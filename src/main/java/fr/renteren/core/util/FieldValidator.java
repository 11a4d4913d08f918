package fr.renteren.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import fr.renteren.framework.helpers.UsernameValidator;

/**
 * Checks of the register form fields.
 */
public class FieldValidator {

    private static final int PASSWD_MIN_LENGTH = 6;

    /** 3 to 15 characters among lowercase letters, digits, '_' and '-'. */
    public static boolean isValidUsername(String username) {
        return new UsernameValidator().isValid(username);
    }

    /** At least PASSWD_MIN_LENGTH characters. */
    public static boolean isValidPasswd(String passwd) {
        return passwd != null && passwd.length() >= PASSWD_MIN_LENGTH;
    }

    public static boolean isValidEmail(String email, Context context) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
