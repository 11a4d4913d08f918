package fr.renteren.common.util;

public class StringUtils {

    /**
     * Pads the text on the left with '0' up to the given length, e.g. ("5", 2) gives "05"; a text
     * already that long or longer is returned as it is.
     */
    public static String leftPad(String str, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < size; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }
}
