package ixvitia.daba;

/**
 * Permission names the app manifest uses.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The value must match the permission name in the app manifest.
         */
        public static final String C2D_MESSAGE = "ixvitia.daba.permission.C2D_MESSAGE";
    }
}
