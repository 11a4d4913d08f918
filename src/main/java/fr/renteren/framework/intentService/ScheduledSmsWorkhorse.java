package fr.renteren.framework.intentService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.model.SmsBean;

public class ScheduledSmsWorkhorse {

    // TAG
    final private static String TAG = ScheduledSmsWorkhorse.class.getSimpleName();



    /**
     * Uses "the_bundle" as set by both start methods of ScheduledSmsWakefulIntentService.
     */
    public static void labor(Intent intent, Context context) {
        // Scenario 1: The bundle is not null, so a specific SMS is requested
        Bundle optionalBundle = intent.getBundleExtra("the_bundle");
        if (optionalBundle != null) handleSpecificScheduledSms(optionalBundle, context);
            // Scenario 2: The bundle is null, so the next scheduled SMS is looked up
        else handleNonTriggeredScheduledSms(0, context);
    }

    private static void handleSpecificScheduledSms(Bundle bundle, Context context) {
        // Get the _id of the requested SMS
        String _idString = bundle.getString("sms__id");
        if (Profiles.INFO)  Log.i(TAG, "★ Going to retrieve SMS by _id. _id: " + _idString);
        // A null or non-numeric sms__id makes Long.valueOf throw; it is caught below and the
        // request is dropped.
        try {
            Long _id = Long.valueOf(_idString);
            // Retrieve the SMS from database
            SmsBean smsBean;
            smsBean = HistoryManager.getBy_id(_id, context);
            // Check if null
            if (Profiles.INFO)  Log.i(TAG, "★ SMS retrieved from database is: " + smsBean);
            if (smsBean == null) {
                if (Profiles.WARN)  Log.w(TAG, "✘ WTF, SMS is null. Aborting!");
                return;
            } else {
                // A broadcast SMS has its parent and children updated, a single SMS only itself...
                if (smsBean.isBroadcast()) HistoryManager.updateSmsTypeForParentAndChild(_id, SmsType.INSTANT_SMS, context);
                else HistoryManager.updateSmsType(_id, SmsType.INSTANT_SMS, context);
                // Now start orchestrator
                Orchestrator.start(context);
            }
        } catch (Exception e) {
            if (Profiles.ERROR)  Log.e(TAG, "✘", e);
        }
    }

    private static void handleNonTriggeredScheduledSms(long last_id, Context context) {
        SmsBean smsBean = HistoryManager.getNextScheduledUnicastSms(last_id, context);
        if (Profiles.INFO)  Log.i(TAG, "★ SMS retrieved from database is: " + smsBean);

        if (smsBean == null) return;
        else {
            // If the schedule delay has elapsed the SMS is sent now and an alarm is set for the
            // following scheduled SMS; otherwise the SMS is reset to NEW and an alarm is set for it.
            if (smsBean.isScheduleDelayElapsed()) {
                sendOrDelayScheduledSms(smsBean, context);
                // Look up the following scheduled SMS
                SmsBean nextSmsBean = HistoryManager.getNextScheduledUnicastSms(smsBean.get_id(), context);
                if (nextSmsBean != null) {
                    // The alarm takes the trigger time and the id of the following SMS.
                    AlarmHelper.setupScheduledSmsSending(nextSmsBean.getTriggerAtTime(), nextSmsBean.get_id(), context);
                }
            } else {
                // Not yet due: status goes back to NEW while the type stays scheduled, so the
                // orchestrator does not send it before the alarm.
                HistoryManager.updateSmsStatus(smsBean.get_id(), SmsStatus.NEW, context);
                AlarmHelper.setupScheduledSmsSending(smsBean.getTriggerAtTime(), smsBean.get_id(), context);
            }
        }
    }

    // Turn the SMS into an instant one and start sending
    private static void sendOrDelayScheduledSms(SmsBean smsBean, Context context) {
        // The type change comes before the orchestrator starts, so the orchestrator sees the SMS
        // as instant.
        HistoryManager.updateSmsType(smsBean.get_id(), SmsType.INSTANT_SMS, context);
        Orchestrator.start(context);
    }



}
