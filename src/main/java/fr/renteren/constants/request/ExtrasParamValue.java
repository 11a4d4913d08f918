package fr.renteren.constants.request;

/**
 * The extras asked for with an access token: KEY is the form field, the others its values.
 */
public enum ExtrasParamValue {
    GET_USER_PREFERENCES("userPreferences"),
    KEY("extras");

    private final String value;

    ExtrasParamValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
