package com.qh.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told when ImageLoader has finished one image.
 */
public interface ImageLoadListener {

    /**
     * @param imageView 显示图片的控件
     * @param bitmap    加载到的图片，失败时为null
     * @param path      图片地址
     * @param isError   加载失败时为true
     */
    void onImageLoaded(ImageView imageView, Bitmap bitmap, String path, boolean isError);
}
