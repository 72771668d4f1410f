package com.qh.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a network image into an ImageView with Glide and tells the listener when it is shown.
 * Files are cached in Glide's own disk cache, so cacheDir (the folder the images used to be
 * kept in) is not used.
 */
public class ImageLoader {

    /**
     * @param width        目标宽度，0表示原图大小
     * @param height       目标高度，0表示原图大小
     * @param defaultResId 加载中及失败时显示的图片，0表示没有
     * @param listener     可为null
     */
    public static void loadImage(String cacheDir, ImageView imageView, final String url, int width, int height,
                                 int defaultResId, final ImageLoadListener listener) {
        RequestOptions options = new RequestOptions();
        if (defaultResId != 0) {
            options = options.placeholder(defaultResId).error(defaultResId);
        }
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        } else {
            options = options.override(Target.SIZE_ORIGINAL);
        }

        Glide.with(imageView).asBitmap().load(url).apply(options).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                if (listener != null) {
                    listener.onImageLoaded(getView(), resource, url, false);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    listener.onImageLoaded(getView(), null, url, true);
                }
            }
        });
    }

    public static void displayImage(String cacheDir, ImageView imageView, String url, int width, int height,
                                    int defaultResId, ImageLoadListener listener) {
        loadImage(cacheDir, imageView, url, width, height, defaultResId, listener);
    }
}
