package fr.renteren.model.response;

import java.util.Map;

/**
 * Answer of sign-in and register: the token and the extras asked for, or the error text.
 */
public class AccessTokenReply extends Reply {

    /**
     * Any field the server leaves out stays null, so check the error and the token before use.
     * Status and libelle come from Reply.
     */
    private String accessToken;
    private Map<String, Object> extras;
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
