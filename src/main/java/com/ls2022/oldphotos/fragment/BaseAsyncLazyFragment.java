/*
 * Base for fragments that inflate a layout, let a subclass bind its views, and defer a one-time
 * data load until the view exists and the fragment has been marked visible. onCreateView inflates
 * getLayoutId(), calls initView(), builds the request manager and action object, then tries the
 * lazy load. setUserVisibleHint(true) tries the load again, so whichever of the two comes last
 * triggers initData(). The fragment passes itself as the OnDataListener for every request it
 * sends, and its default callbacks do nothing until a subclass overrides them.
 */
package com.ls2022.oldphotos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ls2022.oldphotos.util.network.SealHttpAction;
import com.ls2022.oldphotos.util.network.async.AsyncTaskManager;
import com.ls2022.oldphotos.util.network.async.OnDataListener;
import com.ls2022.oldphotos.util.network.http.HttpException;

/**
 * Fragment的父类
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {

    protected Context mContext;
    /**
     * Cache of views already looked up by id. It is rebuilt on each onCreateView, so entries never
     * point into an earlier inflated layout.
     */
    private SparseArray<View> mViews;
    /** 缓存Fragment view */
    private View convertView;//创建父布局
    /**
     * Starts false, so initData() waits until setUserVisibleHint(true) is delivered.
     */
    private boolean isVisible = false;//判断Fragment可见还是不可见的布尔值
    private boolean isInitView = false;//判断视图是否已创建
    protected SealHttpAction action;
    public AsyncTaskManager mAsyncTaskManager;
    /**
     * Cleared after the first initData(). Setting it back to true lets the next visibility hint or
     * view creation load again.
     */
    public boolean isFirstLoad = true;// 是否第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建父布局
        convertView = inflater.inflate(getLayoutId(), container, false);
        mViews = new SparseArray<View>();
        /**
         * 初始化view
         */
        initView();
        // Set only after initView(), so initData() never runs against unbound views.
        isInitView = true;//视图已经被初始化
        // Runs before lazyLoadData(), so initData() can already send requests through the manager.
        onInitBaseAsyncHttp();
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisible = true;//当前Fragment可见
            lazyLoadData();//去加载数据
        } else {
            isVisible = false;//当前Fragment不可见
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载数据
     */
    private void lazyLoadData() {
        //当isFirstLoad 为true isVisible  为true isInitView 为true
        //执行initData
        if (isFirstLoad && isVisible && isInitView) {
            // Example: a true visibility hint arrives first while isInitView is false, so nothing
            // loads. onCreateView then finds all three flags true and loads exactly once.
            initData();
            isFirstLoad = false;
        }
    }

    /**
     * 获取布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    protected <E extends View> E findView(int viewId) {
        // Returns null before onCreateView. The cast is unchecked, so an id that belongs to a
        // different view type throws ClassCastException where the caller assigns the result.
        if (convertView != null) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                // A missing id stores null, so the next call searches the layout again.
                mViews.put(viewId, view);
            }
            return (E) view;
        }
        return null;
    }

    /**
     * 初始化AsyncHttp对象
     */
    public void onInitBaseAsyncHttp() {
        // Needs an attached activity. The manager is obtained from the application context.
        mContext = getActivity();
        mAsyncTaskManager = AsyncTaskManager.getInstance(mContext
                .getApplicationContext());
        action = new SealHttpAction(mContext);
    }


    /**
     * 发出异步请求
     *
     * @param requestCode 资源请求code
     */
    public void request(int requestCode) {
        // Does nothing until onInitBaseAsyncHttp() has run.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, this);
        }
    }

    /**
     * 发出异步请求
     *
     * @param requestCode 资源请求code
     */
    public void request(String url, int requestCode) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(url, requestCode, this);
        }
    }

    /**
     * 发出异步请求
     *
     * @param requestCode    资源请求code
     * @param isShowProgress 是否显示Progress
     */
    public void request(int requestCode, boolean isShowProgress) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, isShowProgress, this);
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String url)
            throws HttpException {
        // By default this returns null as the background result for any requestCode.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object msg) {

    }
}
