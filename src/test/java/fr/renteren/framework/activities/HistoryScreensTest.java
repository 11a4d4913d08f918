package fr.renteren.framework.activities;

import static fr.renteren.constants.SmsStatus.NEW;
import static fr.renteren.constants.SmsStatus.SENT;
import static fr.renteren.constants.SmsStatus.SEND_ERR;
import static fr.renteren.constants.SmsType.INSTANT_SMS;
import static fr.renteren.constants.SmsType.SCHEDULED_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.renteren.R;
import fr.renteren.constants.HistoryTab;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.activities.main.DashboardActivity;
import fr.renteren.framework.intentService.FailedSmsResendIService;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.model.repository.HistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The dashboard's tabs, one history item, one broadcast's children. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest extends ScreenTestBase {

    /** The rows of one tab, bound as its list binds them; a click on a row is a tap on it. */
    private static List<View> rows(FragmentActivity a, HistoryTab tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab.ordinal(), false);
        // The pager's page index is the tab's ordinal; idling lets the pager build that page's
        // fragment and view.
        idle();
        List<View> rows = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            Bundle args = f.getArguments();
            // Only fragments with a view and this tab in their arguments count; the tab sits under
            // one of two keys.
            if (f.getView() == null || args == null
                    || (args.get("args_history_tab") != tab && args.get("history_tab") != tab)) continue;
            RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
            ListView lv = f.getView().findViewById(android.R.id.list);
            // A tab shows either a RecyclerView or a ListView; one of them is expected to be
            // there.
            int count = rv != null ? rv.getAdapter().getItemCount() : lv.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                if (rv != null) {
                    // A fresh holder for each row, view type 0, so each returned view keeps its
                    // own binding and click listeners.
                    RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
                    rv.getAdapter().bindViewHolder(h, i);
                    rows.add(h.itemView);
                } else {
                    final int pos = i;
                    View row = lv.getAdapter().getView(i, null, lv);
                    // ListView rows have no listener of their own; this makes performClick on a
                    // row act as a tap, with the position as id.
                    row.setOnClickListener(v -> lv.performItemClick(v, pos, pos));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static List<String> titles(FragmentActivity a, HistoryTab tab) {
        return rows(a, tab).stream().map(r -> {
            TextView t = r.findViewById(R.id.crime_list_item_titleTextView);
            // The two list layouts use different title ids.
            return String.valueOf((t != null ? t : (TextView) r.findViewById(R.id.title)).getText());
        }).sorted().collect(Collectors.toList());
    }

    private View row(FragmentActivity a, HistoryTab tab, String title) {
        // get() throws if no row carries the title.
        return rows(a, tab).stream().filter(r -> ((TextView) r.findViewById(
                r.findViewById(R.id.title) != null ? R.id.title : R.id.crime_list_item_titleTextView))
                .getText().toString().equals(title)).findFirst().get();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent itemIntent(Class<?> cls, long id, HistoryTab tab) {
        Bundle b = new Bundle();
        // Both item screens read the row id and the tab from this bundle; the tab may be null.
        b.putSerializable("sms__id", id);
        b.putSerializable("history_tab", tab);
        return new Intent(app, cls).putExtra("history_item_bundle", b);
    }

    /**
     * A broadcast of two destinations shows as one row with this title.
     */
    private static final String GROUP = "Contact group (2 numbers)";

    @Test
    public void dashboardListsEachTabAndOpensTheTappedItem() {
        long sent = save("0611", INSTANT_SMS, SENT);
        save("0622", SCHEDULED_SMS, NEW);
        save("0633", INSTANT_SMS, SEND_ERR);
        // A NEW broadcast appears under All and Scheduled, the same as a scheduled SMS.
        long broadcast = save("0644,0655", INSTANT_SMS, NEW);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals(List.of("0611", "0622", "0633", GROUP), titles(a, HistoryTab.ALL));
        assertEquals(List.of("0611"), titles(a, HistoryTab.SENT));
        assertEquals(List.of("0622", GROUP), titles(a, HistoryTab.SCHEDULED));
        assertEquals(List.of("0633"), titles(a, HistoryTab.ERROR));

        row(a, HistoryTab.SENT, "0611").performClick();
        Intent item = nextActivity();
        assertEquals(HistoryItemActivity.class.getName(), item.getComponent().getClassName());
        // A single SMS opens the item screen, a broadcast opens the broadcast screen; both get the
        // row id under "sms__id".
        assertEquals(sent, item.getBundleExtra("history_item_bundle").getLong("sms__id"));
        row(a, HistoryTab.ALL, GROUP).performClick();
        Intent group = nextActivity();
        assertEquals(BroadcastSmsHistoryActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(broadcast, group.getBundleExtra("history_item_bundle").getLong("sms__id"));
    }

    /** An upsert, an item deleted in its own screen (result 2) and the menu's delete-all all reach the tabs. */
    @Test
    public void dashboardTabsRefresh() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(List.of(), titles(a, HistoryTab.ALL));

        long id = save("0611", INSTANT_SMS, SENT);
        save("0622", INSTANT_SMS, SENT);
        // Lets the change notification for the saved rows reach the tabs.
        idle();
        assertEquals(List.of("0611", "0622"), titles(a, HistoryTab.ALL));

        row(a, HistoryTab.ALL, "0611").performClick();
        Intent opened = nextActivity();
        // The row is deleted first, then the item screen's result 2 is delivered, as its delete
        // button does.
        HistoryManager.deleteHistory(id, app);
        shadowOf(a).receiveResult(opened, 2, null);
        idle();
        assertEquals(List.of("0622"), titles(a, HistoryTab.ALL));

        shadowOf(a).clickMenuItem(R.id.menu_delete_all);
        idle();
        assertEquals(List.of(), titles(a, HistoryTab.ALL));
        assertEquals(List.of(), titles(a, HistoryTab.SENT));
    }

    /** Sign in and register only without a token; the other entries start what they name. */
    @Test
    public void dashboardMenu() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A menu built and prepared by hand, since Robolectric does not inflate the action bar
        // menu.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_login).isVisible() && menu.findItem(R.id.menu_register).isVisible());
        signIn();
        a.onPrepareOptionsMenu(menu);
        // Once a token is stored, preparing again hides both entries.
        assertFalse(menu.findItem(R.id.menu_login).isVisible() || menu.findItem(R.id.menu_register).isVisible());

        int[] items = {R.id.menu_login, R.id.menu_register, R.id.menu_settings};
        Class<?>[] screens = {LoginActivity.class, RegisterActivity.class, PreferencesActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
        shadowOf(a).clickMenuItem(R.id.menu_resend_failed);
        Intent resend = shadowOf(app).getNextStartedService();
        assertEquals(FailedSmsResendIService.class.getName(), resend.getComponent().getClassName());
        // From the dashboard the resend carries no parent id.
        assertFalse(resend.hasExtra("fr.renteren.parent__id"));
    }

    @Test
    public void historyItemShowsTheRowAndItsReports_newResendDelete() {
        long id = save("0611", INSTANT_SMS, SENT);
        HistoryManager.updateSentReport(id, "Sent", app);
        ActivityController<HistoryItemActivity> c =
                Robolectric.buildActivity(HistoryItemActivity.class, itemIntent(HistoryItemActivity.class, id, null)).setup();
        HistoryItemActivity a = c.get();
        assertEquals("To 0611", text(a, R.id.history_title));
        assertEquals("Hi 0611", text(a, R.id.history_message));
        assertEquals("Sent", text(a, R.id.sent_report));
        // "N/A" stands where no delivery report has been stored.
        assertEquals("N/A", text(a, R.id.delivery_report));
        HistoryManager.updateDeliveryReport("Delivered", id, app);
        idle();
        // A delivery report saved while the screen is open shows after idling.
        assertEquals("Delivered", text(a, R.id.delivery_report));

        a.findViewById(R.id.new_sms).performClick();
        Intent newSms = nextActivity();
        // New SMS opens the number with no body; resend keeps the body and leaves the number
        // empty.
        assertEquals("sms:0611", newSms.getDataString());
        assertNull(newSms.getStringExtra("sms_body"));
        a.findViewById(R.id.resend).performClick();
        Intent resend = nextActivity();
        assertEquals("sms:", resend.getDataString());
        assertEquals("Hi 0611", resend.getStringExtra("sms_body"));
        a.findViewById(R.id.delete).performClick();
        // Result 2 is the code the dashboard refreshes its tabs on.
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertNull(HistoryManager.getBy_id(id, app));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void broadcastScreenListsTheChildrenAndOpensTheTappedOne() {
        long parent = save("0644,0655", INSTANT_SMS, NEW);
        // An SMS outside the broadcast, which must not be listed.
        save("0611", INSTANT_SMS, NEW);
        ActivityController<BroadcastSmsHistoryActivity> c = Robolectric.buildActivity(BroadcastSmsHistoryActivity.class,
                itemIntent(BroadcastSmsHistoryActivity.class, parent, HistoryTab.ALL)).setup();
        assertEquals(List.of("0644", "0655"), titles(c.get(), HistoryTab.ALL));
        // A rotation: the system recreates the tabs' fragments and their views.
        FragmentActivity a = c.recreate().get();
        // The children are listed again after recreation.
        assertEquals(List.of("0644", "0655"), titles(a, HistoryTab.ALL));

        row(a, HistoryTab.ALL, "0655").performClick();
        Intent child = nextActivity();
        assertEquals(HistoryItemActivity.class.getName(), child.getComponent().getClassName());
        // A child opens with the HistoryItem itself in the bundle rather than a row id.
        HistoryItem item = (HistoryItem) child.getBundleExtra("history_item_bundle").getSerializable("history_item");
        assertEquals("0655", item.getTitle());
    }

    /** Opens on the tab it is given; a sent and a failed child turn the Sent and Error tabs' static text into their lists. */
    @Test
    public void broadcastScreenTabAndRefresh() {
        long parent = save("0644,0655,0666", INSTANT_SMS, NEW);
        FragmentActivity a = Robolectric.buildActivity(BroadcastSmsHistoryActivity.class,
                itemIntent(BroadcastSmsHistoryActivity.class, parent, HistoryTab.SCHEDULED)).setup().get();
        // Given SCHEDULED, the pager opens on its ordinal, page 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(List.of("0644", "0655", "0666"), titles(a, HistoryTab.SCHEDULED));
        // No child is sent yet, so the Sent tab has no rows.
        assertEquals(List.of(), titles(a, HistoryTab.SENT));

        HistoryManager.updateSmsStatus(parent + 1, SENT, app); // the first child, 0644
        // The second child, 0655.
        HistoryManager.updateSmsStatus(parent + 2, SEND_ERR, app);
        idle();
        assertEquals(List.of("0644"), titles(a, HistoryTab.SENT));
        assertEquals(List.of("0655"), titles(a, HistoryTab.ERROR));
        assertEquals(List.of("0666"), titles(a, HistoryTab.SCHEDULED));
    }

    @Test
    public void broadcastMenuResendsItsFailedSmsAndCancelsIt() {
        // Saved with server id 6301.
        long parent = save(6301, "0644,0655", SCHEDULED_SMS, NEW);
        FragmentActivity a = Robolectric.buildActivity(BroadcastSmsHistoryActivity.class,
                itemIntent(BroadcastSmsHistoryActivity.class, parent, null)).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_resend_failed);
        Intent resend = shadowOf(app).getNextStartedService();
        assertEquals(FailedSmsResendIService.class.getName(), resend.getComponent().getClassName());
        assertEquals(parent, resend.getLongExtra("fr.renteren.parent__id", 0));
        shadowOf(a).clickMenuItem(R.id.menu_cancel);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(Orchestrator.class.getName(), cancel.getComponent().getClassName());
        // The cancel runs on the test thread so its results can be read at once.
        Robolectric.buildIntentService(Orchestrator.class, cancel).create().handleIntent();
        assertEquals("CANCELED", HistoryManager.getBy_id(parent + 1, app).getStatus());
        assertEquals("CANCELED", HistoryManager.getBy_id(parent + 2, app).getStatus());
        ScheduledAlarm report = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Canceling schedules an alarm that carries the parent id.
        assertEquals(parent, shadowOf(report.operation).getSavedIntent().getLongExtra("fr.renteren.parent__id", 0));
    }
}
