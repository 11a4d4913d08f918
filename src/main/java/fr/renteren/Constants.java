package fr.renteren;

public class Constants {
    /** Raw SharedPreferences key of the push registration id. */
    public static final String REGISTRATION_ID_PREF = "registration_id";
}
