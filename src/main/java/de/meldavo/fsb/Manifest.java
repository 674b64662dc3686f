/*
 * Holds the name of the app's C2D message permission as a constant.
 */
package de.meldavo.fsb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "de.meldavo.fsb.permission.C2D_MESSAGE";
    }
}
