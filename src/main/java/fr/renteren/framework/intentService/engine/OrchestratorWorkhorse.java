/*
 * Runs one pass of the SMS send pipeline for an incoming intent. An intent without a TASK extra
 * sends the next queued SMS, and one with any TASK cancels the SMS named by its sms_id extra. A
 * send takes the next SMS from HistoryManager and passes it through the cancel filter, the
 * ThroughputMonitor rate gate and the engine capacity check; a failing check postpones the
 * orchestrator alarm instead of sending. On success it records the execution, updates campaign or
 * relay job records, hands the parts to SendRouter, stamps the last send time and schedules the
 * next run one throughput period later.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import fr.renteren.Profiles;
import fr.renteren.constants.JobNature;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.JobManager;
import fr.renteren.core.manager.pref.CampaignCompletionManager;
import fr.renteren.core.util.LogHelper;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.JobRecord;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OrchestratorWorkhorse{

    /**
     * Starts true, so a worker that never entered sendWork reads as finished. Within sendWork it
     * also gathers the verdicts of the cancel, throughput and capacity checks.
     */
    private boolean iWantToFinish = true;
    private String TAG;
    private Context context;

    public OrchestratorWorkhorse(String TAG, Context context) {
        this.TAG = TAG;
        this.context = context;
    }

    public void labor(Intent intent) { {

            if (Profiles.DEBUG) {
                Log.i(TAG, "★ Started!");
            }

            // Any non-empty TASK value is treated as a cancellation; no task name is told apart
            // from another.
            String TASK = intent.getStringExtra("TASK");
            if (TextUtils.isEmpty(TASK)) {
                //nothing special, this is a request to send an SMS
                sendWork();
            } else{
                cancelWork(intent);
            }

        }
    }

    private void cancelWork(Intent intent) {
        // A missing sms_id extra yields 0, which is passed to CancelFilter unchanged.
        long sms_id = intent.getLongExtra("sms_id", 0);
        CancelFilter.cancelByIdIfScheduled(sms_id, context);
    }



    private void sendWork() {
        // Cleared first so that each gate below can raise it on its own. One raised flag is enough
        // to skip the send at the check after the capacity test.
        iWantToFinish = false;
        SmsBean smsBean = HistoryManager.getNext(context);

        if (smsBean == null) {
            if (Profiles.DEBUG){
                Log.i(TAG, "★ SMS queue is empty. Aborting!");
            }
            iWantToFinish = true;

            return;
        }

        //////////////////////////////////////////////////////////////////////
        //check if the SMS has been canceled before
        if(!CancelFilter.pass(smsBean.get_id(), context)){
            // This does not return on its own; the send is stopped by the iWantToFinish check
            // further down. The next queued SMS is due now, unless a check below postpones it.
            AlarmHelper.postponeOrchestrator(context, 0);
            iWantToFinish = true;
        }
        //////////////////////////////////////////////////////////////////////



        ThroughputMonitor throughputMonitor = new ThroughputMonitor(smsBean, context);
        // The gate compares the time since the last recorded send with the period. When it is too
        // early, the alarm is set for the remaining seconds: with a 2 s period and 500 ms elapsed,
        // that is (2000 - 500) / 1000 = 1 s after integer division.
        if (!throughputMonitor.pass()) {

            AlarmHelper.postponeOrchestrator(context, throughputMonitor.computeRemainingTimeToNextTic());

            iWantToFinish = true;
        }

        // getParts trims the stored message before splitting. Both the part count that chooses the
        // engine and the parts saved later therefore come from the trimmed text.
        ArrayList<String> parts = getParts(smsBean);
        int chosenEngineId = AndroidLimitMonitor.getSendEngineId(parts.size(), context);

        // -1 means no engine can take this many parts right now. The retry waits one full
        // throughput period, not the remaining time used by the rate gate.
        if (chosenEngineId == -1) {

            if (Profiles.DEBUG) {
                Log.i(TAG, "★ No engine has free capacity. Postponing!");
            }

            AlarmHelper.postponeOrchestrator(context, throughputMonitor.getPeriod());
            iWantToFinish = true;
        }

        if (iWantToFinish) {
            return;
        }

        // Recorded before the job lookups and before the actual send, under the engine picked by
        // capacity.
        HistoryManager.set_execution_timestamp_and_update_status(smsBean.get_id(), chosenEngineId, context);

        LogHelper.writeLog("Execution of SMS _id: "+smsBean.get_id(), context);

        //if task is a campaign item, check if SMS is the last item of campaign. If so, schedule the final report
        JobRecord maybe_this_task_is_from_a_campaign = JobManager.getJobBySms_idAndNature(smsBean.get_id(), JobNature.CAMPAIGN_ITEM, context);
        if(maybe_this_task_is_from_a_campaign!=null){
            // incrementTotalSent returns the job record for the campaign sid, and that record is
            // what the last-item check receives. The counter rises before the SMS is handed to
            // SendRouter.
            JobRecord fetchAndSendRecord = JobManager.incrementTotalSent(maybe_this_task_is_from_a_campaign.getCampaignSid(), context);
            if(smsBean.isWantFinalSendReport()){
                CampaignCompletionManager.if_i_am_the_last_campaign_item_schedule_sending_report(fetchAndSendRecord, context);
            }
        }
        else{
            JobRecord maybe_this_task_is_from_a_sms_v2 = JobManager.getJobBySms_idAndNature(smsBean.get_id(), JobNature.SEND_SMS_V2, context);
            if(maybe_this_task_is_from_a_sms_v2!=null){
                //Replace the engine id by the instructedEngineId
                if(TextUtils.isEmpty(maybe_this_task_is_from_a_sms_v2.getRelayAppId())){
                    //do nothing
                }
                else{
                    // The relay id is stored as text by PullerOfJobs. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException, which ends the pass after the
                    // execution was recorded but before anything is sent or rescheduled.
                    chosenEngineId = Integer.parseInt(maybe_this_task_is_from_a_sms_v2.getRelayAppId());
                    // The execution is recorded again, under the engine that sends it.
                    HistoryManager.set_execution_timestamp_and_update_status(smsBean.get_id(), chosenEngineId, context);
                    //log the fact that this has been forced
                    Crashlytics.log(android.util.Log.INFO, TAG, "★ ChoosenEngineId has been forced to the instructedEngineId");

                }

            }else{
                // Only an SMS that is neither a campaign item nor a relay job reaches the sibling
                // check, and only when a final report was requested, as PullerOfJobs does for
                // SEND_CAMPAIGN tasks.
                if(smsBean.isWantFinalSendReport()){
                    CampaignCompletionManager.if_i_am_the_last_brother_schedule_sending_report(smsBean.get_id(), context);
                }
            }

        }



        LogHelper.writeLog("Going to call SendRouter.savePartsAndSend. sms _id : "+smsBean.get_id(), context);
        // Engine 0 sends through the local SendEngine path; any other id goes to a relay app.
        SendRouter.savePartsAndSend(smsBean, parts, chosenEngineId, context);
        LogHelper.writeLog("After call of SendRouter.savePartsAndSend. sms _id : "+smsBean.get_id()+". chosenEngineId: " + chosenEngineId +".", context);
        // This timestamp is what ThroughputMonitor.pass reads on the next run, so it must follow
        // the send for the rate gate to hold.
        PrefManager.setLastSmsSendTimeToNow(context);

        if(Profiles.DEBUG) {
            Log.i(TAG, "★ Orchestrator finishing normally after a send operation. Going to postpone it to run again");
        }
        // Rescheduled by the period even if the queue is now empty; the next run finds the empty
        // queue and stops.
        scheduleMe(throughputMonitor.getPeriod());
        iWantToFinish = true;

    }


    /**
     * A partial wake lock is taken with no timeout and held for the whole delay. It is released
     * only when the delayed runnable runs, so the CPU stays awake until Orchestrator.start is
     * called. The delay is in seconds, and a period of 0 restarts the orchestrator at once.
     */
    private void scheduleMe(long delay) {



        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wl = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "renteren:MyWakeLockTag");

            wl.acquire();

            // restart the orchestrator, then release the wake lock
            Runnable myRunnable = new Runnable() {
                public void run() {
                    try {
                        Orchestrator.start(context);
                    } finally {
                        // Released even when Orchestrator.start throws.
                        wl.release();
                    }
                }
            };



        if (Profiles.DEBUG) {
            Log.i(TAG, "★ Setup an executor to start the orchestrator in " + delay + " seconds");
        }

        ExecutorSingleton.getInstance().schedule(myRunnable, delay, TimeUnit.SECONDS);
    }

    private ArrayList<String> getParts(final SmsBean smsBean) {

        SmsManager smsManager = SmsManager.getDefault();

        // Writes the trimmed message back into the bean, so callers see the trimmed text
        // afterwards.
        smsBean.setMessage(smsBean.getMessage().trim());


        // divideMessage splits the text by the platform's SMS size rules. Its count is what
        // AndroidLimitMonitor weighs against engine capacity.
        ArrayList<String> parts = smsManager.divideMessage(smsBean.getMessage());

        if (Profiles.INFO) {
            Log.i(TAG, "★ Returning " + parts.size() + " parts from this SMS.");
        }

        return parts;
    }

    public boolean isiWantToFinish() {
        return iWantToFinish;
    }

    public void setiWantToFinish(boolean iWantToFinish) {
        this.iWantToFinish = iWantToFinish;
    }
}
