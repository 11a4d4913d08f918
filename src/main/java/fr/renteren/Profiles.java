package fr.renteren;

/**
 * Logging switches; every log call is guarded by one of them.
 */
public class Profiles {
    public static final boolean DEBUG = true;
    public static final boolean INFO = true;
    public static final boolean WARN = true;
    public static final boolean ERROR = true;
}
