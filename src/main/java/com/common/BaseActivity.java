/*
 * Base screen for activities: onCreate registers the activity with the app's manager, inflates a
 * shared frame layout, and adds the subclass's child view to its content area. Subclasses supply
 * that child through getChildView, either as a ready View or as a layout resource id, and switch
 * between the loading, content and empty panels with ShowContent. The intent extras become
 * rootBundle, and its "title" sets the header text. Each resume re-checks connectivity to show or
 * hide a no-network bar, and finish closes the image loader and progress dialog before applying a
 * slide-back transition.
 */
package com.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.main.MyApp;
import com.util.HelpTools;
import com.widget.MyProgress;

public abstract class BaseActivity extends FragmentActivity {


    public MyProgress Progress = null;
    public LinearLayout layout_title, layout_content, layout_empty;   //头布局，主视图,空布局
    public TextView text_left, text_center, text_center_right, text_right;
    public ImgSort imgSort;

    private LinearLayout layout_running;

    private LinearLayout layout_noNet;

    public Bundle rootBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加Activity
        MyApp.getMg().addActivity(this);
        // 设置 布局信息
        setContentView(R.layout.base_layout);
        // Both are created before intRootView, so a getChildView implementation called from there
        // can already use the progress dialog and image loader.
        Progress = new MyProgress(this);
        imgSort = new ImgSort(this);
        // 初始化 根View
        intRootView();
    }

    /**
     * 初始化头信息
     */
    public void intRootView() {
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_running = (LinearLayout) findViewById(R.id.layout_running);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        layout_title = (LinearLayout) findViewById(R.id.layout_title);
        // Anything that is not a View is cast to Integer and inflated as a layout id, so returning
        // any other type throws ClassCastException.
        Object object = getChildView();
        if (object instanceof View) {
            layout_content.addView((View) object);
        } else {
            LayoutInflater Inflater = LayoutInflater.from(this);
            layout_content.addView(Inflater.inflate((Integer) object, null));
        }
        layout_noNet = (LinearLayout) findViewById(R.id.layout_noNet);

        text_left = (TextView) findViewById(R.id.text_left);
        text_center = (TextView) findViewById(R.id.text_center);
        text_center_right = (TextView) findViewById(R.id.text_center_right);
        text_right = (TextView) findViewById(R.id.text_right);

        // 获取 根Bundle
        Intent itin = getIntent();
        // An empty Bundle is used when the intent has no extras, so later getString calls never
        // run on a null rootBundle.
        if (itin.getExtras() == null) {
            rootBundle = new Bundle();
        } else {
            rootBundle = itin.getExtras();
        }

        // 设置 标题
        if (!TextUtils.isEmpty(rootBundle.getString("title"))) {
            text_center.setText(rootBundle.getString("title"));
        }

        // 默认 返回按钮 的实现,如果需要更改，请在对应的Activity再重新设置

        text_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tryAgain does nothing in this class, so tapping the empty panel has no effect
                // unless a subclass overrides it.
                tryAgain();
            }
        });


    }

    public void tryAgain() {

    }

    /**
     * 0 shows the loading panel, 1 the content and 2 the empty panel, hiding the other two in each
     * case; any other value changes nothing.
     */
    public void ShowContent(int i) {
        if (i == 0) {
            layout_running.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            layout_empty.setVisibility(View.GONE);
        } else if (i == 1) {
            layout_content.setVisibility(View.VISIBLE);
            layout_running.setVisibility(View.GONE);
            layout_empty.setVisibility(View.GONE);
        } else if (i == 2) {
            layout_empty.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            layout_running.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the no-network bar reflects the connection at
        // that moment.
        checkNet();
    }

    /**
     * 检查网络
     */
    public Boolean checkNet() {
        // The result matches the bar: true only when HelpTools.checkIsNet reports a connection and
        // the bar is hidden.
        Boolean re = false;
        if (HelpTools.checkIsNet()) {
            layout_noNet.setVisibility(View.GONE);
            re = true;
        } else {
            layout_noNet.setVisibility(View.VISIBLE);
        }
        return re;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call from a subclass gets the right-to-left slide, paired with the
        // reverse slide applied in finish.
        overridePendingTransition(cn.tordevio.R.anim.in_from_right, cn.tordevio.R.anim.out_to_left);
    }

    @Override
    public void finish() {
        // The loader and dialog are closed before super.finish, so every exit that goes through
        // finish closes them.
        if (imgSort != null) {
            imgSort.close();
        }
        if (Progress != null) {
            Progress.close();
        }

        super.finish();
        overridePendingTransition(cn.tordevio.R.anim.in_from_left, cn.tordevio.R.anim.out_to_right);
    }

    /**
     * 这里用来构建 子View
     */
    public abstract Object getChildView();

}
