package fr.renteren.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fr.renteren.FreshDatabase;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.model.SmsBean;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The final send report of a saved broadcast, as FinalSendReportDelegate builds and stores it. */
@RunWith(RobolectricTestRunner.class)
public class FinalSendReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final FreshDatabase database = new FreshDatabase();

    private long save(String destination) {
        SmsBean sms = new SmsBean();
        // This id is the one the report gives as smsId.
        sms.setId(77);
        sms.setDestination(destination);
        sms.setMessage("hi");
        sms.setType(SmsType.INSTANT_SMS.toString());
        sms.setStatus(SmsStatus.NEW.toString());
        // Returns the parent row id; a broadcast's children take the ids that follow, in
        // destination order.
        return HistoryManager.saveOneOrMoreSms(sms, app);
    }

    @Test
    public void broadcastReportListsEveryChildAndIsStored() throws Exception {
        long parent = save("+33600000001,+33600000002");
        // The child for +33600000001.
        long firstChild = parent + 1;
        // The report shows a positive executionTimestamp and IN_PROGRESS after this call, so the 0
        // passed is not the stored timestamp.
        HistoryManager.set_execution_timestamp_and_update_status(firstChild, 0, app);
        HistoryManager.updateSentReport(firstChild, "SENT", app);

        String json = HistoryManager.buildFinalSendReportTransmissionRequest(parent, app);
        FinalSendReportBySmsParentManager.save(parent, json, app);

        JSONObject report = new JSONObject(json);
        assertEquals(77, report.getLong("smsId"));
        // totalQuantity is 1 though items holds 2: only the first child, executed and reported
        // SENT, counts.
        assertEquals(1, report.getInt("totalQuantity"));
        JSONArray items = report.getJSONArray("items");
        assertEquals(2, items.length());
        JSONObject sent = items.getJSONObject(0);
        assertEquals("+33600000001", sent.getString("destination"));
        assertEquals("IN_PROGRESS", sent.getString("status"));
        assertEquals("SENT", sent.getString("sentReport"));
        assertTrue(sent.getLong("executionTimestamp") > 0);
        JSONObject waiting = items.getJSONObject(1);
        assertEquals("NEW", waiting.getString("status"));
        assertTrue(waiting.isNull("sentReport") && waiting.isNull("executionTimestamp"));

        // The children's own reports wait for this: sent for this parent only.
        assertTrue(FinalSendReportBySmsParentManager.isReportSent(parent, app));
        // The sent flag is keyed by parent id, so a child id reads false.
        assertFalse(FinalSendReportBySmsParentManager.isReportSent(firstChild, app));
    }

    @Test
    public void unicastReportHoldsTheSmsItselfAndAnUnknownSmsGivesAnEmptyReport() throws Exception {
        long sms = save("+33600000003");

        JSONObject report = new JSONObject(HistoryManager.buildFinalSendReportTransmissionRequest(sms, app));

        // A unicast SMS reports itself as its single item, with totalQuantity 0.
        assertEquals(0, report.getInt("totalQuantity"));
        assertEquals("+33600000003", report.getJSONArray("items").getJSONObject(0).getString("destination"));
        // An id past every saved row gives an empty JSON object.
        assertEquals("{}", HistoryManager.buildFinalSendReportTransmissionRequest(sms + 100, app));
    }
}
