/*
 * Stand-in for MVPArt's view (me.jessyan.art).
 */
package me.jessyan.art.mvp;

import android.support.annotation.NonNull;

public interface IView {
    void showMessage(@NonNull String message);

    void handleMessage(@NonNull Message message);
}
