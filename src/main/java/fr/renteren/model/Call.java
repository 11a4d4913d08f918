package fr.renteren.model;

/**
 * One phone call, as JsonParser.stringify writes it.
 */
public class Call {

    private String callId;
    private String number;
    private String numberType;
    private long duration;
    private String callType;
    private String name;
    private String tz;
    private long receivedDateTime;
    private String accessToken;

    public String getCallId() {
        return callId;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberType() {
        return numberType;
    }

    public long getDuration() {
        return duration;
    }

    public String getCallType() {
        return callType;
    }

    public String getName() {
        return name;
    }

    public String getTz() {
        return tz;
    }

    public long getReceivedDateTime() {
        return receivedDateTime;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
