package fr.renteren.common.data.json;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fr.renteren.Profiles;

/**
 * Builds the final send report posted to /api/v3/final-send-report for a campaign, broadcast or
 * unicast SMS. Shape:
 * <pre>
 * {"smsId": 42, "totalQuantity": 0,
 *  "items": [{"id": 7, "destination": "+33600000001", "status": "SENT", "sentReport": "...",
 *             "deliveryReport": "...", "executionTimestamp": 1700000000000}, ...]}
 * </pre>
 * smsId is the server id of the parent SMS; totalQuantity is the number the caller gives (the
 * children not yet executed); items holds one object per history row of the cursor, in cursor
 * order: the row's server id, its title (the destination), sms_status, sent_report,
 * delivery_report and execution_timestamp. A column that is null in the row is null in the item.
 */
public class JsonHandler {

    private static final String TAG = JsonHandler.class.getSimpleName();

    /**
     * Reads every row of the cursor from the start; the cursor is not closed here.
     */
    public static String buildFinalSendReport(Cursor historyCursor, long smsServerId, int totalQuantity) throws JSONException {
        JSONArray items = new JSONArray();

        if (historyCursor.moveToFirst()) {
            do {
                JSONObject item = new JSONObject();
                item.put("id", historyCursor.getLong(historyCursor.getColumnIndexOrThrow("id")));
                item.put("destination", value(historyCursor, "title"));
                item.put("status", value(historyCursor, "sms_status"));
                item.put("sentReport", value(historyCursor, "sent_report"));
                item.put("deliveryReport", value(historyCursor, "delivery_report"));
                item.put("executionTimestamp", value(historyCursor, "execution_timestamp"));
                items.put(item);
            } while (historyCursor.moveToNext());
        }

        JSONObject report = new JSONObject();
        report.put("smsId", smsServerId);
        report.put("totalQuantity", totalQuantity);
        report.put("items", items);

        if (Profiles.DEBUG) Log.d(TAG, "★ Final send report built with " + items.length() + " items");
        return report.toString();
    }

    /** The column's value as a Long or a String, or JSONObject.NULL when the column is null. */
    private static Object value(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        if (c.isNull(index)) {
            return JSONObject.NULL;
        }
        return c.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(index) : c.getString(index);
    }
}
