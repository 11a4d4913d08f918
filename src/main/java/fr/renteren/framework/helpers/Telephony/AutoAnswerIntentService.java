package fr.renteren.framework.helpers.Telephony;

/**
 * Empty class with no members; nothing refers to it.
 */
public class AutoAnswerIntentService {}
