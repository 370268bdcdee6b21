/*
 * Holds the C2D_MESSAGE permission name as a string constant under a nested permission class.
 */
package dd.watchdesigner.moderntimes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dd.watchdesigner.moderntimes.permission.C2D_MESSAGE";
    }
}
