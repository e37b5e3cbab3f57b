/*
 * Declares the cloud-to-device messaging permission name as a constant.
 */
package co.dalvario.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.samesame.android.permission.C2D_MESSAGE";
    }
}
