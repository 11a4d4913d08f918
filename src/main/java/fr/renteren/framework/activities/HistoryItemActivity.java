/*
 * Shows the details of one sent-message history entry and lets the user start a new message to the
 * same recipient, resend its text, or delete it. onCreate takes the entry from a nested bundle in
 * the launching intent, either as a serialized object or as an id looked up through
 * HistoryManager, and displayData then fills the text views. While the activity is resumed, a
 * local broadcast receiver listens for the refresh action so that refreshData can reload the entry
 * by id and redraw. The receiver is registered in onResume and unregistered in onPause, so it only
 * acts while the screen is in the foreground.
 */
package fr.renteren.framework.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.constants.HistoryTab;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.util.UIHelper;
import fr.renteren.framework.broadcastReceiver.local.RefreshHistoryItemBReceiver;
import fr.renteren.framework.intentService.IntentBuilder;
import fr.renteren.model.repository.HistoryItem;

import java.io.Serializable;
import java.text.DateFormat;

public class HistoryItemActivity extends Activity {
    public static final String TAG = "HistoryItemActivity";
    /**
     * Entry currently displayed. It stays null when the intent carried no extras; in that case no
     * button gets a listener and refreshData reports the problem instead of reloading.
     */
    HistoryItem historyItem;

    /**
     * Receiver that is handed this activity; it only listens between onResume and onPause, so
     * creating it here does not start delivery.
     */
    private BroadcastReceiver mMessageReceiver = new RefreshHistoryItemBReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_item_activity);
        UIHelper.setupOnHomeClick(this);

        Bundle intentExtras = getIntent().getExtras();
        // Without extras there is nothing to show: the layout keeps its defaults and none of the
        // three buttons is wired.
        if (intentExtras == null) {
            return;
        }
        historyItem = HistoryItemActivity.extractHistoryItemFromExtra(intentExtras, getApplicationContext());
        // displayData dereferences historyItem without a null check, so it must run after the
        // assignment above.
        displayData();

        setupOnNewBtnClick();
        setupOnResendBtnClick();
        setupOnDeleteBtnClick();
    }

    /**
     * Update the UI with datas in the model
     */
    private void displayData() {
        // title : To 'Mum'
        ((TextView) findViewById(R.id.history_title)).setText(getString(R.string.to, historyItem.getTitle()));

        // message
        ((TextView) findViewById(R.id.history_message)).setText(historyItem.getMessage());

        // time
        ((TextView) findViewById(R.id.history_time)).setText(timestamp_to_formatted_datetime(historyItem.getPushTimestamp()));

        // push_timestamp
        ((TextView) findViewById(R.id.push_timestamp)).setText(timestamp_to_formatted_datetime(historyItem.getPushTimestamp()));

        // Execution Report
        TextView ExecutionReportTV = findViewById(R.id.execution_timestamp);
        // A timestamp of 0 or less is treated as not executed and shows N/A, instead of formatting
        // 0 as the epoch date.
        if (historyItem.getExecutionTimestamp() > 0) {
            ExecutionReportTV.setText(timestamp_to_formatted_datetime(historyItem.getExecutionTimestamp()));
        } else {
            ExecutionReportTV.setText("N/A");
        }

        // Sent Report
        TextView SentReportTV = findViewById(R.id.sent_report);
        // A report counts only when it is non-null and non-empty; otherwise N/A is shown and the
        // report-timestamp view is left untouched.
        if (historyItem.getSentReport() != null && !historyItem.getSentReport().isEmpty()) {
            SentReportTV.setText(historyItem.getSentReport());
            // Sent Report Timestamp
            ((TextView) findViewById(R.id.sent_report_timestamp)).setText(timestamp_to_formatted_datetime(historyItem.getSentReportTimestamp()));
        } else {
            SentReportTV.setText("N/A");
        }

        // Delivery Report
        TextView DeliveryReportTV = findViewById(R.id.delivery_report);
        // Same rule as the sent report: the timestamp view is filled only alongside a non-empty
        // report.
        if (historyItem.getDeliveryReport() != null && !historyItem.getDeliveryReport().isEmpty()) {
            DeliveryReportTV.setText(historyItem.getDeliveryReport());
            // Delivery Report Timestamp
            ((TextView) findViewById(R.id.delivery_report_timestamp)).setText(timestamp_to_formatted_datetime(historyItem.getDeliveryReportTimestamp()));
        } else {
            DeliveryReportTV.setText("N/A");
        }
    }

    /**
     * Convert this SMS date into a good formatted date
     */
    private String timestamp_to_formatted_datetime(long timestamp) {
        // Both formats follow the device locale and its 12/24-hour setting, and they are rebuilt
        // on every call.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getApplicationContext());
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
        String date = dateFormat.format(timestamp);
        String time = timeFormat.format(timestamp);
        // The result is the long date, a space, then the R.string.at template filled with the
        // time.
        return String.format("%s %s", date, getString(R.string.at, time));
    }

    private void setupOnNewBtnClick() {
        ImageView mNewSmsBtn;
        mNewSmsBtn = findViewById(R.id.new_sms);
        mNewSmsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the send screen with this entry's title as recipient and no text.
                startActivity(IntentBuilder.buildIntentForSendSms(historyItem.getTitle(), null));
            }
        });
    }

    private void setupOnResendBtnClick() {
        ImageView mResendBtn;
        mResendBtn = findViewById(R.id.resend);
        mResendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the send screen with the original text and no recipient.
                startActivity(IntentBuilder.buildIntentForSendSms(null, historyItem.getMessage()));
            }
        });
    }

    private void setupOnDeleteBtnClick() {
        ImageView mDeleteBtn;
        mDeleteBtn = findViewById(R.id.delete);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletion is done by _id. setResult must come before finish so that result code 2
                // reaches the caller's onActivityResult.
                HistoryManager.deleteHistory(historyItem.get_id(), getApplicationContext());
                setResult(2);
                finish();
            }
        });
    }

    /**
     * The history item is either serialized in the bundle, or retrieved from the database
     * by its _id when it is not.
     */
    public static HistoryItem extractHistoryItemFromExtra(Bundle extras, Context context) {
        // Precondition: the extras must hold a "history_item_bundle" bundle, otherwise
        // getSerializable below is called on null and throws NullPointerException.
        Bundle mBundle = extras.getBundle("history_item_bundle");
        HistoryItem myHistory = null;
        Serializable tmp = mBundle.getSerializable("history_item");
        // A serialized item takes priority. Only when it is absent is "sms__id" used, and getLong
        // returns 0 when that key is missing, so the lookup then asks for id 0.
        if (tmp != null) {
            myHistory = (HistoryItem) tmp;
        } else {
            long _id = mBundle.getLong("sms__id");
            if (Profiles.INFO) {
                Log.i(TAG, "★ Going to retrieve SMS by _id. _id: " + _id);
            }
            myHistory = HistoryManager.getBy_idAsHistoryItem(_id, context);
        }
        return myHistory;
    }

    public static HistoryTab extractCurrentTabFromExtra(Bundle extras) {
        // Reads the originating tab from the same nested bundle. It returns null when
        // "history_tab" was not put, and the cast throws ClassCastException if another type is
        // stored there.
        return (HistoryTab) extras.getBundle("history_item_bundle").getSerializable("history_tab");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh broadcasts sent while the activity is paused are not delivered, and resuming
        // does not reload by itself, so the view updates only on a later broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("fr.renteren.refresh_data"));
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }


    /**
     * Reloads the history item from the database and updates the view.
     */
    public void refreshData() {
        if (historyItem == null) {
            // historyItem is null only when the activity started without extras; the case is
            // logged and sent to Bugsnag rather than thrown.
            Log.e(TAG, "WTF, HistoryItem is null");
            Bugsnag.notify(new Exception("WTF, HistoryItem is null"));
            return;
        }
        // The entry is reloaded by its stored _id and the object is replaced as a whole before the
        // view is redrawn.
        historyItem = HistoryManager.getBy_idAsHistoryItem(historyItem.get_id(), this);
        displayData();
    }


}
