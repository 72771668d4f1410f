/*
 * Static helpers start Glide loads of a URL or resource into an ImageView, with an optional
 * placeholder, a disk-cache switch and one of two bitmap transformations defined here.
 * GlideCircleTransform cuts a centred square from the decoded bitmap and paints it as a circle,
 * with an optional stroked ring. CornerTransform crops the bitmap to the target's aspect ratio and
 * paints it as a rounded rectangle, then squares off any corners chosen by setCorners. Both fill
 * their output from Glide's BitmapPool when it has a matching bitmap and otherwise allocate a new
 * one.
 */
package com.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import java.security.MessageDigest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qh.qh2298.R;

public class GlideUtils {

    /**
     * Centre-crops the image to the view and shows the app's product_default drawable while the
     * request is pending.
     */
    public static void loadWithDefault(Context ctx, String url, ImageView targetImg) {
        Glide.with(ctx).load(url).centerCrop()
                .placeholder(R.drawable.product_default).into(targetImg);
    }

    public static void loadImage(Context ctx, String url, ImageView targetImg) {
        Glide.with(ctx).load(url).centerCrop().into(targetImg);
    }

    /**
     * The err resource goes to placeholder(), so it is shown while the request is pending.
     */
    public static void loadImageWithPlaceholder(Context ctx, String url, int err, ImageView targetImg) {
        Glide.with(ctx).load(url).centerCrop()
                .placeholder(err).into(targetImg);
    }

    /**
     * Draws the image as a circle with a 2dp white ring; err is the placeholder drawable.
     */
    public static void loadCircleImage(Context ctx, String url, int err, ImageView targetImg) {
        Glide.with(ctx).load(url).centerCrop()
                .placeholder(err).transform(new GlideCircleTransform(ctx, 2, ctx.getResources().getColor(R.color.white))).into(targetImg);
    }

    /**
     * The dp argument goes through CommonUtils.dpToPx and the result becomes the transform's
     * radius. setCorners(false, false, true, true) keeps the two bottom corners square, so only
     * the top corners are rounded.
     */
    public static void loadCornerRoundedImage(Context ctx, String url, int err, ImageView targetImg, int dp) {
        float densityDp = CommonUtils.dpToPx(ctx, (double) dp);
        CornerTransform transform = new CornerTransform(ctx, densityDp);
        transform.setCorners(false, false, true, true);
        Glide.with(ctx).asBitmap().load(url)
                .transform(transform)
                .placeholder(err).into(targetImg);
    }

    /**
     * Draws the same 2dp white-ringed circle as loadCircleImage, but from a drawable resource id
     * and with no placeholder.
     */
    public static void loadCircleResource(Context ctx, int resId, ImageView targetImg) {
        Glide.with(ctx).load(resId).centerCrop()
                .transform(new GlideCircleTransform(ctx, 2, ctx.getResources().getColor(R.color.white))).into(targetImg);
    }

    /**
     * All four corners are rounded here. With cacheEnabled false, DiskCacheStrategy.NONE keeps the
     * image out of the disk cache in both directions; with true, DiskCacheStrategy.ALL is used.
     */
    public static void loadRoundedImageSelective(Context ctx, boolean cacheEnabled, String url, int err, ImageView targetImg, int dp) {
        float densityDp = CommonUtils.dpToPx(ctx, (double) dp);
        CornerTransform transform = new CornerTransform(ctx, densityDp);
        transform.setCorners(false, false, false, false);
        Glide.with(ctx).asBitmap().load(url).diskCacheStrategy(cacheEnabled ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE).transform(transform).placeholder(err).into(targetImg);
    }

    /**
     * Always enables disk caching by delegating with cacheEnabled true.
     */
    public static void loadRoundedImageWithPlaceholder(Context ctx, String url, int err, ImageView targetImg, int dp) {
        loadRoundedImageSelective(ctx, true, url, err, targetImg, dp);
    }

    /**
     * Produces a square bitmap holding a circular crop of the source. outWidth and outHeight are
     * ignored, so the output side comes from the source's shorter edge.
     */
    static class GlideCircleTransform extends BitmapTransformation {

        private Paint borderPaint;
        private float borderWidth;

        /**
         * Leaves borderPaint null and borderWidth 0, so circleCrop draws no ring and the square
         * keeps the full shorter edge.
         */
        public GlideCircleTransform(Context context) {
            super();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        /**
         * Not a Glide override; in this class only updateDiskCacheKey uses it.
         */
        public String getId() {
            return GlideCircleTransform.class.getName();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key holds only the class name, so border width and colour do not change it and
            // every instance writes the same key.
            messageDigest.update(getId().getBytes(CHARSET));
        }

        /**
         * borderWidth is dpWidth scaled by the system display density; for example, 2dp at density
         * 3.0 gives a 6px stroke.
         */
        GlideCircleTransform(Context context, int dpWidth, int color) {
            super();
            float density = Resources.getSystem().getDisplayMetrics().density;
            borderWidth = dpWidth * density;

            borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(color);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }

            // The square side is the shorter edge minus half the stroke width. Example: a 100x80
            // source with a 4px border gives size 78, x = 11 and y = 1, a centred 78x78 cut.
            int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            if (borderPaint != null) {
                // The ring is inset by half the stroke so the whole stroke stays inside the
                // bitmap. With a 4px stroke and radius 39, the ring is drawn at radius 37.
                float borderRadius = radius - (borderWidth / 2);
                canvas.drawCircle(radius, radius, borderRadius, borderPaint);
            }
            return result;
        }
    }

    /**
     * Crops the source around its centre to the target's aspect ratio, paints the crop as a
     * rounded rectangle, and re-squares any corner flagged by setCorners. The radius is given in
     * target pixels and is rescaled to the crop's size.
     */
    static class CornerTransform implements Transformation<Bitmap> {

        // 圆角大小
        private float radius;
        // 为true的角保持直角
        private boolean squareTopLeft;
        private boolean squareTopRight;
        private boolean squareBottomLeft;
        private boolean squareBottomRight;
        // Bitmap对象池
        private BitmapPool bitmapPool;

        /**
         * The pool comes from Glide's singleton for this context and is used both to fetch the
         * output bitmap and to wrap the returned resource.
         */
        public CornerTransform(Context context, float radius) {
            this.bitmapPool = Glide.get(context).getBitmapPool();
            this.radius = radius;
        }

        /**
         * Call this before the transform runs; until then every flag keeps its default false, so
         * all four corners are rounded.
         */
        public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
            squareTopLeft = topLeft;
            squareTopRight = topRight;
            squareBottomLeft = bottomLeft;
            squareBottomRight = bottomRight;
        }

        public String getId() {
            return CornerTransform.class.getName();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The radius and the four flags are appended to the class name, so transforms with
            // different settings get separate disk-cache entries. For example, radius 24.0 with
            // only the bottom corners square appends 24.0falsefalsetruetrue.
            messageDigest.update((getId() + radius + squareTopLeft + squareTopRight + squareBottomLeft + squareBottomRight).getBytes(CHARSET));
        }

        @Override
        public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap source = resource.get();

            // 需要截取的宽高
            int width;
            int height;
            // Example: a 200x100 target and a 400x300 source give sc 0.5 and a 400x200 crop. With
            // a 400x150 source, the height of 200 would exceed 150, so the crop becomes 300x150.
            // In both cases the crop keeps the target's 2:1 ratio.
            if (outWidth > outHeight) {
                // 目标宽大于高时，以原图宽为标准
                float sc = (float) outHeight / outWidth;
                // 新的宽高
                width = source.getWidth();
                height = (int) (source.getWidth() * sc);
                // 如果新的高度仍大于Bitmap原高，则改为以高为标准
                if (height > source.getHeight()) {
                    height = source.getHeight();
                    width = (int) (source.getHeight() * ((float) outWidth / outHeight));
                }
            } else if (outWidth < outHeight) {
                // 目标高大于宽时，以原图高为标准
                float sc = (float) outWidth / outHeight;
                // 新的宽高
                width = (int) (source.getHeight() * sc);
                height = source.getHeight();
                // 如果新的宽度仍大于Bitmap原宽，则改为以宽为标准
                if (width > source.getWidth()) {
                    width = source.getWidth();
                    height = (int) (source.getWidth() * ((float) outHeight / outWidth));
                }
            } else {
                // 目标为正方形时，以原图短边为边长
                width = Math.min(source.getWidth(), source.getHeight());
                height = width;
            }

            // Rescales the target-space radius to crop pixels; for example, a 10px radius for a
            // 100px-high target becomes 20px on a 200px-high crop.
            float radius = this.radius * ((float) height / outHeight);

            Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());

            // Centres the crop: for a 300x150 crop of a 400x150 source, offsetX is 50 and offsetY
            // is 0, so the shader shifts the image left by 50px.
            int offsetX = (source.getWidth() - width) / 2;
            int offsetY = (source.getHeight() - height) / 2;

            if (offsetX != 0 || offsetY != 0) {
                // 平移着色器，使截取区域居中
                Matrix matrix = new Matrix();
                matrix.setTranslate(-offsetX, -offsetY);
                BitmapShader bitmapShader = (BitmapShader) paint.getShader();
                bitmapShader.setLocalMatrix(matrix);
            }

            // Draws the rounded rectangle first. Each flagged corner below is then overpainted
            // with a radius-sized square using the same shader, which fills the image back into
            // that corner.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            if (squareTopLeft) {
                canvas.drawRect(0f, 0f, radius, radius, paint);
            }
            if (squareTopRight) {
                canvas.drawRect(canvas.getWidth() - radius, 0f, canvas.getWidth(), radius, paint);
            }
            if (squareBottomLeft) {
                canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
            }
            if (squareBottomRight) {
                canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
            }
            // BitmapResource ties the result to the same pool, so Glide can return the bitmap
            // there when the resource is released.
            return BitmapResource.obtain(bitmap, bitmapPool);
        }
    }
}
