/*
 * Pulls new jobs from the back office and turns each into local records. A FETCH_CAMPAIGN job
 * becomes a virtual parent SMS with a FETCH_AND_SEND_CAMPAIGN job record, then queues a
 * campaign_item pull that PullerOfCampaignItems serves. Any other task becomes a NEW SMS, instant
 * or scheduled by its timestamp and optionally marked for a final report. When a relay app number
 * is given, that SMS is backed by a SEND_SMS_V2 job that makes OrchestratorWorkhorse send it
 * through that relay. The orchestrator is started after each such SMS.
 */
package fr.renteren.framework.intentService.pull;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.JobRecord;
import fr.renteren.model.response.JobReply;

public class PullerOfJobs {

    private static final String TAG = "PullerOfJobs";

    public static void pullAndExecNewJob(Context context) {


        String json = BoSpeaker.pullNewJob(context);

        if (Profiles.DEBUG){
            Log.i(TAG, "★ JSON received from server: " + json);
        }

        JobReply jobs[] = JsonParser.parseNewJobs(json);

        // When no jobs arrive, no campaign pull is queued and the orchestrator is not started.
        if (jobs == null || jobs.length == 0) {
            return;
        }

        for (JobReply job : jobs) {

            // Any task other than FETCH_CAMPAIGN, including SEND_CAMPAIGN and unknown names, takes
            // the single-SMS branch.
            if("FETCH_CAMPAIGN".equals(job.getTask())){

                //the campaign is represented locally by a virtual parent SMS
                SmsBean parent_smsBean = new SmsBean();
                parent_smsBean.setId(job.getSmsId());
                parent_smsBean.setDestination(job.getNumbers());
                parent_smsBean.setMessage(job.getMessage());
                parent_smsBean.setSimSlotIndex(job.getSimSlotIndex());

                parent_smsBean.setWantFinalSendReport(true);


                // The parent gets the VIRTUAL type, while the items later created for it are
                // INSTANT children.
                parent_smsBean.setType(SmsType.VIRTUAL_SMS.toString());


                parent_smsBean.setStatus(SmsStatus.NEW.toString());


                long parent_sms_id = HistoryManager.saveOneParentSms(parent_smsBean, context);


                JobRecord jobRecord = new JobRecord();
                jobRecord.setSms_id(parent_sms_id);
                jobRecord.setJobSid(job.getId());
                jobRecord.setSmsSid(job.getSmsId());
                jobRecord.setCampaignSid(job.getCampaignId());
                jobRecord.setStatus(JobStatus.ACTIVE.name());
                // This is the record PullerOfCampaignItems fetches by campaign sid and marks
                // FETCHED_ALL.
                jobRecord.setNature(JobNature.FETCH_AND_SEND_CAMPAIGN.name());
                jobRecord.setTotalSent(0);
                jobRecord.setTotalSms(job.getTotalSms());
                jobRecord.setCreateDate(System.currentTimeMillis());

                JobManager.save(jobRecord, context);


                //trigger the fetch of the campaign items
                Bundle bundle = new Bundle();
                bundle.putLong("campaign_id", job.getCampaignId());
                // A null receiver means no status is reported. The pull is started as a new
                // service intent with PULL_WHAT campaign_item and the campaign id extra.
                PullerFromBoWakefulIntentService.start(context, null, "campaign_item", bundle);


            }


            else{


                SmsBean smsBean = new SmsBean();
                smsBean.setId(job.getSmsId());
                smsBean.setDestination(job.getNumbers());
                smsBean.setMessage(job.getMessage());
                smsBean.setSimSlotIndex(job.getSimSlotIndex());




                if(job.getScheduleTimestamp()>0){
                    // The server timestamp is in seconds and is stored in milliseconds, for
                    // example 90 becomes 90000. The 1000L literal makes the product a long.
                    smsBean.setScheduleTimestamp(job.getScheduleTimestamp()*1000L);
                    smsBean.setType(SmsType.SCHEDULED_SMS.toString());
                }
                else{
                    smsBean.setType(SmsType.INSTANT_SMS.toString());
                }

                // Only a SEND_CAMPAIGN task asks for a final report. OrchestratorWorkhorse then
                // runs its sibling check for this SMS, unless it finds a campaign-item or relay
                // job for it.
                if("SEND_CAMPAIGN".equals(job.getTask())){
                    smsBean.setWantFinalSendReport(true);
                }


                // Saved as PullerHelper does, but the orchestrator is started only after the
                // SEND_SMS_V2 job below is saved, so that the send sees the relay override.
                smsBean.setStatus(SmsStatus.NEW.toString());
                long sms_id = HistoryManager.saveOneOrMoreSms(smsBean, context);

                // The alarm needs the stored sms id, so it is set only after the save.
                if(job.getScheduleTimestamp()>0){
                    //we have the schedule date, now assign an alarm to it
                    AlarmHelper.setupScheduledSmsSending(smsBean.getScheduleTimestamp(), sms_id, context);
                }

                // A relay job is saved only when a relay app number is given.
                // OrchestratorWorkhorse later parses that number as the engine id.
                if(!TextUtils.isEmpty(job.getRelayAppNo())){

                    JobRecord jobRecord = new JobRecord();

                    jobRecord.setSms_id(sms_id);
                    jobRecord.setJobSid(job.getId());
                    jobRecord.setSmsSid(job.getSmsId());

                    jobRecord.setStatus(JobStatus.ACTIVE.name());
                    jobRecord.setNature(JobNature.SEND_SMS_V2.name());
                    jobRecord.setRelayAppId(job.getRelayAppNo());
                    jobRecord.setCreateDate(System.currentTimeMillis());

                    JobManager.save(jobRecord, context);
                }

                // Started once for every non-campaign job, scheduled ones included, so one pull
                // can start the orchestrator several times.
                Orchestrator.start(context);



            }


        }



    }
}
