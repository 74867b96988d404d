/*
 * Loads images into ImageViews asynchronously and caches the resulting bitmaps by path in soft
 * references. loadImageViews tags each view with its path and shows a cached bitmap when one is
 * still held. Otherwise it starts a GetIconTask and shows the launcher icon as a placeholder. When
 * a task reports back, the callback caches the bitmap and sets it on every registered view whose
 * tag still equals that path, so a view reused for another path is skipped. close clears the cache
 * and the view list and drops the callback.
 */
package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.ImageView;

import com.ralnolio.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import task.Callback;
import task.GetIconTask;
import task.MyCloseable;

import util.OnlyYouHelpMe;

/**
 * 异步加载图片 的 封装
 *
 */
public class ImgSort implements MyCloseable {

    /**
     * Soft references let the system reclaim bitmaps under memory pressure, and a cleared entry is
     * then treated as a cache miss.
     */
    private Map<String, SoftReference<Bitmap>> mImageCacheMap = new HashMap<String, SoftReference<Bitmap>>();

    private ArrayList<ImageView> ImageViews = new ArrayList<ImageView>();
    private Context mContext;

    /**
     * 需要尽可能的keep住，在该页面没销毁前 都要 保存
     */
    public ImgSort(Context context) {
        mContext = context;
    }


    /**
     * 异步加载图片
     *
     * @param imgPath       图片地址
     * @param img           imageView
     * @param isNeedDefault 没有图片时是否需要显示默认图
     */
    public void loadImageViews(String imgPath, ImageView img, Boolean isNeedDefault) {
        if (OnlyYouHelpMe.isEmpty(imgPath)) {
            // A reused ImageView drops its earlier path, so that load no longer lands here.
            img.setTag("");
            if (isNeedDefault)
                img.setImageResource(R.drawable.ic_launcher);
        } else {
            final String path = imgPath;
            img.setTag(path);
            ImageViews.add(img);
            final SoftReference<Bitmap> d = mImageCacheMap.get(path);
            // Both checks are needed because the map entry may still exist after its bitmap has
            // been collected.
            if (d != null && d.get() != null) {
                img.setImageBitmap(d.get());
            } else {
                new GetIconTask(callback, mContext).execute(path);
                img.setImageResource(R.drawable.ic_launcher);
            }

        }
    }

    Callback<Pair<String, Bitmap>> callback = new Callback<Pair<String, Bitmap>>() {
        @Override
        public void onFinish(Pair<String, Bitmap> t) {
            if (t != null && t.second != null) {
                SoftReference<Bitmap> d = new SoftReference<Bitmap>(t.second);
                mImageCacheMap.put(t.first, d);
                for (int i = 0; i < ImageViews.size(); i++) {
                    //判断是否是同一个请求
                    if (ImageViews.get(i).getTag().equals(t.first))
                        ImageViews.get(i).setImageBitmap(t.second);
                }
            }
        }
    };

    @Override
    public void close() {
        if (mImageCacheMap != null)
            mImageCacheMap.clear();
        if (ImageViews != null)
            ImageViews.clear();
        callback = null;
        System.gc();
    }

}
