package fr.renteren.constants;

/**
 * Nature of a job record, stored through name().
 */
public enum JobNature {
    FETCH_AND_SEND_CAMPAIGN, CAMPAIGN_ITEM, SEND_SMS_V2, NO_MORE_ITEM
}
