/*
 * Shows a full-screen, swipeable album of images passed in the intent, with drag, double-tap zoom
 * and pinch zoom, and saves the current image. onCreate builds one page per image and starts an
 * asynchronous load for each. AlbumImageLoadListener computes a fit-to-screen scale, stores it in
 * the ImageView's tag and attaches AlbumTouchListener. All pages share imageMatrix, savedMatrix
 * and the touch fields. AlbumPageChangeListener resets the matrix to the new page's fit scale.
 * Every touch event ends with constrainScale and centerImage before the matrix is applied.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoadListener;
import com.qh.image.ImageLoader;
import com.qh.utils.StrUtils;
import com.app.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductAlbumActivity extends FragmentActivity {

	static final float MAX_SCALE = 10f; // 最大缩放为10
	static final float DOUBLE_TAP_SCALE = 2.5f; // 双击屏幕放大2.5倍
	/**
	 * AlbumTouchListener also uses this value as the double-tap window: two presses less than 300
	 * ms apart count as a double tap.
	 */
	static final int ANIM_DURATION_MS = 300; // 缩放动画显示时间

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/**
	 * Holds MODE_NONE, MODE_DRAG or MODE_ZOOM; ACTION_MOVE reads it to decide between panning and
	 * scaling.
	 */
	int touchMode = 0;

	DisplayMetrics displayMetrics; // 显示数据
	ArrayList albumData = null; // 相册数据
	int startPosition = 0; // 起始图像位置
	List pageViews = null; // 页视图
	TextView pageNumberText = null; // 页码文本显示
	int lastPageIndex = 0; // 最后页索引

	/**
	 * A single matrix shared by every page; only the visible page is expected to use it, and page
	 * changes reset it.
	 */
	Matrix imageMatrix = new Matrix(); // 图像矩阵的引用
	/**
	 * Snapshot taken at each press and each second-finger press; moves are applied on top of it,
	 * and constrainScale reverts to it.
	 */
	Matrix savedMatrix = new Matrix(); // 图像矩阵的备份
	PointF startPoint = new PointF(); // 触摸开始时的坐标
	PointF midPoint = new PointF(); // 两个手指的中间位置
	long lastClickTime = 0; // 最后点击的时间
	/**
	 * Flipped by each double tap and cleared on page change, so the first double tap on a new page
	 * always zooms in.
	 */
	Boolean zoomed = false; // 缩放标记
	/**
	 * Finger spacing when the second finger went down; the pinch ratio is measured against it.
	 */
	float pinchDistance;
	float lastDistance = 0;

	ViewPager pager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_album);
		albumData = new ArrayList();
		((ImageView) this.findViewById(R.id.btnImgBack))
				.setOnClickListener(new AlbumBackClickListener(this));
		((ImageView) this.findViewById(R.id.btnImgSave))
				.setOnClickListener(new AlbumSaveClickListener(this));

		// 取显示数据
		Intent intent = getIntent();
		startPosition = intent.getIntExtra("pos", 0);
		// The caller must pass "AlbumData" as an ArrayList of maps with an "image" URL; "pos"
		// picks the first page shown.
		albumData = (ArrayList) intent.getSerializableExtra("AlbumData");

		// 取得屏幕像素参数
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		pageViews = new ArrayList();
		LayoutInflater inflater = getLayoutInflater();

		pageNumberText = (TextView) this.findViewById(R.id.txtPicNo);
		pager = (ViewPager) findViewById(R.id.pager);
		pageViews.clear();

		// 加载表示图片的ImageView
		for (int i = 0; i < albumData.size(); i++) {
			// One page per album entry, so pageViews index i matches albumData index i; the save
			// and page-change code rely on this.
			View imageLayout = inflater.inflate(R.layout.list_album_product,
					null);
			ImageView image = (ImageView) imageLayout.findViewById(R.id.image1);
			String url = ((String) ((Map) albumData.get(i)).get("image"))
					.toString();
			ProgressBar loadProgress = (ProgressBar) imageLayout
					.findViewById(R.id.pbLoadImage);
			TextView loadErr = (TextView) imageLayout
					.findViewById(R.id.txtLoadErr);
			// The spinner shows until the loader reports back to AlbumImageLoadListener.
			loadProgress.setVisibility(View.VISIBLE);
			ImageLoader.loadImage("/2298/cache/", image, url, 0,
					0, 0, new AlbumImageLoadListener(this, loadProgress, loadErr, i));
			pageViews.add(imageLayout);
		}

		// 为翻页视图指定Adapter
		AlbumPagerAdapter adapter = new AlbumPagerAdapter(this);
		// 翻页界面变化
		pager.setOnPageChangeListener(new AlbumPageChangeListener(this));
		pager.setAdapter(adapter);
		// The adapter is set before this call, so the pager can jump straight to the requested
		// page.
		pager.setCurrentItem(startPosition);
	}

	// 限制图像缩放比例：小于最小值时设为最小值，超过最大值时恢复备份矩阵
	protected void constrainScale(float f) {
		// Both checks use the scale read before any change. For example, with a fit scale of 0.5,
		// a current 0.4 is reset to a plain 0.5 scale with no translation, which centerImage then
		// re-centres; a current 12 reverts to savedMatrix.
		float scale = f;
		float[] values = new float[9];
		imageMatrix.getValues(values);
		if (values[Matrix.MSCALE_X] < scale) {
			imageMatrix.setScale(scale, scale);
		}
		if (values[Matrix.MSCALE_X] > MAX_SCALE) {
			imageMatrix.set(savedMatrix);
		}
	}

	// 在缩放或移动图像时保持图像居中显示
	private void centerImage(ImageView view, Bitmap image) {
		// Maps the bitmap's bounds through a copy of imageMatrix and adds a translation on each
		// axis. An axis smaller than the screen is centred; a larger one has any gap at the top or
		// left, or at the bottom or right, closed.
		float deltaX = 0, deltaY = 0;
		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);

		RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
		matrix.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		int screenHeight = displayMetrics.heightPixels;
		if (height < screenHeight) {
			// For example, screen height 1920 with the image 960 high and its top at 100: deltaY
			// is (1920 - 960) / 2 - 100 = 380, so the top moves to 480.
			deltaY = (screenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < screenHeight) {
			// The gap below is closed against the view's height, while the test uses the screen
			// height.
			deltaY = view.getHeight() - rect.bottom;
		}

		int screenWidth = displayMetrics.widthPixels;
		if (width < screenWidth) {
			deltaX = (screenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < screenWidth) {
			deltaX = screenWidth - rect.right;
		}
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 保存图像到画廊
	 **/
	public void saveImageToGallery(Bitmap bitmap, String filename) {

		// The file name is the hash of the image URL, so saving the same image again writes the
		// same file; an old copy is deleted first.
		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "//DCIM//2298//", StrUtils.hash(filename) + ".png");
		File parentAppDir = new File(appDir.getParent());
		if (!parentAppDir.exists()) {
			parentAppDir.mkdirs();
		}

		if (appDir.exists()) {
			appDir.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(appDir);
			// PNG is lossless, so the quality argument of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

			Toast.makeText(ProductAlbumActivity.this,
					"图片保存到：" + parentAppDir, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ProductAlbumActivity.this,
					"图片保存异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			// Also closes the stream when an exception occurred before the explicit close.
			CommonUtils.closeQuietly(fos);
		}
	}


	/**
	 * 返回按钮
	 */
	static class AlbumBackClickListener implements View.OnClickListener {
		private final ProductAlbumActivity activity;

		AlbumBackClickListener(ProductAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 保存按钮：保存当前页的图像，图像未加载完时不处理
	 */
	static class AlbumSaveClickListener implements View.OnClickListener {
		/**
		 * Held so the click can read the current page and call saveImageToGallery.
		 */
		private final ProductAlbumActivity activity;

		AlbumSaveClickListener(ProductAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int position = activity.pager.getCurrentItem();
			ImageView image = (ImageView) ((View) activity.pageViews.get(position)).findViewById(R.id.image1);
			BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
			// Does nothing if the image has not finished loading or failed to load.
			if (bd == null || bd.getBitmap() == null) {
				return;
			}
			// The URL is passed as the file name, which saveImageToGallery hashes.
			activity.saveImageToGallery(bd.getBitmap(), (String) ((Map) activity.albumData.get(position)).get("image"));
		}
	}

	/**
	 * 翻页视图的数据源
	 */
	static class AlbumPagerAdapter extends PagerAdapter {
		private final ProductAlbumActivity activity;

		AlbumPagerAdapter(ProductAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = (View) activity.pageViews.get(position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pageViews keeps the view, so instantiateItem can add the same view back later.
			container.removeView((View) activity.pageViews.get(position));
		}
	}

	/**
	 * 翻页：更新页码，新页面恢复为全屏显示的缩放比例
	 */
	static class AlbumPageChangeListener implements ViewPager.OnPageChangeListener {
		private final ProductAlbumActivity activity;

		AlbumPageChangeListener(ProductAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.lastPageIndex = position;
			ImageView image = (ImageView) ((View) activity.pageViews.get(position)).findViewById(R.id.image1);
			BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
			// The tag is set only after a successful load, so pages that have not loaded leave the
			// matrix unchanged.
			if (bd != null && bd.getBitmap() != null && image.getTag() != null) {
				// The tag holds the fit scale as a Float.
				float scale = (Float) image.getTag();
				activity.imageMatrix.setScale(scale, scale);
				activity.centerImage(image, bd.getBitmap());
				image.setImageMatrix(activity.imageMatrix);
			}
			activity.zoomed = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Updated during scrolling as well; for example, the third of 8 images reads "3/8".
			activity.pageNumberText.setText((position + 1) + "/" + activity.albumData.size());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 图像加载完成：按全屏缩放居中显示，并设置拖动、双击和双指缩放
	 */
	static class AlbumImageLoadListener implements ImageLoadListener {
		private final ProductAlbumActivity activity;
		private final ProgressBar loadProgress;
		private final TextView loadErr;
		private final int position;

		AlbumImageLoadListener(ProductAlbumActivity activity, ProgressBar loadProgress, TextView loadErr, int position) {
			this.activity = activity;
			this.loadProgress = loadProgress;
			this.loadErr = loadErr;
			this.position = position;
		}

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, String path, boolean isError) {
			loadProgress.setVisibility(View.GONE);
			// A failed load shows the error text and attaches no tag or touch listener, so that
			// page cannot be zoomed.
			if (bitmap == null) {
				loadErr.setVisibility(View.VISIBLE);
				return;
			}
			// The smaller of the two screen-to-bitmap ratios fits the whole image on screen. For
			// example, a 1080×1920 screen and a 2160×1080 bitmap give min(0.5, 1.78) = 0.5, so the
			// image shows at 1080×540.
			float scale = Math.min(activity.displayMetrics.widthPixels * 1.0f / bitmap.getWidth(),
					activity.displayMetrics.heightPixels * 1.0f / bitmap.getHeight());
			imageView.setTag(scale);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			// 非当前页的图像不改变共用的图像矩阵
			Matrix current = new Matrix(activity.imageMatrix);
			activity.imageMatrix.setScale(scale, scale);
			activity.centerImage(imageView, bitmap);
			imageView.setImageMatrix(activity.imageMatrix);
			// Pages that load off-screen restore the shared matrix, so the visible page keeps its
			// zoom and position.
			if (position != activity.pager.getCurrentItem()) {
				activity.imageMatrix.set(current);
			}
			// Each page gets its own listener bound to its bitmap and fit scale.
			imageView.setOnTouchListener(new AlbumTouchListener(activity, bitmap, scale));
		}
	}

	/**
	 * 图像触摸：单指拖动、双击放大/还原、双指缩放
	 */
	static class AlbumTouchListener implements View.OnTouchListener {
		private final ProductAlbumActivity activity;
		private final Bitmap bitmap;
		private final float fitScale;

		AlbumTouchListener(ProductAlbumActivity activity, Bitmap bitmap, float fitScale) {
			this.activity = activity;
			this.bitmap = bitmap;
			this.fitScale = fitScale;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ProductAlbumActivity a = activity;
			// Masking the action lets second-finger down and up events be told apart from the
			// first finger's.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The snapshot is the base for this gesture's drag and the fallback used by
					// constrainScale.
					a.savedMatrix.set(a.imageMatrix);
					a.startPoint.set(event.getX(), event.getY());
					// 两次按下间隔小于预定值为双击
					if (event.getEventTime() - a.lastClickTime < ANIM_DURATION_MS) {
						// When zoomed in, the scale goes back to fit and the translation is
						// dropped until centerImage re-centres it; otherwise the image grows 2.5
						// times around the tap point. A double tap does not enter drag mode.
						if (a.zoomed) {
							a.imageMatrix.setScale(fitScale, fitScale);
						} else {
							a.imageMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, event.getX(), event.getY());
						}
						a.zoomed = !a.zoomed;
					} else {
						a.touchMode = MODE_DRAG;
					}
					a.lastClickTime = event.getEventTime();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A base spacing of 10 px or less does not start zoom mode, which avoids huge
					// ratios from a very small base.
					a.pinchDistance = spacing(event);
					if (a.pinchDistance > 10f) {
						a.savedMatrix.set(a.imageMatrix);
						a.midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
						a.touchMode = MODE_ZOOM;
					}
					// Stops the pager from taking two-finger gestures as page swipes.
					a.pager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					if (a.touchMode == MODE_DRAG) {
						// Each move starts from the snapshot, so the translation is the total
						// offset from the press, not a running sum.
						a.imageMatrix.set(a.savedMatrix);
						a.imageMatrix.postTranslate(event.getX() - a.startPoint.x, event.getY() - a.startPoint.y);
						float[] values = new float[9];
						// Compares the scaled bitmap width with the screen width. At scale 0.5 a
						// 2160-pixel bitmap is 1080 wide, which is not wider than a 1080 screen,
						// so the pager may swipe; after a 2.5× double tap it is 2700 wide and the
						// pager is held off.
						a.imageMatrix.getValues(values);
						// 图像宽度未超过屏幕时由ViewPager翻页
						a.pager.requestDisallowInterceptTouchEvent(
								values[Matrix.MSCALE_X] * bitmap.getWidth() > a.displayMetrics.widthPixels);
					} else if (a.touchMode == MODE_ZOOM) {
						float distance = spacing(event);
						if (distance > 10f) {
							a.imageMatrix.set(a.savedMatrix);
							// For example, fingers that started 200 px apart and are now 300 apart
							// scale the snapshot 1.5 times around the midpoint.
							float ratio = distance / a.pinchDistance;
							a.imageMatrix.postScale(ratio, ratio, a.midPoint.x, a.midPoint.y);
							a.lastDistance = distance;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the last finger hands touches back to the pager and ends any drag or
					// zoom.
					a.pager.requestDisallowInterceptTouchEvent(false);
					a.touchMode = MODE_NONE;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one of two fingers ends the zoom; the remaining finger does not
					// resume dragging.
					a.touchMode = MODE_NONE;
					break;
			}
			// Runs after every event: the scale is clamped, the image re-centred, and the result
			// applied to this page's view.
			a.constrainScale(fitScale);
			a.centerImage((ImageView) view, bitmap);
			((ImageView) view).setImageMatrix(a.imageMatrix);
			// Consuming the event keeps the following move and up events of the gesture coming to
			// this listener.
			return true;
		}

		// 两触点之间的距离
		private float spacing(MotionEvent event) {
			// Needs at least two pointers; returns the straight-line distance between the first
			// two.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
	}
}
