/*
 * Holds the result codes sent to pull status receivers, and the shared step that queues a pulled
 * SMS.
 */
package fr.renteren.framework.intentService.pull;

import android.content.Context;

import fr.renteren.constants.SmsStatus;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.model.SmsBean;

public class PullerHelper {

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NETWORK_ERROR = 4;


    private static final String TAG = "PullerHelper";


    /**
     * Status is set to NEW and the SMS is saved before Orchestrator.start, so the orchestrator's
     * queue read can find it. The returned id is the one from saveOneOrMoreSms.
     */
    public static long stampSmsAndSaveAndCallOrchestrator(SmsBean smsBean, Context context) {

        smsBean.setStatus(SmsStatus.NEW.toString());

        long smsId = HistoryManager.saveOneOrMoreSms(smsBean, context);

        //Now let the orchestrator reacts
        Orchestrator.start(context);

        return smsId;
    }
}
