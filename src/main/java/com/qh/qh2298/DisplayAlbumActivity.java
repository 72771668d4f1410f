/*
 * Shows a swipeable full-screen album of the "AlbumData" extra (maps whose "image" entry is a
 * URL), opened at the "pos" extra, with a button that saves the shown bitmap as PNG. Every page is
 * inflated up front; once its image loads, it is fitted to the screen and given a listener for
 * drag, pinch and double-tap zoom. All pages share one _matrix and _savedMatrix, so a page change
 * resets _matrix to that page's fit scale, which is kept in the ImageView tag. During a drag the
 * listener decides whether the ViewPager may take the gesture.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoadListener;
import com.qh.image.ImageLoader;
import com.app.utils.CommonUtils;
import com.qh.widget.MyFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DisplayAlbumActivity extends MyFragmentActivity {
	//缩放倍率上限，同时为双指判定的最小间距
	  static final float ZOOM_THRESHOLD= 10;
	 //双击缩放比例
	  static final float DOUBLE_TAP_SCALE= 2.5f;
	// 双击事件间隔
	 static final int DOUBLE_TAP_INTERVAL= 300; // [ms]
	
	/**
	 * DRAG follows a single-finger down that is not a double tap, ZOOM follows a second finger
	 * landing far enough apart, and NONE follows any finger lifting.
	 */
	private static final int MODE_NONE = 0;  
    private static final int MODE_DRAG = 1;  
    private static final int MODE_ZOOM = 2;  
	 /** 初始状态为空闲状态  */
	private int _touchMode = MODE_NONE;    
	/**  当前图片矩阵  */
	private Matrix _matrix = new Matrix();
	  /**拖动前  */
    private Matrix _savedMatrix = new Matrix();  
	 /** 拖动前手指位置  */
	private PointF _start= new PointF();  
	/**
	 * Midpoint of the two fingers when zoom starts; pinch scaling pivots around it.
	 */
	private PointF _mid= new PointF();  
	/** 双指按下时的初始间距  */
	private float _startDistance;
	/** 手指点击图片时间  */
	private long _lastTapTime = 0;  
	/**   放大时为真  */
	private Boolean _isZoomIn = false;  
	/**
	 * Each entry's "image" value is used both to load the page and to name the saved file.
	 */
	private List<Map<String, String>> _albumData;
	 // 画面宽高
	private DisplayMetrics _metrics;
	
	private int initialPosition = 0;
	private ViewPager pager;
    private List<View> pageViews = null;
    private TextView txtPicNo = null;
    private float _fitScale = 0;
    private int _selectPagerNo = 0;//当前显示画面的页数
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_album);
		// Registered with MyApplication here and removed in onDestroy, so the two calls stay
		// paired.
		MyApplication.getInstance().addActivity(this);
		_albumData = new ArrayList<Map<String, String>>();
        
        // 返回按钮事件设定
		ImageView btnBack = (ImageView)this.findViewById(R.id.btnImgBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v) 
            {
				DisplayAlbumActivity.this.finish();// 结束此画面
			}
		});
		// 保存按钮事件设定
		ImageView btnSave = (ImageView)this.findViewById(R.id.btnImgSave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v) 
            {
				// Takes the drawable of the page on screen; nothing is saved while that image has
				// not loaded, since the drawable or its bitmap is then null.
				BitmapDrawable bd = (BitmapDrawable) ((ImageView)pageViews.get(_selectPagerNo).findViewById(R.id.image1)).getDrawable();
                if (bd == null) return;
                Bitmap bitmap = bd.getBitmap();
                if (bitmap==null) return;
                // The file name comes from the page's URL, so saving the same image again replaces
                // the same file.
                saveImage(bitmap,_albumData.get(_selectPagerNo).get("image"));// 保存图片
			}
		});
		
        Intent intent = this.getIntent();
        // 提取画面序号
        initialPosition = intent.getIntExtra("pos", 0);
        _albumData = (List<Map<String, String>>) intent.getSerializableExtra("AlbumData");
        _metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(_metrics);
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = this.getLayoutInflater();
        // 标题行内容
        txtPicNo = (TextView)findViewById(R.id.txtPicNo);
        // The n/total counter is hidden when there is at most one image.
        if (_albumData.size() <= 1)
        {
        	txtPicNo.setVisibility(View.GONE);
        }
        // 实例化一个PagerController
		pager = (ViewPager) this.findViewById(R.id.pager);
	    // 清除虚拟视图
		pageViews.clear();
        for (int i = 0; i < _albumData.size(); i++)
		{
            // Inflated with no parent; the pager adapter attaches it when the page is needed.
            View oneView = inflater.inflate(R.layout.list_album_product, null);
			final ImageView imageView = (ImageView) oneView.findViewById(R.id.image1);
			String strImageURL = _albumData.get(i).get("image");
			final ProgressBar pbLoad = (ProgressBar)oneView.findViewById(R.id.pbLoadImage);
			final TextView errorView = (TextView)oneView.findViewById(R.id.txtLoadErr);
			// 进度条显示
			pbLoad.setVisibility(View.VISIBLE);
			// Final copy of the loop index so the load callback knows which page it belongs to.
			final int position = i;
			// 开始下载图片
            ImageLoader.loadImage("/2298/cache/",imageView, strImageURL, 0, 0, 0,new ImageLoadListener(){
				@Override
                public void onImageLoaded(ImageView imageView, Bitmap bitmap,String path, boolean isError)
				{
					// 进度条消失
					pbLoad.setVisibility(View.INVISIBLE);
					// On failure the error text is shown and no touch listener is attached, so
					// that page ignores gestures.
					if (bitmap == null)
					{
						errorView.setVisibility(View.VISIBLE);
						return;
					}
					// 画面缩放比（默认显示全屏）
			        float scale = Math.min((float) (_metrics.widthPixels * 1.0 / bitmap.getWidth()), (float) (_metrics.heightPixels * 1.0 / bitmap.getHeight()));
			        // The fit scale is the smaller of the two screen-to-bitmap ratios so the whole
			        // image shows: a 2160×1440 bitmap on a 1080×1920 screen gives min(0.5, 1.33) =
			        // 0.5. The tag keeps it for the touch listener and onPageSelected.
			        imageView.setTag(scale);
			        // Snapshot of the shared matrix before it is overwritten, so it can be put
			        // back if this page is not on screen.
			        Matrix shownMatrix = new Matrix(_matrix);
			        _matrix.setScale(scale, scale);
			        // 让原图居中显示
			        centerImage(imageView, bitmap);
			        // For the 0.5 example, centerImage has already shifted the 1080×720 image down
			        // by (1920 − 720) / 2 = 600 px.
			        imageView.setImageMatrix(_matrix);
			        // _fitScale stays 0 until the initial page's image has arrived. When a page
			        // other than the shown one loads, the shared matrix is set back to its prior value.
			        if (position == initialPosition) _fitScale = scale;
			        if (position != _selectPagerNo)
			        {
			        	// 恢复为当前画面的矩阵
			        	_matrix.set(shownMatrix);
			        }

					// 给原图设置监听 
					imageView.setOnTouchListener(new View.OnTouchListener() {  
						@Override  
						public boolean onTouch(View view, MotionEvent event) 
						{  
							ImageView imgView = (ImageView) view;  
							// Reads back the fit scale the load callback stored in the tag.
							float scale = (float)CommonUtils.toDouble(imgView.getTag().toString());
							switch (event.getAction() & MotionEvent.ACTION_MASK) 
							{  
								case MotionEvent.ACTION_DOWN:  // 手指压下屏幕 
									// Drag and pinch always rebuild from this snapshot, so
									// movement is measured from the down point instead of adding
									// up per move event.
									_savedMatrix.set(_matrix); 
									// 记录ACTION_DOWN的时候手指的位置
									_start.set(event.getX(), event.getY());  
									int pointerCount = event.getPointerCount();
									
									// 依据画面监听譬子数目，判定动作
									if (pointerCount == 1)// 单点触及画面
									{
										// 记录开始触摸点的时间   
										long thisTime = event.getEventTime();  
										// A second single-finger down within 300 ms of the
										// previous down toggles zoom: back to the fit scale if
										// zoomed in, otherwise ×2.5 around the tap point, without
										// entering DRAG. _lastTapTime is updated on every down, so
										// downs at 0, 200 and 400 ms toggle twice.
										if (thisTime - _lastTapTime < DOUBLE_TAP_INTERVAL) // 双击时间间隔小于预定值（0.3S）   
										{  
											// 若处于放大状态则缩小为原图，否则进行放大	
											if (_isZoomIn)  
											{  
												_matrix.setScale(scale, scale);// 缩小为原图
												_isZoomIn = false;  
											}
											else 
											{  
												//以点击位置为中心，进行预定规定倍率的放大
												_matrix.postScale(DOUBLE_TAP_SCALE,DOUBLE_TAP_SCALE,event.getX(), event.getY());  
												_isZoomIn = true;  
											}   
										}   
										else 
										{  
											// 单点移动
											_touchMode = MODE_DRAG;  
										} 
									}   
									
									// 记录最后手指触屏时间   
									_lastTapTime = event.getEventTime();     
									
									break;  
								// Lifting the last finger lets the pager intercept again and ends
								// the gesture.
								case MotionEvent.ACTION_UP:  // 手指抬起
									// 是否接收触屏事件，parent是否拦截子view的事件处理   
									pager.requestDisallowInterceptTouchEvent(false);// ImageView设置为父Viewpager滚动事件子控件
									// 触屏事件处理完毕
									_touchMode = MODE_NONE;  
									break; 
								// Lifting one of two fingers ends zoom; the remaining finger does
								// not pan until a new down.
								case MotionEvent.ACTION_POINTER_UP:  // 手指抬起
									
									// 触屏事件处理完毕
									_touchMode = MODE_NONE;  
									 break;
								case MotionEvent.ACTION_MOVE: // 手指在屏幕上移动
									// 单点移动有效
									if (_touchMode == MODE_DRAG) 
									{
										// matrixArray below holds the snapshot's values from
										// before this move's translation, so the edge tests use
										// the position at the down event.
										_matrix.set(_savedMatrix);  
										float[] matrixArray = new float[9];
										_matrix.getValues(matrixArray);
										float scalingRatio = matrixArray[Matrix.MSCALE_X];
										// Vertical panning is allowed only when the scaled image
										// is taller than the screen; in the 0.5 example (720 px
										// high on 1920) only x moves.
										if ((int)(scalingRatio * bitmap.getHeight()) > _metrics.heightPixels)
										{
											// 移动的实际距离
											_matrix.postTranslate(event.getX() - _start.x,   
													event.getY() - _start.y);  
										}
										else
										{
											_matrix.postTranslate(event.getX() - _start.x,   0);  
										}
										// 图片横向未超过画面宽度时，交给ViewPager处理
										if ((int)(scalingRatio * bitmap.getWidth()) <= _metrics.widthPixels)
										{
											// An image no wider than the screen cannot pan
											// sideways, so the pager may intercept and change
											// page.
											pager.requestDisallowInterceptTouchEvent(false);
											break;
										}
										// 向右滚动时
										if (matrixArray[Matrix.MTRANS_X] != 0 
												&& event.getX() - _start.x > 0)
										{
											// Dragging right while the left edge is not at x = 0
											// keeps the gesture in the image.
											pager.requestDisallowInterceptTouchEvent(true);
										}
										// 向左滑动
										if (Math.round(matrixArray[Matrix.MTRANS_X]) 
												!= Math.round((matrixArray[Matrix.MSCALE_X]* bitmap.getWidth() - _metrics.widthPixels) * -1)&& event.getX()- _start.x < 0)
										{
											// Dragging left is kept while x has not reached the
											// right-edge limit −(scaledWidth − screenWidth), e.g.
											// −1620 for a 2700 px wide image on a 1080 px screen;
											// at that limit no request is made here.
											pager.requestDisallowInterceptTouchEvent(true);
										}
									}
									else if (_touchMode == MODE_ZOOM)
									{
										// 双点缩放
										float newDistance = calcSpacing(event);   
										// Moves are ignored while the fingers are within
										// ZOOM_THRESHOLD px; otherwise the snapshot is scaled by
										// new/start distance around the midpoint, e.g. 200 px
										// growing to 300 px gives 1.5×.
										if (newDistance > ZOOM_THRESHOLD)
										{  
											_matrix.set(_savedMatrix);  
											// 算出缩放比率   
											float zoomRatio = (newDistance / _startDistance);  
											_matrix.postScale(zoomRatio, zoomRatio, _mid.x,_mid.y); // 缩放变换
										}   
									}
									
									break;  
								case MotionEvent.ACTION_POINTER_DOWN://  有手指压下屏幕并已有手指触屏
									// 记录两触点的初始间距
									_startDistance = calcSpacing(event);
									
									// 两点按下时的事件，间距大于10像素便判定为2点触控
									if (_startDistance > 10f)   
									{  
										// Zoom starts only when the fingers begin more than 10 px
										// apart; pager interception is blocked on any second
										// finger, even when zoom does not start.
										_savedMatrix.set(_matrix);  
										setMidPoint(_mid, event);  
										_touchMode = MODE_ZOOM;  
									}
									// ImageView设置为父Viewpager滚动事件子控件
									pager.requestDisallowInterceptTouchEvent(true);
									 break;
							}

							 // 设置图片缩放限制  
							 limitScale(scale);
							 // After every event the scale is clamped and the image re-centred or
							 // edge-aligned, so a drag past an edge snaps back.
							 centerImage(imgView,bitmap);
							 	 
							// 缩放处理
							imgView.setImageMatrix(_matrix);
							// Returning true for every event keeps the following moves coming to
							// this listener.
							return true;
						}
						// 计算两触点之间的距离  
						private float calcSpacing( MotionEvent event)
						{  
							// Uses pointers 0 and 1, so it is called only once a second finger is
							// down.
							float x = event.getX(0)- event.getX(1);
							float y = event.getY(0)- event.getY(1);  
							return (float)Math.sqrt(x * x + y * y);  
						} 
						// 两触点的中间点 
						private void setMidPoint( PointF point,MotionEvent event) 
						{   
							float x = event.getX(0)+ event.getX(1);
							float y = event.getY(0)+ event.getY(1);  
							point.set(x / 2, y / 2); 
						} 
					});  
				}});
            // 添加页面
            pageViews.add(oneView);
		}
               
        // Pages are the prebuilt views; instantiateItem adds the stored view and returns it as the
        // page key, which is why isViewFromObject compares identity.
        PagerAdapter pagerAdapter = new PagerAdapter(){
            @Override
            public int getCount() {
                return pageViews.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            /**
             * 删除视图
             */
            @SuppressWarnings("deprecation")
            @Override
            public void destroyItem(View container, int position, Object object)   {
             ((ViewPager) container).removeView(pageViews.get(position));
            }

            /**
             * 显示视图
             */
            @Override
            public Object instantiateItem(View container, int position) {
               ((ViewPager) container).addView(pageViews.get(position), 0);
               return pageViews.get(position);        
            }
        };
           
        // 画面初期化
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){             
            @Override
            public void onPageSelected(int position) {
        		// The shared matrix is reset to the new page's fit scale (1.0 when no tag exists
        		// yet) and zoom is cleared, so one page's zoom does not carry to another.
        		_selectPagerNo = position;//获取当前显示画面的页数
                ImageView zoomImg = (ImageView) pageViews.get(position).findViewById(R.id.image1);
                BitmapDrawable bd = (BitmapDrawable) zoomImg.getDrawable();
 				if (bd != null)
 				{
 					Bitmap bitmap = bd.getBitmap();
 					if (bitmap != null)
 					{
 		                // 重设画面显示大小
 		                // 当前画面的放大倍率默认值
 		                float defaultScale =  (zoomImg.getTag()==null)? 1.0f:(float)CommonUtils.toDouble(zoomImg.getTag().toString());
 		       	        _matrix.setScale(defaultScale, defaultScale);
 		               // 让原图居中显示
 		       	        centerImage(zoomImg, bitmap);
 		                // 显示
 		                zoomImg.setImageMatrix(_matrix);
 					}
 				}
                // 当前画面是否放大（否）
                _isZoomIn = false;
            }            
            // Shows a 1-based position over the total, e.g. position 2 of 5 shows 3/5.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	// 标题内容
            	txtPicNo.setText(String.valueOf(arg0 + 1) + "/" + String.valueOf(_albumData.size()));
  
            }           
            @Override
            public void onPageScrollStateChanged(int arg0) {
               
            }
        });
           
        pager.setAdapter(pagerAdapter);
           
        // 显示选择画面
        pager.setCurrentItem(initialPosition);
    }
    @Override
	protected void onDestroy() {		
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);	
	}



    /*
   * 解析缩放比例限制	
   */
   protected void limitScale(float defaultScale)
   {
       // Both checks use the x scale read here. Below the fit scale the matrix is reset to it,
       // which also drops any translation before centerImage places it; above ZOOM_THRESHOLD it
       // reverts to the snapshot taken when the gesture began.
       float[] arrMatrix = new float[9];
       _matrix.getValues(arrMatrix);
       // 缩放到小于原图大小时，重新设为原图
       if (arrMatrix[0] < defaultScale)
       {
       	_matrix.setScale(defaultScale, defaultScale);
       }
       // 缩放倍率大于规定倍率时，设为上次放大的倍率
       if (arrMatrix[0] > ZOOM_THRESHOLD)
       {
     	  _matrix.set(_savedMatrix);
       }
   }
   // 图片居中处理
   private void centerImage (ImageView imgView, Bitmap bitmap)
   {
  	 // 图片居中的移动偏移量
       float tx = 0;
       float ty = 0;
       // 复制当前的图片居中值
       Matrix tmpMatrix = new Matrix();
       tmpMatrix.set(_matrix);
       // Mapping the bitmap bounds through a copy of the matrix gives the on-screen rectangle,
       // e.g. 0.5 scale on 2160×1440 gives 1080×720 at the current offset.
       RectF rectF = new RectF(0, 0, bitmap.getWidth(),bitmap.getHeight());
       // 算出图片实际的大小
       tmpMatrix.mapRect(rectF);
       float height = rectF.height();
       float width = rectF.width();
       // 图像未超出画面时的处理
       if (height < _metrics.heightPixels)
       {           	
       	// On each axis, an image smaller than the screen is centred; otherwise a gap at the top or
       	// left is closed by moving that edge to 0, and a gap at the bottom or right by aligning
       	// the edge to the view height vertically and the screen width horizontally.
       	ty = (_metrics.heightPixels - height) / 2 - rectF.top;
       }
       else if (rectF.top > 0)
       {
           ty = -rectF.top;
       }
       else if (rectF.bottom < _metrics.heightPixels)
       {
           ty = imgView.getHeight() - rectF.bottom;
       }            
       // 图像未超出画面时的处理
       if (width < _metrics.widthPixels)
       {
           tx = (_metrics.widthPixels - width) / 2 - rectF.left;
       }
       else if (rectF.left > 0)
       {
           tx = -rectF.left;
       }
       else if (rectF.right < _metrics.widthPixels)
       {
           tx = _metrics.widthPixels - rectF.right;
       } 
       // 图片居中移动	
       _matrix.postTranslate(tx, ty);
   }
  /**
   * 
   * 保存图片
   * @param bitmap 图片
   * @param imgUrl 图片url地址
   */
  public void saveImage(Bitmap bitmap,String imgUrl) {
		// Targets DCIM/2298/ on external storage, named from the URL through
		// CommonUtils.toFileName plus .png; an existing file of that name is deleted first.
		File appDir = new File(Environment.getExternalStorageDirectory() + "//DCIM//2298//", CommonUtils.toFileName(imgUrl) + ".png");
		File parentDir = new File(appDir.getParent());
		if (!parentDir .exists())
		{
			parentDir .mkdirs(); //创建目录
		}
		if (appDir.exists())
		{
			appDir.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(appDir);
			try {
				// PNG is lossless, so the 90 quality value has no effect; the finally block closes
				// the stream even if compress or flush throws, and the catch then shows the error
				// in a long toast.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		    // The toast names the folder, not the file.
		    Toast.makeText(this,"图片保存到：" + parentDir, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		    Toast.makeText(this,"图片保存异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
}
