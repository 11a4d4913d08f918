package fr.renteren.model.repository;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One history row as shown by the history item screen.
 */
public class HistoryItem implements Serializable {

    /**
     * Kept fixed so the serialized form stays readable while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private long _id;
    private String title;
    private String message;
    private long pushTimestamp;
    private long executionTimestamp;
    private String sentReport;
    private long sentReportTimestamp;
    private String deliveryReport;
    private long deliveryReportTimestamp;

    /**
     * Reads the current row of a history cursor; only the given columns are read.
     */
    public HistoryItem(Cursor c, String[] columns) {
        // A column left out of the array keeps its default, null for texts and 0 for numbers, so a
        // caller must list every column it will later read.
        List<String> cols = Arrays.asList(columns);
        // getColumnIndexOrThrow throws IllegalArgumentException when a listed column is not in the
        // cursor, so the array must match the query's projection.
        if (cols.contains("_id")) _id = c.getLong(c.getColumnIndexOrThrow("_id"));
        if (cols.contains("title")) title = c.getString(c.getColumnIndexOrThrow("title"));
        if (cols.contains("message")) message = c.getString(c.getColumnIndexOrThrow("message"));
        // The push time is read from receive_time, not from a column named after the field.
        if (cols.contains("receive_time")) pushTimestamp = c.getLong(c.getColumnIndexOrThrow("receive_time"));
        if (cols.contains("execution_timestamp")) executionTimestamp = c.getLong(c.getColumnIndexOrThrow("execution_timestamp"));
        if (cols.contains("sent_report")) sentReport = c.getString(c.getColumnIndexOrThrow("sent_report"));
        if (cols.contains("sent_report_timestamp")) sentReportTimestamp = c.getLong(c.getColumnIndexOrThrow("sent_report_timestamp"));
        if (cols.contains("delivery_report")) deliveryReport = c.getString(c.getColumnIndexOrThrow("delivery_report"));
        if (cols.contains("delivery_report_timestamp")) deliveryReportTimestamp = c.getLong(c.getColumnIndexOrThrow("delivery_report_timestamp"));
    }

    public long get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getPushTimestamp() {
        return pushTimestamp;
    }

    public long getExecutionTimestamp() {
        return executionTimestamp;
    }

    public String getSentReport() {
        return sentReport;
    }

    public long getSentReportTimestamp() {
        return sentReportTimestamp;
    }

    public String getDeliveryReport() {
        return deliveryReport;
    }

    public long getDeliveryReportTimestamp() {
        return deliveryReportTimestamp;
    }
}
