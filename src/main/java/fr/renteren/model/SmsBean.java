package fr.renteren.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One SMS: a history row, a received SMS or one stored for the sms-to-email store.
 */
public class SmsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Local row id. */
    private long _id;
    /** Server id. */
    private long id;
    private String origin;
    private String destination;
    private String message;
    private long receivedDateTime;
    private String tz;
    private String type;
    private String status;
    private String scheduledDateTime;
    /** Epoch ms. */
    private long scheduleTimestamp;
    private int simSlotIndex;
    private boolean wantFinalSendReport;
    private boolean unicast;

    public SmsBean() {
    }

    public SmsBean(String origin, String message) {
        this.origin = origin;
        this.message = message;
    }

    /**
     * Reads the current row of a history cursor; the title column holds the destination.
     */
    public SmsBean(Cursor c) {
        _id = c.getLong(c.getColumnIndexOrThrow("_id"));
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        message = c.getString(c.getColumnIndexOrThrow("message"));
        destination = c.getString(c.getColumnIndexOrThrow("title"));
        receivedDateTime = c.getLong(c.getColumnIndexOrThrow("receive_time"));
        scheduledDateTime = c.getString(c.getColumnIndexOrThrow("scheduled_date_time"));
        scheduleTimestamp = c.getLong(c.getColumnIndexOrThrow("schedule_timestamp"));
        unicast = c.getInt(c.getColumnIndexOrThrow("is_unicast")) == 1;
        wantFinalSendReport = c.getInt(c.getColumnIndexOrThrow("want_final_send_report")) == 1;
        type = c.getString(c.getColumnIndexOrThrow("sms_type"));
        status = c.getString(c.getColumnIndexOrThrow("sms_status"));
        simSlotIndex = c.getInt(c.getColumnIndexOrThrow("sim_slot_index"));
    }

    /** The destination split on ","; more than one entry means a broadcast. */
    public String[] extractDestinations() {
        if (destination == null) return new String[0];
        return destination.split(",");
    }

    /** A broadcast parent is stored with is_unicast false; its children and single SMS with true. */
    public boolean isBroadcast() {
        return !unicast;
    }

    public boolean isUnicast() {
        return unicast;
    }

    public boolean isScheduleDelayElapsed() {
        return scheduleTimestamp <= System.currentTimeMillis();
    }

    /** Epoch ms at which the scheduled SMS is due. */
    public long getTriggerAtTime() {
        return scheduleTimestamp;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(long receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScheduledDateTime() {
        return scheduledDateTime;
    }

    public long getScheduleTimestamp() {
        return scheduleTimestamp;
    }

    public void setScheduleTimestamp(long scheduleTimestamp) {
        this.scheduleTimestamp = scheduleTimestamp;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public boolean isWantFinalSendReport() {
        return wantFinalSendReport;
    }

    public void setWantFinalSendReport(boolean wantFinalSendReport) {
        this.wantFinalSendReport = wantFinalSendReport;
    }

    @Override
    public String toString() {
        return "SmsBean{_id=" + _id + ", id=" + id + ", origin=" + origin + ", destination=" + destination
                + ", message=" + message + ", type=" + type + ", status=" + status
                + ", scheduleTimestamp=" + scheduleTimestamp + ", simSlotIndex=" + simSlotIndex
                + ", unicast=" + unicast + ", wantFinalSendReport=" + wantFinalSendReport + "}";
    }
}
