/*
 * Rate-limits sends by a period in seconds that is fixed when the monitor is built. pass compares
 * the milliseconds since the last send time stored by PrefManager against that period, and
 * computeRemainingTimeToNextTic gives the seconds still to wait. OrchestratorWorkhorse uses both
 * to postpone a send, and uses getPeriod to schedule the next run.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.SmsBean;

import java.util.Calendar;

public class ThroughputMonitor{


    public static final String TAG = "ThroughputMonitor";

    private long period;
    private SmsBean sms;
    private Context context;



    public ThroughputMonitor(SmsBean sms, Context context) {
        this.sms = sms;
        // computePeriod reads this.sms, so sms must be assigned before this call. Context is
        // passed as an argument because the field is set only afterwards.
        this.period = computePeriod(context);
        this.context = context;

    }

    public long computeRemainingTimeToNextTic() {

        long lastSendTime = PrefManager.getLastSmsSendTime(context);

        long periodInMillis = this.period * 1000;

        long nowInMillis = Calendar.getInstance().getTimeInMillis();
        long elapsedInMillis = nowInMillis - lastSendTime;

        // Integer division truncates: with a 5 s period and 1200 ms elapsed, (5000 - 1200) / 1000
        // gives 3, not 3.8.
        return (periodInMillis - elapsedInMillis)/1000;

    }

    public boolean pass() {


        if (Profiles.INFO){
            Log.i(TAG, "★ Going to check if SMS should be sent or delayed.");
        }


        long lastSendTime = PrefManager.getLastSmsSendTime(context);


        long nowInMillis = Calendar.getInstance().getTimeInMillis();
        long elapsedInMillis = nowInMillis - lastSendTime;


        // With a period of 0 this check never fails unless the stored last-send time lies in the
        // future.
        if (elapsedInMillis < this.period * 1000){
            if (Profiles.DEBUG){
                Log.i(TAG, "★ Slow down to prevent burn out. Aborting!");
            }
            return false;
        }

        return true;

    }



    private long computePeriod(Context context) {

        long ret = PrefReaderHelper.getSendDelay(context);
        // A positive configured delay wins outright. Otherwise the result is that configured
        // value, raised to 2 s only for a non-unicast SMS or one whose history row has a parent id
        // above 0. For example, a delay of 0 on a plain unicast SMS gives period 0, so every send
        // passes.
        if(ret > 0){
            return ret;
        }


        boolean is_broadcast_or_child_sms = !this.sms.isUnicast() || HistoryManager.getParent_idBy_id(this.sms.get_id(), context)>0;
        if (is_broadcast_or_child_sms) {
          ret = 2; //in second

            if (Profiles.INFO){
                Log.i(TAG, "★ SMS is unicast of a broadcast SMS or SMS is broadcast, force the delay to: "+ ret);
            }
        }


        return ret;

    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }
}
