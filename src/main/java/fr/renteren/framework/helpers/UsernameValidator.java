package fr.renteren.framework.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class UsernameValidator {
    private static final Pattern pattern;
    private Matcher matcher;

    static {
        // 3 to 15 characters, only lowercase letters, digits, '_' and '-'.
        pattern = Pattern.compile("^[a-z0-9_-]{3,15}$");
    }

    public UsernameValidator() {

    }

    /**
     * Validate username with regular expression
     * @param username for validation
     * @return true valid username, false invalid username
     */
    public boolean isValid(final String username){
        // The matcher is kept in a field, so one instance must not be shared across threads.
        matcher = pattern.matcher(username);
        return matcher.matches();
    }
}
