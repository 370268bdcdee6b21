package dd.watchmaster.common;

/**
 * Shared debug switch and log helper of the common library.
 */
public class Cons {
    public static final boolean DEBUG = true;

    public static void log(String log) {
        if (DEBUG) {
            Logg.v(log);
        }
    }
}
