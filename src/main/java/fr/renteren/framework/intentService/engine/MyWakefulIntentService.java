package fr.renteren.framework.intentService.engine;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * The orchestrator's base: the cwac WakefulIntentService, which holds a partial wake lock from
 * sendWakefulWork until doWakefulWork has run. Orchestrator.cancelIfScheduled sends its work through
 * the cwac class, so both are one.
 */
public abstract class MyWakefulIntentService extends WakefulIntentService {

    public MyWakefulIntentService(String name) {
        super(name);
    }
}
