package fr.renteren.framework.intentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.telephony.SmsManager;

import fr.renteren.R;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.JobManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.core.manager.pref.EngineIdManager;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefWriterHelper;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.framework.intentService.engine.OrchestratorIntentService;
import fr.renteren.framework.intentService.pull.PullerFromBoIntentService;
import fr.renteren.framework.intentService.pull.PullerOfJobs;
import fr.renteren.framework.intentService.pull.PullerOfSms;
import fr.renteren.model.SmsBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Pulls, the orchestrator's rules, cancel and resend. */
@RunWith(RobolectricTestRunner.class)
public class PullAndSendTest extends EngineTestBase {

    /**
     * Class names kept as strings for matching alarms by component.
     */
    private static final String WAKER = "fr.renteren.framework.broadcastReceiver.alarmReceiver.OrchestratorWakerBReceiver";
    private static final String REPORT = "fr.renteren.framework.broadcastReceiver.alarmReceiver.wakeful.SendReportTransmissionBReceiver";

    @Test
    public void pollingAlarmPullsAJobAndTheOrchestratorSendsIt() {
        stub.addJobs("[{\"id\":1,\"task\":\"SEND_SMS\",\"smsId\":501,\"numbers\":\"+33600000001\",\"message\":\"hello\",\"simSlotIndex\":0}]");

        // The polling broadcast starts the puller, and the puller starts the orchestrator. Each
        // run takes the next started service of its class.
        app.sendBroadcast(new Intent("fr.renteren.GET_NEW_SMS"));
        idle();
        run(PullerFromBoIntentService.class);
        run(OrchestratorIntentService.class);

        assertTrue(stub.requests().stream().anyMatch(r -> r.startsWith("GET /api/v3/get-new-job ")));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+33600000001", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // The first local row gets _id 1. The server id 501 is kept on it.
        SmsBean stored = HistoryManager.getBy_id(1, app);
        assertEquals(501, stored.getId());
        assertEquals("IN_PROGRESS", stored.getStatus());
    }

    @Test
    public void aFullPhoneHandsTheSmsToARelayAndTheSendDelayHoldsTheNextOne() {
        // Enables relay engine 3.
        EngineIdManager.addRemove(true, "3", app);
        // 30 parts sent by the phone in the last 30 minutes: one more is over Android's limit.
        SmsPartManager.saveParts(new ArrayList<>(Collections.nCopies(30, "x")), 999, 0, app);
        // The phone is full, so this SMS goes to relay 3 and SmsManager sends nothing.
        long first = queue(601, "+33600000001", "one");
        run(OrchestratorIntentService.class);

        Intent relay = started("com.prowebsms.relaylib.SendEngineIntentService");
        assertEquals("com.prowebsms.relay3", relay.getComponent().getPackageName());
        assertEquals(3, relay.getIntExtra("engine_id", 0));
        assertEquals(first, ((SmsBean) relay.getBundleExtra("sms_bean_bundle").getSerializable("sms_bean")).get_id());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // With a 60 send delay, the second SMS stays NEW. A waker alarm is set instead of another
        // relay start.
        PrefWriterHelper.updatePref(R.string.key_send_delay, "60", app);
        long second = queue(602, "+33600000002", "two");
        run(OrchestratorIntentService.class);

        assertNull(started("com.prowebsms.relaylib.SendEngineIntentService"));
        assertEquals("NEW", status(second));
        assertEquals(1, alarms(WAKER).size());
    }

    @Test
    public void thePollingAlarmIsCancelledByItsAction() {
        AlarmHelper.setupGetNewAlarm(app, false);
        assertEquals(1, alarms("fr.renteren.GET_NEW_SMS").size());

        // Cancelled by action alone, which is why alarms() also matches on the action.
        AlarmHelper.cancelAlarm("fr.renteren.GET_NEW_SMS", app);

        assertEquals(0, alarms("fr.renteren.GET_NEW_SMS").size());
    }

    @Test
    public void pullOfNewSmsQueuesThemForThePhone() {
        stub.addPulledSms("[{\"smsId\":701,\"numbers\":\"+33600000007\",\"message\":\"pulled\",\"simSlotIndex\":1}]");
        List<Integer> codes = new ArrayList<>();
        // The receiver collects every result code in order. The pull reports 1 then 0.
        Intent intent = new Intent(app, PullerFromBoIntentService.class).putExtra("PULL_WHAT", "new_sms")
                .putExtra("fr.renteren.extra.STATUS_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                    }
                });

        Robolectric.buildIntentService(PullerFromBoIntentService.class, intent).create().handleIntent();

        // Compared with a whole request string, not a substring.
        assertTrue(stub.requests().contains("POST /api/v1/sms/pull accessToken=token-ann"));
        assertEquals(List.of(1, 0), codes);
        SmsBean sms = HistoryManager.getBy_id(1, app);
        assertEquals(701, sms.getId());
        assertEquals("+33600000007", sms.getDestination());
        assertEquals("pulled", sms.getMessage());
        assertEquals(1, sms.getSimSlotIndex());
        assertEquals("INSTANT_SMS", sms.getType());
        assertEquals("NEW", sms.getStatus());
        assertTrue(started(OrchestratorIntentService.class.getName()) != null);
    }

    @Test
    public void aRefusedPullQueuesNothing() {
        stub.addPulledSms("[{\"smsId\":702,\"numbers\":\"+33600000007\",\"message\":\"x\"}]");
        // The stub refuses this token. The pull returns 0 and stores nothing.
        PrefWriterHelper.updatePref(R.string.key_access_token, "token-nobody", app);

        assertEquals(0, PullerOfSms.pullAndExecNewSms(app));

        assertNull(HistoryManager.getBy_id(1, app));
    }

    @Test
    public void aCancelledJobIsNotSentAndItsFinalReportIsScheduled() {
        long _id = queue(801, "+33600000008", "cancel me");
        // The job is marked cancelled before the orchestrator reaches the SMS.
        JobManager.save(801, SmsStatus.CANCELED, app);
        queue(802, "+33600000009", "next");

        run(OrchestratorIntentService.class);

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("CANCELED", status(_id));
        // The final report alarm carries the cancelled row's _id as its parent.
        assertEquals(_id, saved(alarms(REPORT).get(0).operation).getLongExtra("fr.renteren.parent__id", 0));
        // The queue goes on: the orchestrator is woken for the next SMS.
        assertEquals(1, alarms(WAKER).size());
    }

    @Test
    public void aScheduledSmsIsCancelledThroughTheWakefulOrchestrator() throws Exception {
        // Epoch seconds one hour ahead, so the SMS is still waiting when it is cancelled.
        long at = System.currentTimeMillis() / 1000 + 3600;
        stub.addJobs("[{\"id\":2,\"task\":\"SEND_SMS\",\"smsId\":802,\"numbers\":\"+33600000001,+33600000002\",\"message\":\"later\",\"scheduleTimestamp\":" + at + "}]");
        // Two numbers make parent row 1 with child rows 2 and 3.
        PullerOfJobs.pullAndExecNewJob(app);

        Orchestrator.cancelIfScheduled(802, app);
        // cancelIfScheduled starts the orchestrator. startCommand queues the work on the
        // IntentService's own worker looper, so that looper is idled, not the main one.
        IntentService orchestrator = Robolectric.buildService(Orchestrator.class, started(Orchestrator.class.getName()))
                .create().startCommand(0, 1).get();
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(orchestrator)).idle();

        // The parent stays NEW while both children are CANCELED. The final report names parent 1.
        assertEquals("NEW", status(1));
        assertEquals("CANCELED", status(2));
        assertEquals("CANCELED", status(3));
        assertEquals(1, saved(alarms(REPORT).get(0).operation).getLongExtra("fr.renteren.parent__id", 0));
    }

    @Test
    public void failedSmsAreResentForOneBroadcastOrAll() {
        // The children get parent + 1 and parent + 2, and the single SMS follows them.
        long parent = queue(901, "+33600000001,+33600000002", "b");
        long single = queue(902, "+33600000003", "u");
        for (long _id : new long[]{parent + 1, parent + 2, single}) {
            HistoryManager.updateSmsStatus(_id, SmsStatus.SEND_ERR, app);
        }

        // Resending by parent resets only that broadcast's children. start(app) below resets every
        // failed SMS.
        FailedSmsResendIService.start(parent, app);
        run(FailedSmsResendIService.class);

        assertEquals("NEW", status(parent + 1));
        assertEquals("NEW", status(parent + 2));
        assertEquals("SEND_ERR", status(single));
        assertTrue(started(OrchestratorIntentService.class.getName()) != null);

        FailedSmsResendIService.start(app);
        run(FailedSmsResendIService.class);

        assertEquals("NEW", status(single));
    }
}
