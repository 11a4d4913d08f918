/*
 * Receives Firebase messages and dispatches on the "command" entry of their data payload. The
 * fetch-new-SMS and fetch-new-job commands start a pull from the back office. The update-or-delete
 * command fetches and applies SMS actions. The post-device-info command reports device info and
 * then starts relay discovery. A notification payload, when present, is only logged.
 */
package fr.renteren.framework.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.renteren.Profiles;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.core.speaker.RelaySpeaker;
import fr.renteren.framework.intentService.pull.PullerFromBoWakefulIntentService;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Profiles.DEBUG) Log.i(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            if (Profiles.INFO)
                Log.i(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            String command = data.get("command");

            if (Profiles.INFO) Log.i(TAG, "★ command = " + command);
            // A data map without a "command" entry ends handling here, before any branch runs.
            if(command == null) {
                if (Profiles.WARN) Log.w(TAG, "★ Command is null. Aborting!");
                return;
            }
            // Decide what to do based on the command
            if("fr.renteren.GET_NEW_SMS".equalsIgnoreCase(command)) {
                PullerFromBoWakefulIntentService.start(this, null, "new_sms", null);
            }
            else if("fr.renteren.get_new_job".equalsIgnoreCase(command)) {
                // The job command starts the same pull, with the same "new_sms" argument, as the
                // SMS command.
                PullerFromBoWakefulIntentService.start(this, null, "new_sms", null);
            }
            else if("fr.renteren.UPDATE_OR_DELETE_SMS_ACTION".equalsIgnoreCase(command)) {
                BoSpeaker.fetchSmsAndExecuteActions(this);
            }
            else if("fr.renteren.post_device_info".equalsIgnoreCase(command)) {
                // Device info is posted before relay discovery is started.
                BoSpeaker.postDeviceInfo(this);
                RelaySpeaker.doDiscovery(this);
            }
        }
    }

}
