package fr.renteren.framework.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import fr.renteren.BackOfficeTestBase;
import fr.renteren.Constants;
import fr.renteren.R;
import fr.renteren.core.manager.SmsBeanManager;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.helpers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Incoming SMS and calls reach the server; the server-side settings and reports. */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest extends BackOfficeTestBase {

    /** A GSM SMS-DELIVER from +31641600986 saying "How are you?". */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private void receiveSms() {
        // Two hex characters per byte, so the byte array is half the string's length.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // Extras shaped like the system SMS broadcast: "pdus" holds an array of raw PDU byte
        // arrays.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
    }

    private void call(String state, String number) {
        // "state" and "incoming_number" are the extra names the system phone state broadcast uses.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state).putExtra("incoming_number", number));
    }

    @Test
    public void incomingSmsIsForwardedAndLeavesTheStoreEmpty() {
        // With dn off but recording on, the SMS is still posted, and the store empties once the
        // server accepts it.
        pref(R.string.key_isSms2DnPref, false);
        pref(R.string.key_record_messages, true);
        receiveSms();

        String r = request("/api/incoming-sms");
        assertTrue(r, r.contains("\"origin\":\"+31641600986\"") && r.contains("\"message\":\"How are you?\""));
        assertTrue(r.contains("accessToken=token-ann"));
        assertTrue(await(() -> SmsBeanManager.getNotSentSms(null, app).isEmpty()));
    }

    @Test
    public void nothingIsForwardedWhenEveryOptionIsOff() {
        // All three options are off, so nothing is posted and nothing is kept.
        pref(R.string.key_isSms2EmailPref, false);
        pref(R.string.key_isSms2DnPref, false);
        pref(R.string.key_record_messages, false);
        receiveSms();

        assertNoRequest("/api/incoming-sms");
        assertTrue(SmsBeanManager.getNotSentSms(null, app).isEmpty());
    }

    /** Sign-out through incoming SMS: a 401 signs out, and the unacknowledged SMS goes with the next one. */
    @Test
    public void refusedSmsSignsOutAndIsResentWithTheNextOne() {
        // The stub refuses this token, which drives the 401 sign-out path.
        pref(R.string.key_access_token, "token-bob");
        pref(Constants.REGISTRATION_ID_PREF, "push-1");
        receiveSms();

        // A sign-out clears the token and the push id, posts a push id delete with the old values,
        // and keeps the SMS unsent.
        assertTrue(await(() -> PrefManager.getAccessToken(app) == null));
        assertNull(prefString(Constants.REGISTRATION_ID_PREF));
        String delete = request("/api/v3/android/push-id/delete/v1");
        assertTrue(delete, delete.contains("accessToken=token-bob") && delete.contains("pushId=push-1"));
        assertEquals(1, SmsBeanManager.getNotSentSms(null, app).size());

        pref(R.string.key_access_token, "token-ann");
        receiveSms();
        assertTrue(await(() -> requests("/api/incoming-sms").size() == 2));
        // Splitting on the text gives 3 pieces when it appears twice. The second post carries both
        // the kept SMS and the new one.
        assertEquals(3, requests("/api/incoming-sms").get(1).split("How are you").length);
        assertTrue(await(() -> SmsBeanManager.getNotSentSms(null, app).isEmpty()));
    }

    @Test
    public void ringingIsPosted() {
        // IDLE first, so RINGING is seen as a new call.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        call(TelephonyManager.EXTRA_STATE_RINGING, "+33611223344");

        String r = request("/api/v1/phone-state-change");
        assertTrue(r, r.contains("phoneNumber=+33611223344") && r.contains("callState=RINGING"));
    }

    @Test
    public void callsAreIgnoredWithEveryCallOptionOffAndHangUpAloneStillPostsTheHiddenCaller() {
        pref(R.string.key_missed_call_to_dn, false);
        pref(R.string.key_missed_call_to_email, false);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        call(TelephonyManager.EXTRA_STATE_RINGING, "+33611223344");
        assertNoRequest("/api/v1/phone-state-change");

        // Ending the call goes through the hidden ITelephony, which Robolectric does not serve:
        // endCall reports false and the ringing is still posted.
        pref(R.string.key_hang_up_call_automatically, true);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        // An empty number is posted as "Private".
        call(TelephonyManager.EXTRA_STATE_RINGING, "");
        String r = request("/api/v1/phone-state-change");
        assertTrue(r, r.contains("phoneNumber=Private"));
    }

    @Test
    public void settingsAndReportsReachTheServer() {
        AsyncTaskHelper.asyncSaveSms2Email(false, app);
        AsyncTaskHelper.asyncSaveSms2Dn(true, app);
        AsyncTaskHelper.asyncSaveRefreshFreq(90000, app);
        AsyncTaskHelper.asyncSavePreference(app.getString(R.string.key_isDeliveryReportPref), false);
        AsyncTaskHelper.asyncPostSendReport(5, 77, "+33600000001", "SENT", 1000, app);
        AsyncTaskHelper.asyncPostDeliveryReport(5, 77, "+33600000001", "DELIVERED", 2000, app);

        // Six tasks make six requests. All of them must be in before the list is joined.
        assertTrue(await(() -> stub.requests().size() == 6));
        String all = String.join("\n", stub.requests());
        assertTrue(all, all.contains("/service/save_pref accessToken=token-ann pref_key=notifiy_by_email pref_value=false"));
        assertTrue(all.contains("pref_key=notifiy_by_dn pref_value=true"));
        assertTrue(all.contains("pref_key=refresh_freq pref_value=90000"));
        assertTrue(all.contains("pref_key=" + app.getString(R.string.key_isDeliveryReportPref) + " pref_value=false"));
        assertTrue(all.contains("/api/v3/send-report accessToken=token-ann smsId=77 phoneNumber=+33600000001 status=SENT statusTimestamp=1000"));
        assertTrue(all.contains("/api/v3/delivery-report accessToken=token-ann smsId=77 phoneNumber=+33600000001 status=DELIVERED statusTimestamp=2000"));
    }
}
