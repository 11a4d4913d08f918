package fr.renteren.framework.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission screens ask only what is not granted, and finish once answered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The requested list must equal the expected one, in the same order.
     */
    private static void assertAsksThenFinishes(Activity a, String... asked) {
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertFalse(a.isFinishing());
        // Request code 1 and a zeroed array, so every entry is PERMISSION_GRANTED. The screen must
        // finish once answered.
        a.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void allPermissionsAsksTheMissingOnes() {
        // Two permissions are already granted, so only the remaining six are asked for.
        shadowOf(app).grantPermissions(SEND_SMS, READ_CONTACTS);
        assertAsksThenFinishes(Robolectric.buildActivity(AllPermissionsActivity.class).setup().get(),
                RECEIVE_SMS, READ_SMS, READ_PHONE_STATE, CALL_PHONE, PROCESS_OUTGOING_CALLS, READ_CALL_LOG);

        shadowOf(app).grantPermissions(RECEIVE_SMS, READ_SMS, READ_PHONE_STATE, CALL_PHONE, PROCESS_OUTGOING_CALLS, READ_CALL_LOG);
        Activity granted = Robolectric.buildActivity(AllPermissionsActivity.class).setup().get();
        // With everything granted, no request is made and the screen finishes straight away.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void readPhoneStateAsksThatOne() {
        assertAsksThenFinishes(Robolectric.buildActivity(ReadPhoneStatePermissionActivity.class).setup().get(),
                READ_PHONE_STATE);
    }
}
