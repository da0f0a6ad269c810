/*
 * Holds this package's custom permission name as a constant.
 */
package com.mivafen.app.gimmegimme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mivafen.app.gimmegimme.permission.C2D_MESSAGE";
    }
}
