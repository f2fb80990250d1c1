/*
 * Splash screen with an ad image and a skip label, removed from the fragment stack when told to.
 * initData asks SplashPresenter to show the image and passes it a Message made from this view.
 * Replies come in through handleMessage: what 1 puts the text from obj on the skip label, what 2
 * pops the fragment. setData with a Message whose what is 0 pops the fragment only if it is
 * visible.
 */
package com.jalralio.webxview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;
import me.jessyan.art.mvp.IView;
import me.jessyan.art.mvp.Message;
import me.jessyan.art.utils.Preconditions;

public class SplashFragment extends XViewSupportFragment<SplashPresenter> implements IView {
    private ImageView mImageView;
    private TextView tvSkip;

    public static SplashFragment newInstance() {
        // The arguments bundle is empty; nothing in the fragment reads arguments.
        Bundle args = new Bundle();
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.webxview_fragment_splash, container, false);
        // Views are bound before the view is returned, so tvSkip is set before any presenter reply
        // can use it.
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvSkip = view.findViewById(R.id.tv_skip);
        mImageView = view.findViewById(R.id.iv_ad);
    }


    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Message.obtain(this) ties the request to this view, so the presenter can answer through
        // handleMessage.
        mPresenter.showImage(Message.obtain(this));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isImmersionBarEnabled())
            initImmersionBar();
    }

    /**
     * MVP的P层（连接器）
     */
    @Nullable
    @Override
    public SplashPresenter obtainPresenter() {
        return new SplashPresenter(_mActivity);
    }

    @Override
    public void setData(@Nullable Object data) {
        if (data instanceof Message) {
            Message message = (Message) data;
            switch (message.what) {
                case 0:
                    closeSelf(message.arg1);
                    break;
            }
        }
    }

    private void closeSelf(int degreeMsg) {
        // A fragment that is not visible is left on the stack.
        if (isVisible()) {
            pop();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {

    }

    /**
     * 用于接收 {@link Message} 后的操作
     */
    @Override
    public void handleMessage(@NonNull Message message) {
        // A null message throws before any field is read.
        Preconditions.checkNotNull(message);
        switch (message.what) {
            case 1:
                // obj must be a CharSequence; any other type throws ClassCastException.
                tvSkip.setText((CharSequence) message.obj);
                break;
            case 2:
                pop();
                break;
        }
    }
}
