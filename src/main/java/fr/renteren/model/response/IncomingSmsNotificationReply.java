package fr.renteren.model.response;

/**
 * One item of an incoming SMS chunk.
 */
public class IncomingSmsNotificationReply {

    /**
     * The same status and libelle pair as Reply, plus an action, but not a subclass of it.
     */
    private int status;
    private String libelle;
    private String action;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
