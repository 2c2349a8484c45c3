package ixvitia.daba;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated constant. The value must match the permission name declared in the app
         * manifest.
         */
        public static final String C2D_MESSAGE = "ixvitia.daba.permission.C2D_MESSAGE";
    }
}
