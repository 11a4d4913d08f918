package fr.renteren.framework.intentService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import fr.renteren.BackOfficeTestBase;
import fr.renteren.constants.SmsType;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.intentService.pull.PullerHelper;
import fr.renteren.model.SmsBean;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowServiceManager;

/** Services run as the host would run them, and an SMS service for SmsManager. */
public abstract class EngineTestBase extends BackOfficeTestBase {

    @Before
    public void smsService() {
        // SmsManager.divideMessage asks the SMS service for the preferred subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        ShadowServiceManager.setServiceAvailability("isms", true);
        // The default SmsManager shadow keeps its last params, so they are cleared here. A null in
        // later asserts then means nothing was sent in this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** Queues an SMS as the pullers do; returns its local _id. */
    protected long queue(long serverId, String numbers, String message) {
        SmsBean sms = new SmsBean();
        sms.setId(serverId);
        sms.setDestination(numbers);
        sms.setMessage(message);
        sms.setType(SmsType.INSTANT_SMS.toString());
        // Goes through the pullers' own path, so the orchestrator is started too.
        return PullerHelper.stampSmsAndSaveAndCallOrchestrator(sms, app);
    }

    protected String status(long _id) {
        return HistoryManager.getBy_id(_id, app).getStatus();
    }

    /** The next service started with this class name, skipping the others; null when none. */
    protected Intent started(String className) {
        Intent i;
        // getNextStartedService consumes the queue. Intents skipped here are gone for later calls.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (className.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Runs the next started service of this class. */
    protected <T extends IntentService> void run(Class<T> cls) {
        Intent i = started(cls.getName());
        assertNotNull(cls.getSimpleName() + " was not started", i);
        // handleIntent runs the work on the test thread, so results can be asserted right after.
        Robolectric.buildIntentService(cls, i).create().handleIntent();
    }

    /** Runs this service with a fresh intent holding these extras. */
    protected <T extends IntentService> void runNew(Class<T> cls, Intent extras) {
        // Uses a fresh intent, not one taken from the started queue.
        Robolectric.buildIntentService(cls, new Intent(app, cls).putExtras(extras)).create().handleIntent();
    }

    protected <T extends IntentService> void runNew(Class<T> cls) {
        runNew(cls, new Intent());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts this PendingIntent as the system does, with its result code. */
    protected void fire(PendingIntent pi, int resultCode) throws Exception {
        // Sends the intent with a result code, as the system does for send and delivery reports.
        pi.send(app, resultCode, null);
        idle();
    }

    protected Intent saved(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent();
    }

    /** The alarms whose broadcast goes to this receiver class or action. */
    protected List<ScheduledAlarm> alarms(String target) {
        // Matches either the action or the explicit component's class name. The component is null
        // for action-only intents.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> target.equals(saved(a.operation).getAction())
                        || saved(a.operation).getComponent() != null && target.equals(saved(a.operation).getComponent().getClassName()))
                .collect(Collectors.toList());
    }
}
