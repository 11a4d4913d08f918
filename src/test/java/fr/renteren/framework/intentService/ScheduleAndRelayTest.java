package fr.renteren.framework.intentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import fr.renteren.R;
import fr.renteren.constants.SmsType;
import fr.renteren.core.manager.pref.EngineIdManager;
import fr.renteren.framework.broadcastReceiver.DiscoveryResponseBReceiver;
import fr.renteren.framework.broadcastReceiver.install.AppUpdateReceiver;
import fr.renteren.framework.broadcastReceiver.install.RelayInstallAndUninstallReceiver;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.intentService.engine.OrchestratorIntentService;
import fr.renteren.framework.intentService.pull.PullerFromBoIntentService;
import fr.renteren.framework.intentService.pull.PullerHelper;
import fr.renteren.model.SmsBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Scheduled SMS and relay apps. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAndRelayTest extends EngineTestBase {

    /**
     * Action of the alarms that send a scheduled SMS; alarms() is asked only for these.
     */
    private static final String SCHEDULED = "fr.renteren.SEND_SCHEDULED_SMS";

    /**
     * Throws when nothing was sent yet; to check that nothing went out, test the params for null
     * instead.
     */
    private String lastSentTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    /**
     * Saves an SMS due at the given time in milliseconds and returns the id it was saved under.
     */
    private long schedule(String number, long at) {
        SmsBean sms = new SmsBean();
        sms.setDestination(number);
        sms.setMessage("scheduled");
        sms.setType(SmsType.SCHEDULED_SMS.toString());
        sms.setScheduleTimestamp(at);
        return PullerHelper.stampSmsAndSaveAndCallOrchestrator(sms, app);
    }

    /** The host drops the data scheme of manifest filters, so package broadcasts name their receiver. */
    private void packageBroadcast(String action, String pkg, Class<?> receiver) {
        broadcast(new Intent(action, Uri.parse("package:" + pkg)).setClass(app, receiver));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    @Test
    public void aScheduledSmsIsSentWhenItsAlarmFires() throws Exception {
        // The job gives its schedule time in seconds, a minute ahead so it is not due yet; the
        // alarm is set in milliseconds, so at = 1000 gives 1,000,000.
        long at = System.currentTimeMillis() / 1000 + 60;
        stub.addJobs("[{\"id\":3,\"task\":\"SEND_SMS\",\"smsId\":1201,\"numbers\":\"+33600000031\",\"message\":\"later\",\"scheduleTimestamp\":" + at + "}]");
        runNew(PullerFromBoIntentService.class, new Intent().putExtra("PULL_WHAT", "new_job"));
        run(OrchestratorIntentService.class);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        ScheduledAlarm alarm = alarms(SCHEDULED).get(0);
        assertEquals(at * 1000, alarm.triggerAtTime);
        // Both services must run, in this order, before the SMS counts as sent.
        fire(alarm.operation, 0);
        run(ScheduledSmsIntentService.class);
        run(OrchestratorIntentService.class);

        assertEquals("+33600000031", lastSentTo());
    }

    @Test
    public void bootSendsTheDueScheduledSmsAndArmsTheNextOneAndAnUpdateRestartsTheQueue() {
        // Here the schedule time is in milliseconds, unlike the seconds of the job JSON in the
        // test above.
        long now = System.currentTimeMillis();
        schedule("+33600000032", now - 1000);
        long later = schedule("+33600000033", now + 3_600_000);

        // Boot must send the late SMS and arm an alarm for the future one alone.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(ScheduledSmsIntentService.class);
        run(OrchestratorIntentService.class);

        assertEquals("+33600000032", lastSentTo());
        List<ScheduledAlarm> alarms = alarms(SCHEDULED);
        assertEquals(1, alarms.size());
        assertEquals(now + 3_600_000, alarms.get(0).triggerAtTime);
        // The alarm's intent names its SMS by the saved id, as text, under sms__id.
        assertEquals(String.valueOf(later), saved(alarms.get(0).operation).getBundleExtra("the_bundle").getString("sms__id"));

        // An update of the app's own package restarts both services and posts the new-feature
        // notification.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "fr.renteren", AppUpdateReceiver.class);

        assertNotNull(started(ScheduledSmsIntentService.class.getName()));
        assertNotNull(started(OrchestratorIntentService.class.getName()));
        String title = app.getString(R.string.engine_new_feature_title);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void aRelayAnswerRecordsItsEngineAndPostsItsInfo() throws Exception {
        // Without a suuid the answer is recorded but nothing is posted.
        PrefManager.setSmartphoneSuuid("suuid-ann", app);

        broadcast(new Intent(app, DiscoveryResponseBReceiver.class).putExtra("engine_id", 5)
                .putExtra("com.prowebsms.GRANTED_PERMISSIONS", "SEND_SMS").putExtra("com.prowebsms.SMS_COUNT", 3));
        run(PostRelayAppInfoIntentService.class);

        // Engine 0 comes first, then the recorded ids in ascending order.
        assertEquals(List.of(0, 5), EngineIdManager.getAllAscInclZero(app));
        String post = request("/api/v3/relay-info");
        assertTrue(post, post.contains("\"engineId\":5") && post.contains("\"smartphoneSuuid\":\"suuid-ann\"")
                && post.contains("\"permissions\":\"SEND_SMS\"") && post.contains("\"smsCount\":3"));
    }

    @Test
    public void installsRemovalsAndTheRelayBridgesChangeEnginesAndForwardReports() {
        // Without a smartphone suuid the engine is recorded but nothing is posted.
        new DiscoveryResponseBReceiver().onReceive(app, new Intent().putExtra("engine_id", 4));
        assertNull(started(PostRelayAppInfoIntentService.class.getName()));

        // Adds engine 7, drops engine 4 recorded above and ignores a package outside
        // com.prowebsms.relay, so the list becomes 0 and 7.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.prowebsms.relay7", RelayInstallAndUninstallReceiver.class);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.prowebsms.relay4", RelayInstallAndUninstallReceiver.class);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app", RelayInstallAndUninstallReceiver.class);
        assertEquals(List.of(0, 7), EngineIdManager.getAllAscInclZero(app));

        runNew(MultipurposeIServiceBridge.class, new Intent().putExtra("PURPOSE", "install").putExtra("engine_id", 9));
        assertEquals(List.of(0, 7, 9), EngineIdManager.getAllAscInclZero(app));

        SmsBean sms = new SmsBean();
        sms.set_id(3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sms_bean", sms);
        // The bridge must hand every extra unchanged to ReportingIntentService; id 3 identifies
        // the bean at the other end.
        runNew(ReportingIServiceBridge.class, new Intent().putExtra("engine_id", 7).putExtra("REPORT_TYPE", "send")
                .putExtra("sending_status", "fr.renteren.SMS_SENT").putExtra("part__id", 12L)
                .putExtra("parts_count", 1).putExtra("sms_bean_bundle", bundle));

        Intent report = started(ReportingIntentService.class.getName());
        assertEquals("send", report.getStringExtra("REPORT_TYPE"));
        assertEquals("fr.renteren.SMS_SENT", report.getStringExtra("sending_status"));
        assertEquals(12L, report.getLongExtra("part__id", 0));
        assertEquals(1, report.getIntExtra("parts_count", 0));
        assertEquals(3, ((SmsBean) report.getBundleExtra("sms_bean_bundle").getSerializable("sms_bean")).get_id());
    }
}
