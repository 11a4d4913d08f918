/*
 * Performs one back-office pull chosen by the PULL_WHAT extra and reports progress to an optional
 * ResultReceiver.
 */
package fr.renteren.framework.intentService.pull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PullerFromBoWorkhorse {


    public static void labor(Intent originator, Context context) {


        final ResultReceiver receiver = originator.getParcelableExtra(
                "fr.renteren.extra.STATUS_RECEIVER");
        // STATUS_RUNNING is sent before any network work. A null receiver just means no progress
        // is reported.
        if (receiver != null) {
            receiver.send(PullerHelper.STATUS_RUNNING, Bundle.EMPTY);
        }

        String PULL_WHAT = originator.getStringExtra("PULL_WHAT");

        if ("new_sms".equals(PULL_WHAT)) {

            int chosenEngine = 0;

            PullerOfJobs.pullAndExecNewJob(context);
            chosenEngine = PullerOfSms.pullAndExecNewSms(context);

            if (receiver != null) {
                // The result code here is the engine id returned by PullerOfSms, not one of the
                // PullerHelper status codes.
                receiver.send(chosenEngine, Bundle.EMPTY);
            }

        }
        else if ("campaign_item".equals(PULL_WHAT)) {

            Bundle extras = originator.getExtras();
            long campaign_sid = extras.getLong("campaign_id");

            PullerOfCampaignItems.pullAndExecCampaignItemJobs(campaign_sid, context);

        }

        else{
            // Any other selector, including a missing one, pulls only jobs.
            PullerOfJobs.pullAndExecNewJob(context);
        }
    }
}
