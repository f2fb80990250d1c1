/*
 * Stand-in for MVPArt's presenter (me.jessyan.art).
 */
package me.jessyan.art.mvp;

public interface IPresenter {
    void onDestroy();
}
