package fr.renteren.framework.intentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import fr.renteren.R;
import fr.renteren.constants.JobNature;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.JobManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.framework.helpers.PrefWriterHelper;
import fr.renteren.framework.helpers.PrefsHelper;
import fr.renteren.framework.intentService.engine.OrchestratorIntentService;
import fr.renteren.framework.intentService.engine.SendRouter;
import fr.renteren.framework.intentService.pull.PullerFromBoIntentService;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.HistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** Campaigns, per-part send and delivery reports, and the local engine's intents. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends EngineTestBase {

    private static final String REPORT = "fr.renteren.framework.broadcastReceiver.alarmReceiver.wakeful.SendReportTransmissionBReceiver";
    /**
     * 170 characters exceed one 160-character GSM part, so divideMessage gives two parts of 153
     * and 17.
     */
    private static final String LONG_TEXT = "a".repeat(170);

    private ShadowSmsManager.TextMultipartParams sendLong(long serverId, String number) {
        queue(serverId, number, LONG_TEXT);
        run(OrchestratorIntentService.class);
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private boolean notified(String number) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getString(Notification.EXTRA_TITLE)).contains(number));
    }

    @Test
    public void eachPartsSendReportIsStoredAndTheSmsReportedOnceAllAreIn() throws Exception {
        List<PendingIntent> sent = sendLong(1001, "+33600000011").getSentIntents();
        assertEquals(2, sent.size());

        fire(sent.get(0), Activity.RESULT_OK);
        run(ReportingIntentService.class);

        // One part of two reported: the SMS is still IN_PROGRESS and there is no notification.
        assertEquals("IN_PROGRESS", status(1));
        assertFalse(notified("+33600000011"));

        fire(sent.get(1), Activity.RESULT_OK);
        run(ReportingIntentService.class);

        HistoryItem item = HistoryManager.getBy_idAsHistoryItem(1, app);
        assertEquals("SENT", status(1));
        assertEquals("SMS_SENT", item.getSentReport());
        assertTrue(notified("+33600000011"));
        // The SMS is written to the system SMS provider only once every part is sent.
        assertEquals("content://sms", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().toString());
        String report = request("/api/v3/send-report");
        assertTrue(report, report.contains("smsId=1001") && report.contains("status=SMS_SENT"));
        // One send report per SMS, not one per part.
        assertEquals(1, requests("/api/v3/send-report").size());
    }

    @Test
    public void aFailedPartFailsTheSmsAndDeliveryIsPostedWhenAllPartsAreDelivered() throws Exception {
        ShadowSmsManager.TextMultipartParams params = sendLong(1002, "+33600000012");

        fire(params.getSentIntents().get(0), Activity.RESULT_OK);
        run(ReportingIntentService.class);
        // A single failed part fails the whole SMS: no notification and no provider insert.
        fire(params.getSentIntents().get(1), SmsManager.RESULT_ERROR_NO_SERVICE);
        run(ReportingIntentService.class);

        assertEquals("SEND_ERR", status(1));
        assertFalse(notified("+33600000012"));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        // The delivery report is posted once, after every part is delivered.
        for (PendingIntent delivery : params.getDeliveryIntents()) {
            fire(delivery, Activity.RESULT_OK);
            run(ReportingIntentService.class);
        }

        assertEquals("SMS_DELIVERED", HistoryManager.getBy_idAsHistoryItem(1, app).getDeliveryReport());
        assertTrue(request("/api/v3/delivery-report").contains("status=SMS_DELIVERED"));
        assertEquals(1, requests("/api/v3/delivery-report").size());
    }

    @Test
    public void eachPartCarriesItsOwnRowAndTheSimSlotPicksItsSubscription() {
        // Subscription 7 sits in slot 1. Slot 1 must send through that subscription's SmsManager,
        // not the default one.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        // Rows 1 to 14 are taken, so the parts get 15, 16 and 17, which a HashSet gives back as 16, 17, 15.
        SmsPartManager.saveParts(new ArrayList<>(Collections.nCopies(14, "old")), 999, 0, app);
        SmsBean sms = new SmsBean();
        sms.set_id(5);
        sms.setDestination("+33600000013");
        sms.setSimSlotIndex(1);

        SendRouter.savePartsAndSend(sms, new ArrayList<>(List.of("p1", "p2", "p3")), 0, app);

        ShadowSmsManager.TextMultipartParams params = shadowOf(SmsManager.getSmsManagerForSubscriptionId(7)).getLastSentMultipartTextMessageParams();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        for (int i = 0; i < 3; i++) {
            for (PendingIntent pi : List.of(params.getSentIntents().get(i), params.getDeliveryIntents().get(i))) {
                Intent intent = saved(pi);
                // Part i carries row 15 + i in both its sent and delivery intents, along with the
                // parts count and the parent bean.
                assertEquals(15 + i, intent.getLongExtra("part__id", 0));
                assertEquals(3, intent.getIntExtra("parts_count", 0));
                assertEquals(5, ((SmsBean) intent.getBundleExtra("sms_bean_bundle").getSerializable("sms_bean")).get_id());
            }
        }

        // With delivery reports off, a single part goes through sendTextMessage with no delivery
        // intent. Its row, 18, follows 15..17.
        PrefWriterHelper.updatePref(R.string.key_isDeliveryReportPref, false, app);
        sms.setSimSlotIndex(0);
        SendRouter.savePartsAndSend(sms, new ArrayList<>(List.of("p4")), 0, app);

        ShadowSmsManager.TextSmsParams single = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(18, saved(single.getSentIntent()).getLongExtra("part__id", 0));
        assertNull(single.getDeliveryIntent());
    }

    @Test
    public void aCampaignSendsItsItemsThenPostsItsFinalReport() throws Exception {
        stub.addJobs("[{\"id\":10,\"task\":\"FETCH_CAMPAIGN\",\"smsId\":600,\"numbers\":\"campaign 55\",\"message\":\"camp\",\"campaignId\":55,\"totalSms\":2}]");
        stub.addCampaignItems(55, "[{\"id\":11,\"task\":\"CAMPAIGN_ITEM\",\"smsId\":601,\"numbers\":\"+33600000021\",\"message\":\"a\",\"campaignId\":55,\"totalSms\":2},"
                + "{\"id\":12,\"task\":\"CAMPAIGN_ITEM\",\"smsId\":602,\"numbers\":\"+33600000022\",\"message\":\"b\",\"campaignId\":55,\"totalSms\":2}]");

        // The new_job pull starts a further puller, which is run next, then the orchestrator.
        pull("new_job");
        run(PullerFromBoIntentService.class);
        run(OrchestratorIntentService.class);
        // Clearing the last send time keeps the send delay from holding the second item.
        PrefsHelper.updatePref(app.getString(R.string.key_last_sms_send_time), 0L, app);
        runNew(OrchestratorIntentService.class);

        assertEquals("+33600000022", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Firing the final report alarm with code 0 makes the reporting service post the campaign
        // report.
        fire(alarms(REPORT).get(0).operation, 0);
        run(ReportingIntentService.class);

        String report = request("/api/v3/final-send-report");
        assertTrue(report, report.contains("+33600000021") && report.contains("+33600000022"));

        // After this pull, the fetch job reads FETCHED_ALL.
        pull("campaign_item");

        assertEquals("FETCHED_ALL", JobManager.getJobByCampaignId(55, JobNature.FETCH_AND_SEND_CAMPAIGN.name(), app).getStatus());
    }

    private void pull(String what) {
        // The campaign id goes in as a long extra.
        runNew(PullerFromBoIntentService.class, new Intent().putExtra("PULL_WHAT", what).putExtra("campaign_id", 55L));
    }
}
