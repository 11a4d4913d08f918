/*
 * Chooses a send engine id for a message of count_to_add parts by testing each engine, in list
 * order, against a sliding-window rate limit. On Lollipop and later the limit is 30 parts in the
 * last 30 minutes, counted from SMS part rows. Older versions allow 100 messages per hour, counted
 * from history rows. The first engine whose recent count plus the new message stays within the
 * limit is returned, or -1 if none does.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.core.manager.pref.EngineIdManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Picks a send engine whose recent sending count is still within Android's SMS rate limit.
 */
public class AndroidLimitMonitor {

    public final static String TAG = AndroidLimitMonitor.class.getSimpleName();

    public static int getSendEngineId(int count_to_add, Context context) {
        // The order of this list sets priority: earlier ids are tried first.
        List<Integer> activeEngineIDs = EngineIdManager.getAllAscInclZero(context);
        int limitNumber;
        long timeSpanAgoHere;
        boolean mix_sms = false;
        // The OS version picks both the limit and whether parts or whole messages are counted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Profiles.DEBUG) {
                Log.i(TAG, "★ Android 5+ detected. 30parts/30MIN");
            }
            limitNumber = 30;
            timeSpanAgoHere = TimeUnit.MINUTES.toMillis(30);
            mix_sms = true;
        } else {
            if (Profiles.DEBUG) {
                Log.i(TAG, "★ Old Android detected. 100SMS/HOUR");
            }
            limitNumber = 100;
            timeSpanAgoHere = TimeUnit.HOURS.toMillis(1);
        }

        for (int id : activeEngineIDs) {
            if (hasCapacity(limitNumber, timeSpanAgoHere, id, mix_sms, count_to_add, context)) {
                return id;
            }
        }

        // Reached when the list is empty or every engine is at its limit.
        return -1;
    }

    private static boolean hasCapacity(int limitNumber, long timeSpanAgoHere, int engine_id, boolean mix_sms, int count_to_add, Context context) {
        int countOfExecutedInLastTSA = getTargetCount(mix_sms, count_to_add, timeSpanAgoHere, engine_id, context);
        if (Profiles.DEBUG) Log.i(TAG, "★ Count Of " +
                "Executed In last: " + TimeUnit.MILLISECONDS.toSeconds(timeSpanAgoHere) + " " +
                "seconds is: " + countOfExecutedInLastTSA);

        // The limit is inclusive: 28 executed plus 2 to add gives 30, which passes, while 29 plus
        // 2 gives 31, which fails.
        if (countOfExecutedInLastTSA <= limitNumber) {
            // Still has capacity, can work
            if (Profiles.DEBUG) Log.i(TAG, "★ Engine ID " + engine_id + " still has " +
                    "capacity: " + countOfExecutedInLastTSA + "/" + limitNumber);
            return true;
        } else {
            // No more capacity
            if (Profiles.DEBUG) Log.i(TAG, "★ Engine ID " + engine_id + " has no more " +
                    "capacity: " + countOfExecutedInLastTSA + "/" + limitNumber);
            return false;
        }
    }

    /**
     * @param mix_sms if true meaning the we use parts count, otherwise we use row count
     * @param count_to_add is added to the parts count
     */
    private static int getTargetCount(boolean mix_sms, int count_to_add, long timeSpanAgoHere, int engine_id, Context context) {
        int target_count;
        // Start of the window; only executions after this time are counted.
        long timeSpanCompareHere = System.currentTimeMillis() - timeSpanAgoHere;

        if (mix_sms) {
            int countFromPart = SmsPartManager.getCountOfExecutedInCertainPeriod(timeSpanCompareHere, engine_id, context);
            // Part mode adds the parts of the message about to be sent.
            target_count = countFromPart + count_to_add;
        } else {
            int countFromRow = HistoryManager.getCountOfExecutedInCertainPeriod(timeSpanCompareHere, engine_id, context);
            // Row mode ignores count_to_add and adds 1, because it counts whole messages.
            target_count = countFromRow + 1;
        }

        return target_count;
    }
}
