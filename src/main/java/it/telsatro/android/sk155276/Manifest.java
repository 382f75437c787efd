package it.telsatro.android.sk155276;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name made of this package name plus ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        public static final String C2D_MESSAGE="it.telsatro.android.sk155276.permission.C2D_MESSAGE";
    }
}
