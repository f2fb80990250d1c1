package me.jessyan.armscomponent.commonres.xview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;

import me.jessyan.art.mvp.IPresenter;

import org.simple.eventbus.EventBus;

/**
 * Base of the app's fragments. Each one lives in a stack in one container: start shows a fragment on
 * top of this one, pop goes back one, and the activity hands the back key to the top one first. It
 * receives EventBus events while alive and destroys its presenter with itself.
 */
public abstract class XViewSupportFragment<P extends IPresenter> extends Fragment {
    protected final String TAG = this.getClass().getSimpleName();
    protected Activity _mActivity;
    protected Context mContext;
    protected P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (Activity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = obtainPresenter();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onSupportVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onSupportVisible();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
        super.onDestroy();
    }

    public abstract View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    @Nullable
    public abstract P obtainPresenter();

    public abstract void setData(@Nullable Object data);

    /** Called when this fragment becomes the one on screen. */
    public void onSupportVisible() {
    }

    /** Returns true when this fragment has handled the back key. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    public void initImmersionBar() {
        ImmersionBar.with(_mActivity).init();
    }

    /** Shows the fragment on top of this one, in the same container. */
    public void start(XViewSupportFragment<?> fragment) {
        getFragmentManager().beginTransaction()
                .add(getId(), fragment)
                .hide(this)
                .addToBackStack(fragment.TAG)
                .commit();
    }

    /** Goes back one fragment. */
    public void pop() {
        getFragmentManager().popBackStack();
    }
}
