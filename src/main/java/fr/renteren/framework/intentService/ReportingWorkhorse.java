/*
 * Dispatches a reporting intent by its REPORT_TYPE extra to the send, delivery or final-send
 * report delegate.
 */
package fr.renteren.framework.intentService;

import android.content.Context;
import android.content.Intent;

import fr.renteren.framework.intentService.delegate.DeliveryReportDelegate;
import fr.renteren.framework.intentService.delegate.FinalSendReportDelegate;
import fr.renteren.framework.intentService.delegate.SendReportDelegate;

public class ReportingWorkhorse {



    public static void labor(Intent intent, Context context) {
        String reportType = intent.getStringExtra("REPORT_TYPE");
        // Calling equals on the literal keeps a null REPORT_TYPE from throwing. Null or any other
        // value matches no branch, and the intent is ignored.
        if ("send".equals(reportType)) {
            SendReportDelegate.onHandleIntent(intent, context);
        } else if ("delivery".equals(reportType)) {
            DeliveryReportDelegate.onHandleIntent(intent, context);
        } else if ("final" .equals(reportType)) {
            FinalSendReportDelegate.onHandleIntent(intent, context);
        }
    }


}
