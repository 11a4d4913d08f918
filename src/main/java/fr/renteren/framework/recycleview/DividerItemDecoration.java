package fr.renteren.framework.recycleview;

import android.content.Context;

/**
 * Draws the theme's android.R.attr.listDivider between the rows of a RecyclerView, for
 * LinearLayoutManager.VERTICAL or HORIZONTAL lists.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
