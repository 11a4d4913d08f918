package fr.renteren.framework.helpers.Telephony;

/**
 * Empty class with no members; nothing in the shown code refers to it.
 */
public class AutoAnswerIntentService {}
