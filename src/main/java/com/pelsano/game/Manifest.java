/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.pelsano.game;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.pelsano.game.permission.C2D_MESSAGE";
    }
}
