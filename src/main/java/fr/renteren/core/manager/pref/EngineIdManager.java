/*
 * Keeps the registry of engine ids as a string set in preferences. addRemove reads the whole set,
 * changes one entry and writes the whole set back, and an absent key reads as an empty set.
 * getAllAscInclZero turns the set into an ascending integer list that always contains
 * ENGINE_ID_ZERO.
 */
package fr.renteren.core.manager.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.helpers.PrefWriterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EngineIdManager {

    public final static String TAG = "EngineIdManager";

    public final static int ENGINE_ID_ZERO = 0;

    public final static int NO_ENGINE_ID = -1;


    /**
     * Adding an id already present or removing an absent one leaves the set unchanged, but it is
     * still written back.
     */
    public static void addRemove(boolean boolAdd_boolRemove, String id, Context appCtx) {
        // get
        final Set<String> previous =
                PrefReaderHelper.getPrefs(R.string.key_engine_ids, new HashSet<String>(), appCtx);
        // update
        if (boolAdd_boolRemove) {
            previous.add(id);
        } else {
            previous.remove(id);
        }
        // put
        PrefWriterHelper.updatePref(R.string.key_engine_ids, previous, appCtx);

        if (Profiles.INFO) Log.i(TAG, "★ engineIDs registry was successfully updated: " + id + " add/remove: " + boolAdd_boolRemove);

    }

    public static List<Integer> getAllAscInclZero(Context context) {

        List<Integer> listIntegerIds = new ArrayList<>();

        // zero is always included
        listIntegerIds.add(0, ENGINE_ID_ZERO);

        // get
        final Set<String> previous =
                PrefReaderHelper.getPrefs(R.string.key_engine_ids, new HashSet<String>(), context);

        // add to list, skipping entries that are not numbers
        for (String id : previous) {
            try {
                // Entries that are not numbers are skipped without notice, so {"3","x","1"} gives
                // [0, 1, 3]. A stored "0" is added next to the built-in zero, giving [0, 0].
                listIntegerIds.add(Integer.valueOf(id));
            } catch (NumberFormatException ignored) {
            }
        }

        // Sorting comes after zero is inserted, so any negative ids end up before zero.
        Collections.sort(listIntegerIds);

        if (Profiles.INFO) Log.i(TAG, "★ Engine ids are: " + TextUtils.join(", ", listIntegerIds));

        return listIntegerIds;
    }
}
