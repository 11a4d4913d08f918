package fr.renteren.model.response;

import java.util.List;

/**
 * One chunk of the server's answer to posted incoming SMS.
 */
public class IncomingSmsChunk {

    private int id;
    /**
     * Stays null when the chunk carries no items; nothing here swaps it for an empty list.
     */
    private List<IncomingSmsNotificationReply> incomingSmsNotificationReply;

    public void setId(int id) {
        this.id = id;
    }

    public void setIncomingSmsNotificationReply(List<IncomingSmsNotificationReply> incomingSmsNotificationReply) {
        this.incomingSmsNotificationReply = incomingSmsNotificationReply;
    }
}
