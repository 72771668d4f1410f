/*
 * Shows a bitmap decoded from the file path in the "image" extra and lets the user pan it,
 * pinch-zoom it and double-tap zoom it. onCreate first fits the image to the screen using the
 * smaller of the width and height ratios. It then installs a touch listener that edits the shared
 * matrix for each gesture, using savedMatrix as the snapshot that every move is rebuilt from.
 * After every touch event, checkScale clamps the scale and center re-centres the image or snaps
 * its edges before the matrix is pushed to the ImageView. While a wide image is dragged, the
 * listener also tells the parent layout whether it may intercept the touch stream.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DisplayImageActivity extends MyActivity {
	// 触屏模式
    private static final int NONE = 0;// 无
    private static final int DRAG = 1;// 单次点击拖动
    private static final int ZOOM = 2;// 拖动缩放
    /**
     * Set on ACTION_DOWN and ACTION_POINTER_DOWN and read on ACTION_MOVE; both up events reset it
     * to NONE, so moves after a lift do nothing.
     */
    private int mode = NONE;
    // 矩阵变换的操作类
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken at gesture start. Each move rebuilds the matrix from it, so offsets and scale
     * ratios are not compounded per event. checkScale also restores it to undo a zoom past
     * MAX_SCALE.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();// 中点坐标
    private float oldDist;
    /**
     * Updated on every ACTION_DOWN, so two downs less than 300 ms apart count as a double tap.
     */
    private long lastClickTime = 0;
    private final static int DOUBLE_CLICK_TIME_SPACE = 300;// 双击时间间隔
    private final static float ZOOM_SCALE = 2.5f;// 双击放大倍数
    private static final float MAX_SCALE = 10f;
    private int screenWidth;
    private int screenHeight;
    /**
     * Toggled only by double taps; pinch zooming leaves it unchanged.
     */
    private Boolean isBig = false;
    /**
     * Fit-to-screen scale computed in onCreate and used as the lower bound in checkScale.
     */
    private float minScaleR = 0;// 最小缩放比例
    
    private Bitmap bmp = null;
    private RelativeLayout layDispImage = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_image);
		
		ImageView btnBack = (ImageView) findViewById(R.id.btnImgBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
        	public void onClick(View v) {
        		DisplayImageActivity.this.finish();
        	}
        });

		Intent intent = getIntent();
	    String imgPath = intent.getStringExtra("image");
	    
		try {
			FileInputStream fis = new FileInputStream(imgPath);
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A missing or undecodable file leaves bmp null, and the viewer closes instead of showing
		// nothing.
		if (bmp == null) {
			finish();
			return;
		}
		
	    // 初始化屏幕宽度，最小缩放比例
        screenWidth = CommonUtils.getScreenWidth(this);
        screenHeight = CommonUtils.getScreenHeight(this);
        
        layDispImage = (RelativeLayout) findViewById(R.id.layDispImage);
        final ImageView iv = (ImageView) findViewById(R.id.ivDisplay);

        iv.setImageBitmap(bmp);
        // Example: a 1080x1920 screen and a 2160x1920 bitmap give ratios 0.5 and 1.0. The smaller,
        // 0.5, is used, so the 1080x960 result fits on both axes.
        minScaleR = Math.min((float) (screenWidth * 1.0 / bmp.getWidth()),
                (float) (screenHeight * 1.0 / bmp.getHeight()));
        matrix.setScale(minScaleR, minScaleR);// 初始缩放比例
        // With the example above, center moves the image down by (1920 - 960) / 2 = 480.
        center(iv, bmp);
        iv.setImageMatrix(matrix);
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:// 手指第一次按屏，一个触点，单次点击或拖动
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());// 获取起始点坐标
                        if (event.getPointerCount() == 1) {
                            // A double tap does not set DRAG. mode stays NONE from the previous
                            // ACTION_UP, so moves in this gesture do not pan.
                            if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                                // 双击,放大或缩小
                                if (isBig) {// 放大状态处理，回弹到最小缩放比例
                                    // setScale also drops any translation; center re-centres the
                                    // image after the switch.
                                    matrix.setScale(minScaleR, minScaleR);
                                    isBig = false;
                                } else {// 正常比例大小，放大ZOOM_SCALE倍
                                    // Scaling about the tap point keeps the tapped pixel under the
                                    // finger.
                                    matrix.postScale(ZOOM_SCALE, ZOOM_SCALE, event.getX(), event.getY());
                                    isBig = true;
                                }
                            } else {
                                mode = DRAG;
                            }
                        }
                        lastClickTime = event.getEventTime();// 记录时间
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:// 手指非第一次按屏，同时有多个触点
                        oldDist = spacing(event);// 获取两点间的距离
                        // Ignores fingers closer than 10 px, which keeps oldDist away from tiny
                        // values that would make the ratio at tScale jump.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;// 双指缩放
                        }
                        // Keeps the parent layout from taking over the gesture once a second
                        // finger is down.
                        layDispImage.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float[] values;
                        if (mode == DRAG) {// 单指拖动，并判断拖动是否为缩放后，超出屏幕边界滚动
                            // The pan is the total finger offset since ACTION_DOWN, applied to the
                            // snapshot.
                            matrix.set(savedMatrix);
                            values = new float[9];
                            matrix.getValues(values);
                            float sx = values[Matrix.MSCALE_X];
                            int w = (int) (bmp.getWidth() * sx);
                            int h = (int) (bmp.getHeight() * sx);
                            // MSCALE_X is used for height too because every scale here is uniform.
                            // An image no taller than the screen only moves horizontally; center
                            // would undo any vertical shift anyway.
                            if (h <= screenHeight) {
                                matrix.postTranslate(event.getX() - start.x, 0);
                            } else {
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            }
                            // values come from the snapshot, before this move's translation.
                            // Interception is only ever disallowed here, never re-allowed, so the
                            // flag keeps its last value until ACTION_UP.
                            if (w <= screenWidth) {
                                layDispImage.requestDisallowInterceptTouchEvent(false);
                            } else {
                                if (values[Matrix.MTRANS_X] != 0 && event.getX() - start.x > 0) {
                                    layDispImage.requestDisallowInterceptTouchEvent(true);
                                }
                                // The right-most offset is -(scaledWidth - screenWidth). For
                                // example, a 2700 px wide image on a 1080 px screen gives -1620.
                                // Moving left from any other offset keeps the gesture.
                                if (Math.round(values[Matrix.MTRANS_X]) != Math
                                        .round((values[Matrix.MSCALE_X] * bmp.getWidth() - screenWidth) * -1)
                                        && event.getX() - start.x < 0) {
                                    layDispImage.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        } else if (mode == ZOOM) {// 双指放大
                            float newDist = spacing(event);// 获取两点间距
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // Example: fingers that start 200 px apart and are now 300 px
                                // apart give 1.5, applied to the snapshot about the original
                                // midpoint.
                                float tScale = newDist / oldDist;
                                matrix.postScale(tScale, tScale, mid.x, mid.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 手指最后一个一个抬起，各个指针松开
                        mode = NONE;
                        // Releases the parent so it can intercept the next gesture.
                        layDispImage.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:// 手指非最后一个抬起，及时指针松开
                        // Lifting one of two fingers stops both zoom and pan until the next down.
                        mode = NONE;
                        break;
                }
                // Runs after every event type, including ones the switch ignores.
                checkScale(minScaleR);// 缩放极值判断
                center(view, bmp);// 移动、缩放中点纠正
                view.setImageMatrix(matrix);
                return true;
            }
        });
	}
	
	/**
	 * 取两指的距离
	 */
	private float spacing(MotionEvent event) {
		// Only the first two pointers are measured; a third finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 取两指的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 放大缩小图片后，判断是否越界，越界后回弹
	 * 
	 * @param minScaleR
	 *            最小缩小比例
	 */
	private void checkScale(float minScaleR) {
		float[] values = new float[9];
		matrix.getValues(values);
		// setScale also clears translation, so an under-zoomed image snaps to the fitted scale and
		// center re-centres it.
		if (values[Matrix.MSCALE_X] < minScaleR) {
			matrix.setScale(minScaleR, minScaleR);
		}
		// The check uses the scale read before any reset. For a double tap, the snapshot taken at
		// that ACTION_DOWN undoes the whole zoom.
		if (values[Matrix.MSCALE_X] > MAX_SCALE) {
			matrix.set(savedMatrix);
		}
	}

	/**
	 * 缩放后，平移居中纠正
	 */
	private void center(ImageView iv, Bitmap bmp) {
		float deltaX = 0;
		float deltaY = 0;
		Matrix m = new Matrix();
		m.set(matrix);
		// Maps the bitmap bounds through the matrix to get the image's on-screen rectangle.
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		// On each axis, an image smaller than the screen is centred. A larger one is shifted to
		// close any gap at the top or left, otherwise at the bottom or right. Example: height 960
		// with top 0 on a 1920 px screen gives deltaY 480.
		if (height < screenHeight) {
			deltaY = (screenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < screenHeight) {
			deltaY = iv.getHeight() - rect.bottom;
		}
		if (width < screenWidth) {
			deltaX = (screenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < screenWidth) {
			deltaX = screenWidth - rect.right;
		}
		matrix.postTranslate(deltaX, deltaY);
	}
}
