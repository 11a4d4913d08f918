package fr.renteren.model.response;

/**
 * The user's server-side preferences sent with an access token.
 */
public class UserPreferencesReply {

    /**
     * Boxed, so null means the preference was not sent. desktopNotification instead falls back to
     * false.
     */
    private Boolean recordMessages;
    private boolean desktopNotification;

    public Boolean getRecordMessages() {
        return recordMessages;
    }

    public void setRecordMessages(Boolean recordMessages) {
        this.recordMessages = recordMessages;
    }

    public boolean isDesktopNotification() {
        return desktopNotification;
    }

    public void setDesktopNotification(boolean desktopNotification) {
        this.desktopNotification = desktopNotification;
    }
}
