package fr.renteren.framework.listAdapter;

import android.widget.BaseExpandableListAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of an expandable history list: keeps the groups the list view has expanded, and redraws
 * on refresh.
 */
public abstract class HistoryExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = HistoryExpandableListAdapter.class.getSimpleName();

    private final Set<Integer> expandedGroups = new HashSet<Integer>();

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroups.add(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.remove(groupPosition);
    }

    /**
     * A copy, so the caller may collapse and expand groups while it walks the set.
     */
    public Set<Integer> getExpandedGroups() {
        return new HashSet<Integer>(expandedGroups);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
