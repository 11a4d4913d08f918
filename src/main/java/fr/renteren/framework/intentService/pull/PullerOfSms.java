package fr.renteren.framework.intentService.pull;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsType;
import fr.renteren.core.data.json.JsonParser;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.model.SmsBean;
import fr.renteren.model.response.JobReply;

public class PullerOfSms {

    private static final String TAG = "PullerOfSms";

    /**
     * Queues each SMS pulled from /api/v1/sms/pull and returns the engine chosen for them: 0, the
     * local engine.
     */
    public static int pullAndExecNewSms(Context context) {

        String json = BoSpeaker.pullNewSms(context);

        if (Profiles.DEBUG) {
            Log.i(TAG, "★ JSON received from server: " + json);
        }

        JobReply jobs[] = JsonParser.parseNewJobs(json);

        if (jobs == null) {
            return 0;
        }

        for (JobReply job : jobs) {
            SmsBean smsBean = new SmsBean();
            smsBean.setId(job.getSmsId());
            smsBean.setDestination(job.getNumbers());
            smsBean.setMessage(job.getMessage());
            smsBean.setSimSlotIndex(job.getSimSlotIndex());
            smsBean.setType(SmsType.INSTANT_SMS.toString());

            PullerHelper.stampSmsAndSaveAndCallOrchestrator(smsBean, context);
        }

        return 0;
    }
}
