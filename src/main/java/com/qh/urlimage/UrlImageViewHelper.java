/*
 * Starts one Glide bitmap load into the given ImageView. When a callback is passed, it reports
 * once the load ends: the bitmap or null, the url, and whether the image came from somewhere other
 * than the network.
 */
package com.qh.urlimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Shows a network image in an ImageView, loaded with Glide. Glide keeps its own disk cache, so
 * cacheDir is not used.
 */
public class UrlImageViewHelper {

    public interface UrlImageViewCallback {
        /**
         * @param loadedBitmap    加载到的图片，失败时为null
         * @param loadedFromCache 图片来自缓存时为true
         */
        void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
    }

    /**
     * @param defaultResource 加载中及失败时显示的图片
     * @param callback        可为null
     */
    public static void setUrlDrawable(String cacheDir, final ImageView imageView, final String url, int width, int height,
                                      int defaultResource, final UrlImageViewCallback callback) {
        RequestOptions options = new RequestOptions().placeholder(defaultResource).error(defaultResource);
        // Sizes are overridden only when both are positive; for example 200 by 0 leaves Glide to
        // size the bitmap from the view.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(imageView).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoaded(imageView, null, url, false);
                }
                // Returning false lets Glide go on and put the error picture into the view after
                // the callback has run.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    // Any source but REMOTE counts as cached, so the memory cache, the disk cache
                    // and local files all give true.
                    callback.onLoaded(imageView, resource, url, dataSource != DataSource.REMOTE);
                }
                return false;
            }
        }).into(imageView);
    }
}
