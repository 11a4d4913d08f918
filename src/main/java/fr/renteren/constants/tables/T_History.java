package fr.renteren.constants.tables;

/**
 * Table history.
 */
public interface T_History {
    String[] ALL_COLUMNS = new String[] {
            "_id", "parent__id", "id", "message", "title", "receive_time", "scheduled_date_time",
            "schedule_timestamp", "is_job", "is_unicast", "want_final_send_report", "sms_type",
            "sms_status", "sms_status_change_date", "sent_report", "delivery_report", "engine_id",
            "execution_timestamp", "sent_report_timestamp", "sim_slot_index", "delivery_report_timestamp" };
}
