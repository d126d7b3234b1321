/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package net.elsalin.whovisited.profile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="net.elsalin.whovisited.profile.permission.C2D_MESSAGE";
    }
}
