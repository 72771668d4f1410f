package com.qh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Sends small images up from the bottom centre of the view along random curves, fading them out
 * as they rise (the like animation of a live room). The provider turns the object passed to
 * startDiverges into the image.
 */
public class DivergeView extends View {

	public interface DivergeProvider {
		Bitmap getBitmap(Object obj);
	}

	// How long one image takes to float from the bottom to the top.
	private static final long DURATION = 3000;

	private DivergeProvider mDivergeProvider;
	private final List<DivergeInfo> mDivergeInfos = new ArrayList<>();
	private final Random mRandom = new Random();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();

	private static class DivergeInfo {
		Bitmap bitmap;
		long startTime;
		// Start, two control points and end of a cubic Bezier curve.
		PointF start;
		PointF control1;
		PointF control2;
		PointF end;
	}

	public DivergeView(Context context) {
		super(context);
	}

	public DivergeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DivergeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDivergeViewProvider(DivergeProvider provider) {
		mDivergeProvider = provider;
	}

	/**
	 * Starts one image on its way up; obj is handed to the provider to get the image.
	 */
	public void startDiverges(Object obj) {
		if (mDivergeProvider == null) {
			return;
		}
		Bitmap bitmap = mDivergeProvider.getBitmap(obj);
		if (bitmap == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		DivergeInfo info = new DivergeInfo();
		info.bitmap = bitmap;
		info.startTime = SystemClock.uptimeMillis();
		info.start = new PointF(width / 2.0f, height - bitmap.getHeight() / 2.0f);
		info.control1 = new PointF(mRandom.nextFloat() * width, height * (0.5f + mRandom.nextFloat() * 0.5f));
		info.control2 = new PointF(mRandom.nextFloat() * width, height * mRandom.nextFloat() * 0.5f);
		info.end = new PointF(mRandom.nextFloat() * width, 0);
		mDivergeInfos.add(info);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		Iterator<DivergeInfo> iterator = mDivergeInfos.iterator();
		while (iterator.hasNext()) {
			DivergeInfo info = iterator.next();
			float t = (now - info.startTime) / (float) DURATION;
			if (t >= 1) {
				iterator.remove();
				continue;
			}
			float u = 1 - t;
			float x = u * u * u * info.start.x + 3 * u * u * t * info.control1.x
					+ 3 * u * t * t * info.control2.x + t * t * t * info.end.x;
			float y = u * u * u * info.start.y + 3 * u * u * t * info.control1.y
					+ 3 * u * t * t * info.control2.y + t * t * t * info.end.y;
			// It grows from half size during the first tenth of the way and fades out all the way up.
			float scale = t < 0.1f ? 0.5f + t * 5 : 1.0f;
			mMatrix.reset();
			mMatrix.postTranslate(-info.bitmap.getWidth() / 2.0f, -info.bitmap.getHeight() / 2.0f);
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate(x, y);
			mPaint.setAlpha((int) (255 * u));
			canvas.drawBitmap(info.bitmap, mMatrix, mPaint);
		}
		if (!mDivergeInfos.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
