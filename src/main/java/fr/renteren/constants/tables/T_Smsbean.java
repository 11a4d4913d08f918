package fr.renteren.constants.tables;

/**
 * Table smsbean.
 */
public interface T_Smsbean {
}
