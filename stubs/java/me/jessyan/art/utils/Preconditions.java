/*
 * Stand-in for MVPArt's argument checks (me.jessyan.art).
 */
package me.jessyan.art.utils;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
