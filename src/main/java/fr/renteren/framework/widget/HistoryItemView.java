/*
 * Builds one history list row by inflating the history_item layout into this LinearLayout and
 * binding its title, message and icon views once in the constructor. Callers fill the row through
 * the three setters, which shorten the message and pick the icon from the sms flags.
 */
package fr.renteren.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.renteren.R;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;

/**
 * A history entry: title, shortened message and an icon reflecting the sms type and status.
 */
public class HistoryItemView extends LinearLayout {

    public static final String TAG = HistoryItemView.class.getSimpleName();

    private final TextView mTextView;
    private final TextView mMessageText;
    private final ImageView mImageView;

    /**
     * Kept so that setIcon can reach the resources when it loads the chosen drawable.
     */
    private final Context mContext;

    public HistoryItemView(final Context context) {
        super(context);
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.history_item, this);

        mTextView = findViewById(R.id.title);
        mMessageText = findViewById(R.id.url);
        mImageView = findViewById(R.id.icon);

    }

    public void setTitle(final String title) {
        mTextView.setText(title);
    }

    public void setMessage(final String message) {
        mMessageText.setText(ellipsis(message));
    }

    /**
     * The rules are checked in order and the first match wins: broadcast beats every status,
     * SEND_ERR beats every type, then scheduled rows go by status. Comparisons ignore case, and a
     * null status equals none of them. Example: an instant sms with a null status is not SENT, so
     * it gets the sending icon. Any combination that matches no rule keeps the unicast default.
     */
    public void setIcon(final String type, final String status, final boolean isBroadcast) {
        int iconId = R.drawable.ic_history_unicast_sms;
        if (isBroadcast) {
            iconId = R.drawable.ic_history_broadcast_sms;
        } else if (SmsStatus.SEND_ERR.toString().equalsIgnoreCase(status)) {
            iconId = R.drawable.ic_history_not_send;
        } else if (SmsType.SCHEDULED_SMS.toString().equalsIgnoreCase(type) && SmsStatus.IN_PROGRESS.toString().equalsIgnoreCase(status)) {
            iconId = R.drawable.ic_history_sending;
        } else if (SmsType.SCHEDULED_SMS.toString().equalsIgnoreCase(type) && SmsStatus.SENT.toString().equalsIgnoreCase(status)) {
            iconId = R.drawable.ic_history_unicast_sms;
        } else if (SmsType.SCHEDULED_SMS.toString().equalsIgnoreCase(type) && SmsStatus.NEW.toString().equalsIgnoreCase(status)) {
            iconId = R.drawable.history_scheduled_sms_item_indicator;
        } else if (SmsType.INSTANT_SMS.toString().equalsIgnoreCase(type) && !SmsStatus.SENT.toString().equalsIgnoreCase(status)) {
            iconId = R.drawable.ic_history_sending;
        }

        mImageView.setImageDrawable(mContext.getResources().getDrawable(iconId));


    }

    /**
     * The message must not be null. Text over 47 characters becomes its first 47 plus "...", 50 in
     * all; 47 or fewer is returned unchanged.
     */
    private String ellipsis(String message) {

        if (message.length() > 47) {
            message = message.substring(0, 47) + "...";
        }

        return message;
    }

}
