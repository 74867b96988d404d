/*
 * Base fragment that inflates the subclass's layout once and reuses it across view recreations.
 * onAttach reads the host activity's intent extras and creates the image loader and progress
 * dialog. On first use onCreateView inflates getSourseView, looks up an optional no-network bar
 * and calls createData. Each resume re-checks connectivity, and onDestroy closes the loader and
 * dialog and drops the cached view.
 */
package com.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.prisavel.quanquancheng.R;

import com.util.HelpTools;
import com.widget.MyProgress;

public abstract class BaseFragment extends Fragment {
    /**
     * 进度条
     */
    public MyProgress Progress = null;
    /**
     * 图片 的 异步加载
     */
    public ImgSort imgSort;

    /**
     * 根View
     */
    public View mainView;

    public Bundle rootBundle;

    public LinearLayout layout_noNet = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is null when the host activity was started without extras, unlike BaseActivity's
        // rootBundle, which falls back to an empty Bundle.
        rootBundle = activity.getIntent().getExtras();
        imgSort = new ImgSort(getActivity());
        Progress = new MyProgress(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createData runs only on this first inflation; later calls reuse mainView until onDestroy
        // sets it back to null.
        if (mainView == null) {
            mainView = inflater.inflate(getSourseView(), container, false);
            layout_noNet = (LinearLayout) mainView.findViewById(R.id.layout_noNet);
            createData();
        }
        // 复用已加载过的布局，先从原父布局中移除，保持布局不变
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            // A reused view still attached to its old container must be detached first, or adding
            // it to the new container throws IllegalStateException.
            parent.removeView(mainView);
        }
        return mainView;
    }

    /**
     * 检查网络
     */
    public Boolean checkNet() {
        Boolean re = false;
        // Layouts without a layout_noNet view are treated as online.
        if (layout_noNet == null) {
            re = true;
        } else if (HelpTools.checkIsNet()) {
            layout_noNet.setVisibility(View.GONE);
            re = true;
        } else {
            layout_noNet.setVisibility(View.VISIBLE);
        }
        return re;
    }

    public Bundle getFgBundle() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNet();
    }


    @Override
    public void onDestroy() {
        imgSort.close();
        Progress.close();
        mainView = null;
        rootBundle = null;
        super.onDestroy();
    }

    /**
     * 返回 的View 的Id
     */
    public abstract int getSourseView();

    /**
     * 用于处理 相关事物
     */
    public abstract void createData();
}
