package fr.renteren.constants.request;

/**
 * HTTP form and query field names; toString() is the field name.
 */
public enum Params {
    ACCESS_TOKEN("accessToken"),
    APP_NAME("appName"),
    APP_VERSION("appVersion");

    private final String value;

    Params(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
