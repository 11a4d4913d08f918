package fr.renteren.constants;

/**
 * Status of a history row; toString() is the stored text.
 */
public enum SmsStatus {
    NEW, SENT, SEND_ERR, IN_PROGRESS, CANCELED, $EXECUTED
}
