package net.jaldafen.bonappmenu;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The name is the package name plus ".permission.C2D_MESSAGE", so it changes if the
         * package does.
         */
        public static final String C2D_MESSAGE="net.jaldafen.bonappmenu.permission.C2D_MESSAGE";
    }
}
