package fr.renteren.constants.tables;

/**
 * Table t_sms_part.
 */
public interface T_SMS_Part {
    String[] ALL_COLUMNS = new String[] {
            "_id", "sms__id", "sms_body", "sending_status", "delivery_status", "engine_id",
            "create_date", "update_date" };
}
