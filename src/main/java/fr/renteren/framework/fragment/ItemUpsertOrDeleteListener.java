package fr.renteren.framework.fragment;

/**
 * Implemented by list fragments so that a refresh broadcast can make them reload their rows.
 */
public interface ItemUpsertOrDeleteListener {

    /**
     * Ask the main list fragment to refresh content and re-display the list.
     */
    void refreshAfterUpsert();
    /**
     * Called after every item is deleted. Both fragments here reload the same way as after an
     * upsert.
     */
    void refreshAfterDeleteAll();

}
