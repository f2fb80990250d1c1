/*
 * Stand-in for MVPArt's presenter base (me.jessyan.art): keeps its subscriptions and disposes of
 * them when its view is destroyed.
 */
package me.jessyan.art.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter implements IPresenter {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void addDispose(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();
    }
}
