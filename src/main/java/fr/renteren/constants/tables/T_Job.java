package fr.renteren.constants.tables;

/**
 * Table job.
 */
public interface T_Job {
}
