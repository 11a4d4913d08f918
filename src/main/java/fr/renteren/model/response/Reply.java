package fr.renteren.model.response;

/**
 * A server answer: status code, its text, and the desktop notification setting.
 */
public class Reply {

    /**
     * 0 when never set. The XML info handler also leaves it at 0 for a status that is not a
     * number.
     */
    private int status;
    private String libelle;
    /**
     * False when the answer omits it.
     */
    private boolean desktopNotification;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public boolean isDesktopNotification() {
        return desktopNotification;
    }

    public void setDesktopNotification(boolean desktopNotification) {
        this.desktopNotification = desktopNotification;
    }
}
