package fr.renteren.core.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import fr.renteren.BackOfficeTestBase;
import fr.renteren.Constants;
import fr.renteren.R;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.HeartbeatGcmPingSenderBroadcastReceiver;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.HeartbeatGcmPongCheckerBroadcastReceiver;
import fr.renteren.framework.fcm.MyFirebaseInstanceIDService;
import fr.renteren.framework.fcm.MyFirebaseMessagingService;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.intentService.ScheduledSmsIntentService;
import fr.renteren.framework.intentService.engine.OrchestratorIntentService;
import fr.renteren.framework.intentService.pull.PullerFromBoIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

/** Push commands, the heartbeat, sign-out, and what signing in starts. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends BackOfficeTestBase {

    @Before
    public void grant() {
        // Granted before every test, since the Robolectric application starts with no runtime
        // permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void push(String command) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("command", command);
        // handleIntent runs the service on the test thread, so what the command does is done when
        // push returns.
        Robolectric.buildIntentService(MyFirebaseMessagingService.class, intent).create().handleIntent();
    }

    /** The class names the pending alarms fire, or their action. */
    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        // The list holds one entry per scheduled alarm, so an alarm armed twice shows twice.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // An alarm with no component is named by its action, e.g. "fr.renteren.GET_NEW_SMS" as
            // the sign-in test expects.
            out.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return out;
    }

    private List<String> startedServices() {
        List<String> out = new ArrayList<>();
        // Each call takes services off Robolectric's queue, so a second call sees only those
        // started since the first.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // A pull is named with what it pulls, e.g. "...PullerFromBoIntentService:new_sms".
            out.add(i.getComponent().getClassName() + (i.hasExtra("PULL_WHAT") ? ":" + i.getStringExtra("PULL_WHAT") : ""));
        }
        return out;
    }

    private boolean relayDiscoveryBroadcast() {
        // Compared by class name string; only broadcasts sent to an explicit component can match.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals("com.prowebsms.relaylib.broadcast.DiscoveryRequestBReceiver"));
    }

    @Test
    public void markAsReadCommandMarksTheNativeSmsRead() {
        stub.setSmsActions("{\"actions\":\"mark_as_read_action\",\"messages\":[{\"origin\":\"+33600000009\",\"message\":\"seen\"}]}");
        push("fr.renteren.UPDATE_OR_DELETE_SMS_ACTION");

        // The first update statement; selection args come origin first, then message body.
        ShadowContentResolver.UpdateStatement u = shadowOf(app.getContentResolver()).getUpdateStatements().get(0);
        assertEquals("content://sms", u.getUri().toString());
        assertEquals("1", u.getContentValues().getAsString("read"));
        assertArrayEquals(new String[]{"+33600000009", "seen"}, u.getSelectionArgs());
    }

    @Test
    public void deviceInfoCommandPostsTheDeviceAndStartsRelayDiscovery() {
        push("fr.renteren.post_device_info");

        // The device info request carries the signed-in token as a header.
        assertTrue(request("/api/v3/device-info").contains("X-Access-Token=token-ann"));
        assertEquals("suuid-ann", PrefManager.getSmartphoneSuuid(app));
        assertTrue(relayDiscoveryBroadcast());
    }

    /** The given code posts the new token inside the device info, not to /service/fcm/save. */
    @Test
    public void newPushTokenIsStoredAndPosted() {
        Robolectric.buildIntentService(MyFirebaseInstanceIDService.class, new Intent(app, MyFirebaseInstanceIDService.class)).create().handleIntent();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefString(Constants.REGISTRATION_ID_PREF));
        // The refreshed token is stored and also sent as pushId inside the device info JSON.
        assertTrue(request("/api/v3/device-info").contains("\"pushId\":\"" + token + "\""));
    }

    @Test
    public void pingAlarmPostsAPingAndArmsThePongCheck() {
        app.sendBroadcast(new Intent(app, HeartbeatGcmPingSenderBroadcastReceiver.class));

        String ping = request("/api/v1/heartbeat/gcm");
        // The request line ends with the ping just stored, so the pong check can compare it later;
        // the message shows the request on failure.
        assertTrue(ping, ping.endsWith("accessToken=token-ann ping=" + prefString(app.getString(R.string.key_ping))));
        assertTrue(await(() -> alarms().contains(HeartbeatGcmPongCheckerBroadcastReceiver.class.getName())));
    }

    @Test
    public void pongCheckReschedulesWhenThePingWasClearedAndRecoversWhenNot() {
        // An empty stored ping counts as answered: only the ping sender is re-armed and nothing is
        // started.
        pref(R.string.key_ping, "");
        app.sendBroadcast(new Intent(app, HeartbeatGcmPongCheckerBroadcastReceiver.class));
        await(() -> true);
        assertEquals(List.of(HeartbeatGcmPingSenderBroadcastReceiver.class.getName()), alarms());
        assertTrue(startedServices().isEmpty());

        // A ping still stored when the check fires means no pong came back: the check is re-armed,
        // new SMS are pulled, the engine starts and the device info with pushId is posted again.
        pref(R.string.key_ping, "p-1");
        app.sendBroadcast(new Intent(app, HeartbeatGcmPongCheckerBroadcastReceiver.class));
        await(() -> true);
        assertTrue(alarms().contains(HeartbeatGcmPongCheckerBroadcastReceiver.class.getName()));
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(PullerFromBoIntentService.class.getName() + ":new_sms"));
        assertTrue(started.contains(OrchestratorIntentService.class.getName()));
        assertTrue(request("/api/v3/device-info").contains("pushId"));
    }

    /** Sign-out: the server refuses the heartbeat's token. */
    @Test
    public void refusedHeartbeatDropsTokenAndPushId() {
        // The server refuses this token, which the heartbeat takes as a sign-out.
        pref(R.string.key_access_token, "token-bob");
        pref(Constants.REGISTRATION_ID_PREF, "push-1");
        app.sendBroadcast(new Intent(app, HeartbeatGcmPingSenderBroadcastReceiver.class));

        assertTrue(await(() -> PrefManager.getAccessToken(app) == null));
        assertNull(prefString(Constants.REGISTRATION_ID_PREF));
        // The delete request still carries the old token and push id, with an empty suuid.
        assertTrue(request("/api/v3/android/push-id/delete/v1").contains("accessToken=token-bob suuid= pushId=push-1"));
    }

    @Test
    public void signInStartsHeartbeatDiscoveryEngineScheduledSmsPushIdAndPollingOnlyWhenEnabled() {
        // With frequency mode off, sign-in arms the ping alarm and no other.
        pref(R.string.key_isFreqModeEnabled, false);
        ConnectionFacade.onLoginOrRegister(app);

        assertEquals(List.of(HeartbeatGcmPingSenderBroadcastReceiver.class.getName()), alarms());
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(OrchestratorIntentService.class.getName()));
        assertTrue(started.contains(ScheduledSmsIntentService.class.getName()));
        assertTrue(relayDiscoveryBroadcast());
        assertTrue(request("/api/v3/device-info").contains("\"pushId\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));

        pref(R.string.key_isFreqModeEnabled, true);
        // Signing in again with frequency mode on adds the GET_NEW_SMS polling alarm; contains is
        // used because the ping alarm is there as well.
        ConnectionFacade.onLoginOrRegister(app);
        assertTrue(alarms().contains("fr.renteren.GET_NEW_SMS"));
    }

    @Test
    public void signOutWithoutTokenOnlyDropsThePushId() {
        // An empty token reads back as null, and no push-id delete is sent without one.
        pref(R.string.key_access_token, "");
        pref(Constants.REGISTRATION_ID_PREF, "push-1");
        MuteListenerFacade.onDisconnect(app);

        assertNull(PrefManager.getAccessToken(app));
        assertNull(prefString(Constants.REGISTRATION_ID_PREF));
        assertNoRequest("/api/v3/android/push-id/delete/v1");
    }
}
