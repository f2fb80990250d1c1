/*
 * Stand-in for MVPArt's global configuration (me.jessyan.art): this app leaves every option at its
 * default, so the builder has none.
 */
package me.jessyan.art.di.module;

public class GlobalConfigModule {
    public static class Builder {
    }
}
