package fr.renteren.constants;

/**
 * The four tabs of the history lists.
 */
public enum HistoryTab {
    ALL, SENT, SCHEDULED, ERROR
}
