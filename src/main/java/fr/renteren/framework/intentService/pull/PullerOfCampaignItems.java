/*
 * Fetches the pending items of one campaign from the back office. Each item is queued as a child
 * SMS of the campaign's virtual parent SMS, with a CAMPAIGN_ITEM job record that
 * OrchestratorWorkhorse later finds by SMS id to count sends. A reply made of a single
 * NO_MORE_ITEM task instead marks the parent FETCH_AND_SEND_CAMPAIGN job as FETCHED_ALL. The
 * orchestrator is started once, after all items are stored.
 */
package fr.renteren.framework.intentService.pull;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.JobNature;
import fr.renteren.constants.JobStatus;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.core.data.json.JsonParser;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.JobManager;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.JobRecord;
import fr.renteren.model.response.JobReply;

public class PullerOfCampaignItems {

    private static final String TAG = "PullerOfCampaignItems";

    public static void pullAndExecCampaignItemJobs(long campaign_sid, Context context) {

        String json = BoSpeaker.pullCampaignItemJobs(campaign_sid, context);
        JobReply jobs[] = JsonParser.parseNewJobs(json);


        // The parent job is looked up by campaign sid before the empty check. Its sms id becomes
        // the parent of each child row.
        JobRecord fetch_and_send_parent_job_rec = JobManager.getJobByCampaignId(campaign_sid, JobNature.FETCH_AND_SEND_CAMPAIGN.name(), context);

        // A null or empty job array leaves the parent job status unchanged and starts nothing.
        if (jobs == null || jobs.length == 0) {
            return;
        }


        // NO_MORE_ITEM is recognised only as the sole job. Mixed with other jobs, it would go
        // through the loop like an item.
        if (jobs.length == 1 && JobNature.NO_MORE_ITEM.name().equals(jobs[0].getTask())) {

            //update the status of the parent to fetched_all and we are done

            JobManager.updateStatusBy_id(JobStatus.FETCHED_ALL.name(), fetch_and_send_parent_job_rec.get_id(), context);
            if (Profiles.DEBUG) {
                Log.i(TAG, "★ No more job of type campaign_item. Aborting!");
            }

            return;

        }



        for (JobReply job : jobs) {


            SmsBean smsBean = new SmsBean();
            smsBean.setId(job.getSmsId());
            smsBean.setDestination(job.getNumbers());
            smsBean.setMessage(job.getMessage());
            smsBean.setSimSlotIndex(job.getSimSlotIndex());

            // Every item requests a final report, so the orchestrator runs the last-campaign-item
            // check after each send.
            smsBean.setWantFinalSendReport(true);


            smsBean.setType(SmsType.INSTANT_SMS.toString());


            smsBean.setStatus(SmsStatus.NEW.toString());


            long initial_sms_id = HistoryManager.saveOneChildSms(smsBean, fetch_and_send_parent_job_rec.getSms_id(), context);


            JobRecord jobRecord = new JobRecord();
            jobRecord.setSms_id(initial_sms_id);
            jobRecord.setJobSid(job.getId());
            jobRecord.setSmsSid(job.getSmsId());
            jobRecord.setCampaignSid(job.getCampaignId());
            jobRecord.setStatus(JobStatus.ACTIVE.name());
            jobRecord.setNature(JobNature.CAMPAIGN_ITEM.name());
            jobRecord.setTotalSent(0);
            jobRecord.setTotalSms(job.getTotalSms());
            jobRecord.setCreateDate(System.currentTimeMillis());

            JobManager.save(jobRecord, context);


        }

        Orchestrator.start(context);


    }
}
