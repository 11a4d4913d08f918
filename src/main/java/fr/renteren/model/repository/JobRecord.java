package fr.renteren.model.repository;

/**
 * One row of the job table.
 */
public class JobRecord {

    /**
     * Plain holder: the setters store what they get with no checks. A new record has 0 in every
     * number and null in every text until set. Status, nature and relay app id are free text here,
     * with no set of allowed values enforced.
     */
    private long _id;
    private long sms_id;
    private long jobSid;
    private long smsSid;
    private long campaignSid;
    private String status;
    private String nature;
    private String relayAppId;
    private long totalSent;
    private long totalSms;
    private long createDate;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getSms_id() {
        return sms_id;
    }

    public void setSms_id(long sms_id) {
        this.sms_id = sms_id;
    }

    public long getJobSid() {
        return jobSid;
    }

    public void setJobSid(long jobSid) {
        this.jobSid = jobSid;
    }

    public long getSmsSid() {
        return smsSid;
    }

    public void setSmsSid(long smsSid) {
        this.smsSid = smsSid;
    }

    public long getCampaignSid() {
        return campaignSid;
    }

    public void setCampaignSid(long campaignSid) {
        this.campaignSid = campaignSid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getRelayAppId() {
        return relayAppId;
    }

    public void setRelayAppId(String relayAppId) {
        this.relayAppId = relayAppId;
    }

    public long getTotalSent() {
        return totalSent;
    }

    public void setTotalSent(long totalSent) {
        this.totalSent = totalSent;
    }

    public long getTotalSms() {
        return totalSms;
    }

    public void setTotalSms(long totalSms) {
        this.totalSms = totalSms;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
