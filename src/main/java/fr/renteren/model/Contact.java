package fr.renteren.model;

/**
 * One device contact.
 */
public class Contact {

    private String displayName;
    private String displayNumber;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }
}
