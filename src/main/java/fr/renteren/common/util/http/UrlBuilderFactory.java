package fr.renteren.common.util.http;

import okhttp3.HttpUrl;

/**
 * Builds the URLs of the back-office server.
 */
public class UrlBuilderFactory {

    public static final String DEFAULT_SERVER = "https://www.report-server.example";

    /**
     * The server comes from the system property "renteren.server", read on every call, else the
     * default. A path ("/api/...") is resolved against the server; a full URL is kept as it is.
     */
    public static HttpUrl.Builder builder(String path) {
        return HttpUrl.get(System.getProperty("renteren.server", DEFAULT_SERVER)).newBuilder(path);
    }
}
