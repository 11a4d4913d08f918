package fr.renteren.constants;

/**
 * Type of a history row; toString() is the stored text.
 */
public enum SmsType {
    INSTANT_SMS, SCHEDULED_SMS, VIRTUAL_SMS
}
