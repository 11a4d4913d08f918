package fr.renteren.model.response;

/**
 * One job from the server, filled by Gson from the JSON field names below.
 */
public class JobReply {

    /**
     * A field missing from the JSON keeps 0, or null for texts.
     */
    private long id;
    private String task;
    private long smsId;
    private String numbers;
    private String message;
    private int simSlotIndex;
    private long campaignId;
    private long totalSms;
    // In seconds.
    private long scheduleTimestamp;
    private String relayAppNo;

    public long getId() {
        return id;
    }

    public String getTask() {
        return task;
    }

    public long getSmsId() {
        return smsId;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getMessage() {
        return message;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public long getTotalSms() {
        return totalSms;
    }

    /**
     * Seconds, not milliseconds: multiply by 1000 before comparing with
     * System.currentTimeMillis(). For example, 1700000000 s is 1700000000000 ms.
     */
    public long getScheduleTimestamp() {
        return scheduleTimestamp;
    }

    public String getRelayAppNo() {
        return relayAppNo;
    }
}
