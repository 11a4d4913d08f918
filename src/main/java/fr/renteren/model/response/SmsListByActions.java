package fr.renteren.model.response;

import fr.renteren.model.SmsBean;

import java.util.List;

/**
 * A server command naming actions to run on a list of SMS.
 */
public class SmsListByActions {

    /**
     * One string holds the actions for the whole list, not one per message; messages is null if
     * never set.
     */
    private String actions;
    private List<SmsBean> messages;

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public List<SmsBean> getMessages() {
        return messages;
    }

    public void setMessages(List<SmsBean> messages) {
        this.messages = messages;
    }
}
