package fr.renteren.core.data.json;

/**
 * A representation of Incoming Sms Notification Request FROM server
 */
public enum IncomingSmsNotificationRequest {
    ID("id"),
    ACTIONS("actions"),
    MESSAGES("messages");
    private String value;

    IncomingSmsNotificationRequest(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
