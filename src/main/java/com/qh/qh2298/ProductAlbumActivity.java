package com.qh.qh2298;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoader;
import com.qh.utils.StrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Full-screen image pager. The intent must carry "AlbumData" (maps holding an "image" URL) and may
 * give a start index in "pos".
 */
public class ProductAlbumActivity extends FragmentActivity {

	static final float MAX_SCALE = 10f; // 最大缩放为10
	static final float DOUBLE_TAP_SCALE = 2.5f; // 双击屏幕放大2.5倍
	static final int ANIM_DURATION_MS = 300; // 缩放动画显示时间

	/**
	 * Touch modes; touchMode starts at MODE_NONE.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	int touchMode = 0;

	DisplayMetrics displayMetrics; // 显示数据
	ArrayList albumData = null; // 相册数据
	int startPosition = 0; // 起始图像位置
	List pageViews = null; // 页视图
	TextView pageNumberText = null; // 页码文本显示
	int lastPageIndex = 0; // 最后页索引

	Matrix imageMatrix = new Matrix(); // 图像矩阵的引用
	Matrix savedMatrix = new Matrix(); // 图像矩阵的备份
	PointF startPoint = new PointF(); // 触摸开始时的坐标
	PointF midPoint = new PointF(); // 两个手指的中间位置
	long lastClickTime = 0; // 最后点击的时间
	Boolean zoomed = false; // 缩放标记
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
		// Replaces the empty list created above, so a missing extra leaves albumData null.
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
			// Every page is inflated up front, so all images start loading at once.
			View imageLayout = inflater.inflate(R.layout.list_album_product,
					null);
			ImageView image = (ImageView) imageLayout.findViewById(R.id.image1);
			String url = ((String) ((Map) albumData.get(i)).get("image"))
					.toString();
			ProgressBar loadProgress = (ProgressBar) imageLayout
					.findViewById(R.id.pbLoadImage);
			TextView loadErr = (TextView) imageLayout
					.findViewById(R.id.txtLoadErr);
			loadProgress.setVisibility(View.VISIBLE);
			ImageLoader.loadImage("/2298/cache/", image, url, 0,
					0, 0, new AlbumImageLoadListener(this, loadProgress, loadErr, i));
			pageViews.add(imageLayout);
		}

		// 为翻页视图指定Adapter
		AlbumPagerAdapter adapter = new AlbumPagerAdapter(this);
		// 翻页界面变化
		pager.setOnPageChangeListener(new AlbumPageChangeListener(this));
		// The adapter must be set before setCurrentItem for startPosition to take effect.
		pager.setAdapter(adapter);
		pager.setCurrentItem(startPosition);
	}

	// 限制图像缩放比例：小于最小值时设为最小值，超过最大值时恢复备份矩阵
	protected void constrainScale(float f) {
		float scale = f;
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// setScale replaces the whole matrix, so any translation is lost when scaling up to the
		// minimum. For example, a current scale of 0.5 with f = 1 becomes exactly 1.
		if (values[Matrix.MSCALE_X] < scale) {
			imageMatrix.setScale(scale, scale);
		}
		if (values[Matrix.MSCALE_X] > MAX_SCALE) {
			imageMatrix.set(savedMatrix);
		}
	}

	// 在缩放或移动图像时保持图像居中显示
	private void centerImage(ImageView view, Bitmap image) {
		float deltaX = 0, deltaY = 0;
		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);

		// Maps the bitmap bounds through the current matrix to get the on-screen rectangle.
		RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
		matrix.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		int screenHeight = displayMetrics.heightPixels;
		// If the image is smaller than the screen, it is centred. For example, with a height of
		// 1000 on a 1920 screen and a top of 100, deltaY = 460 - 100 = 360. If it is larger, the
		// edge with a gap is pulled back to the border.
		if (height < screenHeight) {
			deltaY = (screenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < screenHeight) {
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

		// Name is the hash of the filename plus ".png" under DCIM/2298. A file with the same name
		// is deleted and rewritten.
		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "//DCIM//2298//", StrUtils.hash(filename) + ".png");
		File parentAppDir = new File(appDir.getParent());
		if (!parentAppDir.exists()) {
			parentAppDir.mkdirs();
		}

		if (appDir.exists()) {
			appDir.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(appDir);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

			Toast.makeText(ProductAlbumActivity.this,
					"图片保存到：" + parentAppDir, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ProductAlbumActivity.this,
					"图片保存异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
