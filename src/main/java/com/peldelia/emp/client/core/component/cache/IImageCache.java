package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 图片缓存接口
 * <p>
 * 实现类名配置在 assets/config.xml 的 imageCacheInterface 中，须有 (Context) 构造函数，
 * 由 ImageUtil.getIImageCache(Context) 创建
 * <p>
 * flag：1 只操作磁盘缓存，2 磁盘与内存缓存，其余只操作内存缓存
 */
public interface IImageCache {

    /**
     * 加载图片到 NetworkImageView
     * 
     * @param url
     *            以 http 开头的按网络图片加载，其余按本地图片加载
     */
    void loadImage(NetworkImageView imageView, String url, int flag,
            boolean isCache);

    /**
     * Overload without isCache. The caching behaviour is left to the implementing class.
     */
    void loadImage(NetworkImageView imageView, String url, int flag);

    /** 设置控件背景图 */
    void setViewsBackGround(View view, String url, boolean isCache);

    /**
     * Overload without isCache. The caching behaviour is left to the implementing class.
     */
    void setViewsBackGround(View view, String url);

    /** 设置控件背景图（按宽高缩放，带圆角与边框宽度） */
    void setViewsBackGround(View view, String url, int width, int height,
            int cornerRadius, int borderwidth);

    /** 设置控件的状态背景图：普通、按下、获得焦点 */
    void setViewsBackGround(View view, String idNormal, String idPressed,
            String idFocused);

    /** 从缓存中移除图片 */
    void removeImage(String url, int flag);

    /** 设置内存缓冲大小 */
    void setMemoryCacheSize(int size);

    /** 设置磁盘缓冲大小 */
    void setFileCacheSize(int size);

    /** 清除缓存，src 为空时清除全部 */
    void clear(int flag, String src);

    /**
     * Takes no flag, so the lookup cannot be limited to memory or disk as removeImage and clear
     * can.
     */
    Bitmap getImage(String url);

    /** 读取本地（或资源、assets、网络）图片 */
    Bitmap getBitmapFromLocal(String url, Context context, boolean isCache);
}
