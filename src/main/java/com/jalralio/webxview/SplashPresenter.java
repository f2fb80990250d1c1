/*
 * Runs a three-second skip countdown for a splash screen and reports each step through one shared
 * Message. showImage subscribes to countDown(3), sets what=1 with a skip label on subscription and
 * on each tick, and calls toMain on completion, which sends what=2. Ticks and completion are
 * delivered on the main thread.
 */
package com.jalralio.webxview;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

import me.jessyan.art.mvp.BasePresenter;
import me.jessyan.art.mvp.Message;

public class SplashPresenter extends BasePresenter {

    /**
     * The activity argument is not used.
     */
    public SplashPresenter(Activity rootView) {
    }

    public void showImage(final Message message) {
        // The subscription goes to addDispose, so the presenter holds it.
        addDispose(countDown(3).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@NonNull Disposable disposable) throws Exception {
                message.what = 1;
                // Sent at subscription, before the first tick, so the label for 3 goes out twice:
                // here and again on the first onNext.
                message.obj = "跳过 " + 3;
                message.handleMessageToTargetUnrecycle();
            }
        }).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                message.what = 1;
                // countDown(3) emits 3, 2, 1, 0, so these labels read 3, 2, 1, 0.
                message.obj = "跳过 " + integer;
                message.handleMessageToTargetUnrecycle();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Completion is the only path to what=2; an error ends the countdown without
                // reaching toMain.
                toMain(message);
            }
        }));
    }


    private Observable<Integer> countDown(int time) {
        // A negative time is clamped to 0, which still emits one value, 0, and then completes.
        if (time < 0) {
            time = 0;
        }
        final int countTime = time;
        // interval starts with no delay; take(countTime + 1) keeps ticks 0..countTime, so for 3
        // the ticks 0,1,2,3 map to 3,2,1,0 and the stream completes about three seconds after
        // subscription.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(@NonNull Long aLong) throws Exception {
                        return countTime - aLong.intValue();
                    }
                })
                .take(countTime + 1);
    }

    private void toMain(Message message) {
        message.what = 2;
        message.handleMessageToTargetUnrecycle();
    }
}
