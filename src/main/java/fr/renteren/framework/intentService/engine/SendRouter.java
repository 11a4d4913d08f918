/*
 * Dispatches an SMS that OrchestratorWorkhorse has approved. It stores the message parts through
 * SmsPartManager, keeping their ids, then sends them either through the local SendEngine with the
 * sent and delivery broadcast receivers or through a relay app. The delivery-report setting comes
 * from preferences and is passed along on both paths.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.core.speaker.RelaySpeaker;
import fr.renteren.core.util.LogHelper;
import fr.renteren.framework.broadcastReceiver.sms.SmsPartDeliveryBroadcastReceiver;
import fr.renteren.framework.broadcastReceiver.sms.SmsPartSentBroadcastReceiver;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.SmsBean;

import java.util.ArrayList;
import java.util.HashSet;

public class SendRouter {

    public static final String TAG = "SendRouter";


    public static void savePartsAndSend(SmsBean smsBean, ArrayList<String> parts, int chosenEngineId, Context context) {

        boolean isDeliveryReportWanted = PrefReaderHelper.isDeliveryReportEnabled(context);

        // Parts are saved before either send path, so both paths receive the ids of stored parts.
        HashSet<Long> partIds = SmsPartManager.saveParts(parts, smsBean.get_id(), chosenEngineId, context);

        // Engine id 0 is the local device; every nonzero id names a relay app.
        if (chosenEngineId == 0) {

            SendEngine.send(smsBean, partIds, parts, isDeliveryReportWanted, context, SmsPartSentBroadcastReceiver.class, SmsPartDeliveryBroadcastReceiver.class);

        } else {
            sendByRelay(smsBean, partIds, parts, isDeliveryReportWanted, chosenEngineId, context);
        }


        LogHelper.writeLog("SMS is going to be sent using engine: " + chosenEngineId, context);

    }

    /**
     * Packs the bean, the part ids and the part texts as Serializable values inside a nested
     * bundle under sms_bean_bundle. The delivery flag and the engine id go in as top-level extras,
     * and RelaySpeaker then starts the relay for that engine id.
     */
    public static void sendByRelay(SmsBean smsBean, HashSet<Long> partIds, ArrayList<String> parts, boolean isDeliveryReportWanted, int engine_id, Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Bundle smsBeanBundle = new Bundle();
        smsBeanBundle.putSerializable("sms_bean", smsBean);
        smsBeanBundle.putSerializable("part__ids", partIds);
        smsBeanBundle.putSerializable("parts", parts);
        bundle.putBundle("sms_bean_bundle", smsBeanBundle);
        intent.putExtras(bundle);
        intent.putExtra("is_delivery_report_wanted", isDeliveryReportWanted);
        intent.putExtra("engine_id", engine_id);

        RelaySpeaker.startRelay(engine_id, intent, context);

    }
}
