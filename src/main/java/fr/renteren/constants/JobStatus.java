package fr.renteren.constants;

/**
 * Status of a job record, stored through name().
 */
public enum JobStatus {
    ACTIVE, FETCHED_ALL
}
