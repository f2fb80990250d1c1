/*
 * Presenter for XViewFragment that only takes the RxErrorHandler from the activity's app component
 * at construction and stores it.
 */
package com.jalralio.webxview;

import android.app.Activity;

import me.jessyan.art.mvp.BasePresenter;
import me.jessyan.art.utils.ArtUtils;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class XViewPresenter extends BasePresenter {
    private RxErrorHandler mErrorHandler;

    public XViewPresenter(Activity activity) {
        super();
        this.mErrorHandler = ArtUtils.obtainAppComponentFromContext(activity).rxErrorHandler();
    }
}
