/*
 * Hosts an in-app web page and turns links clicked inside it into native screens. onCreate reads
 * the title, URL, optional POST body and flags from the launching intent. It wires the title-bar
 * buttons and an optional seller bar, then loads the page into a JavaScript-enabled WebView. Each
 * navigation is URL-decoded and offered first to handleJsCommand, which parses Goto-style commands
 * with quoted arguments, then to handleUrl, which maps known site paths to product, search, list
 * and seller activities; the WebView loads the URL itself only when both decline. File inputs in
 * the page go through a chooser dialog, a camera or gallery activity and onActivityResult, which
 * shrinks the chosen image into a cached JPEG and returns its file URI through the one pending
 * callback.
 */
package com.qh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.ProductListActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.SearchActivity;
import com.qh.qh2298.SellerHomeActivity;
import com.qh.qh2298.SellerListActivity;
import com.qh.qh2298.SellerSearchActivity;
import com.qh.qh2298.util.SellerCollectUtil;
import com.qh.utils.CommonUtils;
import com.qh.widget.DialogAdImage;
import com.qh.widget.MyActivity;
import com.braberia.cloud.ChatUserInfo;
import com.braberia.cloud.RongCloudContext;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Instance state is shared between the UI callbacks created in onCreate and the file-upload flow.
 * The static helpers take a Context instead of using this instance, and start every activity from
 * that context.
 */
public class WebActivity extends MyActivity {
	/**
	 * Divisor used to derive the decode sample factor in compressImage. The factor is the integer
	 * quotient of a side by this value, so a 4000 x 3000 photo gets max(3, 2) = 3.
	 */
	private static final int MAX_IMAGE_WIDTH = 1024;
	private static final int MAX_IMAGE_HEIGHT = 1024;
	/**
	 * Directory on external storage that receives the compressed upload copies; compressImage
	 * creates it when it is missing.
	 */
	private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/2298/cache";
	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick; both are
	 * acted on only while a file callback is pending.
	 */
	protected static final int REQUEST_CAMERA = 101;
	protected static final int REQUEST_PICK_IMAGE = 102;

	private WebView webView;
	private TextView titleView;
	/**
	 * When true, the page's own title replaces the title passed in the intent once the WebView
	 * reports a non-empty one.
	 */
	private boolean showPageTitle = false;
	/**
	 * Shown only while the WebView has history, beside the back button; one tap finishes the
	 * screen however deep the history is.
	 */
	private ImageView closeButton = null;
	private ProgressBar progressBar = null;
	/**
	 * When true, both the close button and the back key report RESULT_OK to the caller before
	 * finishing.
	 */
	private boolean needResult = false;
	/**
	 * The one outstanding upload callback from the page. It must receive exactly one value, a file
	 * URI or null, and is reset to null after answering so that the next file input can open the
	 * chooser.
	 */
	private ValueCallback<Uri> filePathCallback = null;
	/**
	 * Target file handed to the camera app; read back in onActivityResult for REQUEST_CAMERA.
	 */
	private String cameraImagePath = "";
	/**
	 * Current favourite state of the seller in the seller bar; the collect button reads it to
	 * choose its call and then flips it.
	 */
	Boolean favorited = true;

	/**
	 * Intent extras read here: title, url, params (when present the page is posted instead of
	 * fetched), pageTitle and ad as 0/1 ints, and the seller extras, which switch on the seller
	 * bar when sSellerLoginName is non-null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		String params = intent.getStringExtra("params");
		showPageTitle = intent.getIntExtra("pageTitle", 0) == 1;
		boolean adCount = intent.getIntExtra("ad", 0) == 1;
		final String sellerLoginName = intent.getStringExtra("sSellerLoginName");
		final String sellerName ;
		final String sellerImage ;
		titleView = initTitleBar(title);
		// The generic title-bar menu is hidden; the enter slot is reused below as a refresh
		// button.
		findViewById(R.id.menu).setVisibility(View.GONE);

		// The name, image, id and favourite flag come from the same intent; bFavorited defaults to
		// true when absent.
		if(sellerLoginName!=null) {
			sellerName=intent.getStringExtra("sSellerName");
			sellerImage=intent.getStringExtra("sSellerImage");
			String sellerId=intent.getStringExtra("sSellerId");
			boolean flag=intent.getBooleanExtra("bFavorited",true);
			LinearLayout sellerLayout=(LinearLayout) findViewById(R.id.sellerLayout);
			RelativeLayout contactSellerLayout =(RelativeLayout)findViewById(R.id.contactSeller);
			RelativeLayout collectLayout=(RelativeLayout)findViewById(R.id.collect);
			final TextView collectText=(TextView)findViewById(R.id.tvCollect);
			sellerLayout.setVisibility(View.VISIBLE);
			contactSellerLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Chatting requires a session; without one the login
											// screen opens and nothing else happens. An empty
											// login name is ignored.
											if (!UserSession.isLogin) {
												Intent login = new Intent(WebActivity.this, LoginActivity.class);
												startActivity(login);
											} else {
												if (sellerLoginName.length() > 0) {
													openSellerChat(sellerLoginName, sellerName, sellerImage);
												}
											}
										}
									}
			);
			//判断是否收藏该商家
			if(flag){
				// Icon bounds are set explicitly because setCompoundDrawables, unlike its
				// WithIntrinsicBounds variant, draws nothing for a drawable without bounds. The
				// favorited field is seeded here to match the label.
				Drawable drawable= getResources().getDrawable(R.drawable.new_seller_collected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				collectText.setCompoundDrawables(drawable, null, null, null);
				collectText.setText("已收藏");
				favorited=true;
			}else{
				Drawable drawable= getResources().getDrawable(R.drawable.new_seller_collect);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				collectText.setCompoundDrawables(drawable, null, null, null);
				collectText.setText("收藏");
				favorited=false;
			}
			// Each click passes the current state to SellerCollectUtil.doFavSeller together with
			// the label to update, then flips favorited locally right after that call returns.
			collectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(favorited){
						SellerCollectUtil.doFavSeller(true, collectText,WebActivity.this, sellerId);
						favorited=false;
					}else{
						SellerCollectUtil.doFavSeller(false, collectText,WebActivity.this, sellerId);
						favorited=true;
					}
				}
			});

		}

		// Walks the WebView history first and finishes the activity only when none is left.
		getTitleBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else if (!webView.canGoBack()) {
					WebActivity.this.finish();
				}
			}
		});
		// The title bar's text button becomes an icon-only reload button. It shows the progress
		// bar again, and onPageFinished hides it.
		TextView enterButton = (TextView)findViewById(R.id.enter);
		enterButton.setVisibility(View.VISIBLE);
		enterButton.setText(null);
		enterButton.setBackground(getResources().getDrawable(R.drawable.icon_title_web_refresh));
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressBar.setVisibility(View.VISIBLE);
				webView.reload();
			}
		});
		closeButton = (ImageView)findViewById(R.id.btnTitleClose);
		closeButton.setVisibility(View.GONE);
		closeButton.setImageResource(R.drawable.icon_title_web_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (needResult)
					setResult(RESULT_OK);
				WebActivity.this.finish();
			}
		});

		progressBar = (ProgressBar)findViewById(R.id.pbLoadWeb);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView)findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		// Appends a marker to the default user agent so the served pages can recognise requests
		// from this app's WebView.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "2298APP_Android");

		webView.getSettings().setJavaScriptEnabled(true);//让WebView支持JavaScript脚本
		webView.getSettings().setDomStorageEnabled(true); //让WebView支持DOM storage API;

		webView.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the URL. The URL is percent-decoded
			// first so that command arguments such as GotoProductDetail('12') reach
			// handleJsCommand as plain text; if the charset is rejected, the raw URL is used.
			// handleUrl is asked only when handleJsCommand returns false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String sURL) {
				try{
					sURL = java.net.URLDecoder.decode(sURL, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (!handleJsCommand(WebActivity.this, sURL))
					return handleUrl(WebActivity.this, sURL);
				else
					return true;
			}
			// After each page load the title bar is rebalanced. With history, the close button
			// joins the back button, so the centre action area gets two button widths of margin on
			// each side instead of one and stays centred. The progress bar is hidden in both
			// cases.
			@Override
			public void onPageFinished(WebView view,String url){
				RelativeLayout actionLayout = (RelativeLayout)findViewById(R.id.btnTitleAction);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)actionLayout.getLayoutParams();
				if (webView.canGoBack()) {
					closeButton.setVisibility(View.VISIBLE);
					lp.leftMargin = (int) getResources().getDimension(R.dimen.title_bar_button_width) * 2;
					lp.rightMargin = (int) getResources().getDimension(R.dimen.title_bar_button_width) * 2;
				} else {
					closeButton.setVisibility(View.GONE);
					lp.leftMargin = (int) getResources().getDimension(R.dimen.title_bar_button_width);
					lp.rightMargin = (int) getResources().getDimension(R.dimen.title_bar_button_width);
				}
				actionLayout.setLayoutParams(lp);

				progressBar.setVisibility(View.GONE);
			}

			// Load errors get no handling here.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// Pages with an empty title keep the title the caller passed.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (showPageTitle && title.length() > 0)
					titleView.setText(title);
			}
			// Accepts a new upload request only when none is pending. A request that arrives while
			// the dialog or picker is open is ignored, and this class gives its callback no
			// answer.
			void openChooser(ValueCallback<Uri> uploadMsg) {
				if (filePathCallback == null) {
					filePathCallback = uploadMsg;
					showImageSourceDialog();
				}
			}

			// These public overloads are not part of the WebChromeClient API; older WebView
			// versions look them up by signature when a file input is used, which is why they
			// carry no @Override. Both lead to openChooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openChooser(uploadMsg);
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openChooser(uploadMsg);
			}
		});
		// With params the page is requested by POST, with the params string converted to bytes as
		// the body; otherwise it is a plain GET.
		if (params != null)
			webView.postUrl(url, EncodingUtils.getBytes(params, "BASE64"));
		else {
			webView.loadUrl(url);
			Log.d("WebActivity",url);
		}
		// Pages flagged by the ad extra always log a WebAd event, and each path check below adds
		// its own numbered event when the URL contains that path. Both sides are lowercased, so
		// the match ignores case. The checks are independent.
		if(adCount){
			StatService.onEvent(this, "WebAd", title, 1);
			if (url.toLowerCase().contains("/m2298/fengshangzhi/index.html".toLowerCase()))
				StatService.onEvent(this, "WebAd1", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/action/bkpf-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd2", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/action/hdtj-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd3", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/action/tmh-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd4", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/action/yjqp-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd5", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/other-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd6", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/woman-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd7", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/man-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd8", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/child-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd9", title, 1);
			if (url.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/shoes-app.html".toLowerCase()))
				StatService.onEvent(this, "WebAd10", title, 1);
		}
	}

	/**
	 * Opens the IM library's private chat with the seller, whose login name is the target id. It
	 * then stores the seller's name and portrait in the app's chat context, when that exists, and
	 * in the IM user-info cache so the chat can show them.
	 */
	private void openSellerChat(String targetId,String name,String portraitUrl){
		RongIM.getInstance().startPrivateChat(this, targetId, name);
		ChatUserInfo sellerInfo = new ChatUserInfo();
		sellerInfo.setUserId(targetId);
		sellerInfo.setName(name);
		sellerInfo.setPortraitUri(portraitUrl);
		if (RongCloudContext.getInstance() != null) {
			RongCloudContext.getInstance().saveUserInfo(sellerInfo);
		}
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, name, Uri.parse(portraitUrl)));
	}

	/**
	 * The back key mirrors the title-bar buttons. It steps back through WebView history when
	 * possible; otherwise it reports RESULT_OK if needResult is set and finishes. Any other key
	 * returns false without being handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		} else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (needResult)
				setResult(RESULT_OK);
			WebActivity.this.finish();
			return true;
		}
		return false;
	}

	/**
	 * Lists the sources from the strUploadImage array. Item 0 starts the camera and item 1 the
	 * gallery, so the order of that array decides which action runs. Cancelling the dialog answers
	 * the pending callback with null, which releases the page's file input and lets a later one
	 * open the chooser.
	 */
	public void showImageSourceDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择文件来源")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (filePathCallback != null) {
							filePathCallback.onReceiveValue(null);
							filePathCallback = null;
						}
					}
				})
				.setItems(R.array.strUploadImage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Camera shots go to a file named by the current time as
							// yyyyMMdd_HHmmss.jpg under the external DCIM/Camera folder. The path
							// is kept in cameraImagePath because onActivityResult reads the image
							// from that path, not from the returned intent.
							Time t=new Time();
							t.setToNow(); // 取得系统时间。
							String tStr = t.format("%Y%m%d_%H%M%S");
							Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

							cameraImagePath =  Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + tStr + ".jpg";
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));

							startActivityForResult(Intent.createChooser(cameraIntent, "拍照"), REQUEST_CAMERA);
						} else if (which == 1) {
							// Gallery picks use ACTION_GET_CONTENT limited to openable images; the
							// chosen content URI arrives in the result intent.
							Intent getImageByGalery = new Intent(Intent.ACTION_GET_CONTENT);
							getImageByGalery.addCategory(Intent.CATEGORY_OPENABLE);
							getImageByGalery.setType("image/*");
							startActivityForResult(Intent.createChooser(getImageByGalery, "选择图片"), REQUEST_PICK_IMAGE);
						}
					}
				})
				.show();
	}

	/**
	 * Every exit from the upload branch leaves filePathCallback answered and null. Cancel sends
	 * null, success sends the compressed file's URI, and any failure falls through to the null
	 * answer at the end. Results that arrive with no pending callback are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_PICK_IMAGE) {
			if (filePathCallback == null)
				return;
			// Any other result code, other than RESULT_OK, sends nothing in this branch.
			if (resultCode == Activity.RESULT_CANCELED) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
				return;
			}
			if (resultCode == RESULT_OK) {
				Uri intentData = null;
				// The captured file is inserted into the MediaStore to get a content URI, so both
				// sources end up as a content URI that the query below resolves to a file path. If
				// the insert or parse throws, the error is logged and intentData stays null.
				if (requestCode == REQUEST_CAMERA) {
					File cameraFile = new File(cameraImagePath);
					try {
						intentData = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), cameraFile.getAbsolutePath(), null, null));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// A null result intent leaves intentData null.
				if (requestCode == REQUEST_PICK_IMAGE)
					intentData = data == null ? null : data.getData();

				if (intentData != null) {
					ContentResolver contentResolver = getContentResolver();
					// The DATA column of the media row holds the image's path on disk, which
					// compressImage needs because it decodes from a file.
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = contentResolver.query(intentData, proj, null, null, null);
					if (cursor != null) {
						try {
							cursor.moveToFirst();
							String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
							System.out.println("imgPath = " + imgPath);

							// The page receives a file URI for the compressed copy in CACHE_DIR,
							// not the original image.
							File compressFile = compressImage(new File(imgPath));
							intentData = Uri.fromFile(compressFile);
							filePathCallback.onReceiveValue(intentData);
							filePathCallback = null;
						}catch(Exception e){
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}
				}
				// Reached when no URI was obtained, the query returned no cursor, or reading or
				// compressing threw; the page still gets its one answer, null.
				if (filePathCallback != null) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Drops everything from the last dot onward. IMG_7.jpg gives IMG_7, a.b.png gives a.b, a name
	 * with no dot is returned unchanged, and null stays null. A name whose only dot is its first
	 * character, such as .jpg, becomes empty.
	 */
	public static String stripExtension (String str) {
		if (str == null) return null;

		int pos = str.lastIndexOf(".");

		if (pos == -1) return str;

		if (pos > -1 && pos < str.length()) {
			str = str.substring(0, pos);
		}

		return str;
	}
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * sample size equal to the larger integer quotient of width and height by 1024. For 4000 x
	 * 3000 that is 3, which the decoder rounds down to the power of two 2, giving 2000 x 1500.
	 * Images under 1024 on both sides give 0, which the decoder treats as 1.
	 */
	private File compressImage(File oldImgPath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//只解码图片边沿，获取宽高
		Bitmap bitmap = BitmapFactory.decodeFile(oldImgPath.getAbsolutePath(), options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		System.out.println("  imageWidth = " + imageWidth + " imageHeight = " + imageHeight );

		int widthSample = imageWidth / MAX_IMAGE_WIDTH;
		int heightSample = imageHeight / MAX_IMAGE_HEIGHT;
		System.out.println("widthSample = " + widthSample + " heightSample = " + heightSample);
		options.inSampleSize = widthSample >= heightSample ? widthSample : heightSample;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(oldImgPath.getAbsolutePath(), options);
		System.out.println("newBitmap.size = " + bitmap.getRowBytes() * bitmap.getHeight());
		File cacheDir = new File(CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The output name comes from the source name plus _upload.jpg, so two sources with the
		// same name write to the same cache file, and the later one replaces the earlier.
		File newImgPath = new File(CACHE_DIR, stripExtension(oldImgPath.getName())+ "_upload.jpg");
		try {
			// Saved as JPEG at quality 75; write errors are logged and the path is returned either
			// way.
			FileOutputStream fout = new FileOutputStream(newImgPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fout);
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newImgPath;
	}

	/**
	 * Finds a command by its name within the URL and reads its arguments as single-quoted strings
	 * after the first ('. Returns true when the URL was used up, so the caller stops the load;
	 * false lets handleUrl try next. Most names must sit after index 0 (indexOf > 0), which a
	 * scheme or prefix before the name satisfies. Branch order matters: GotoWebUrlWithUser is
	 * tested before GotoWebUrl because the second name is a prefix of the first.
	 */
	public static boolean handleJsCommand(Context context, String command) {
		boolean bContinued = true;
		boolean result = false;
		// Opens the product screen for the quoted id. An empty id gives false, and so does a
		// missing closing quote, because result then stays false.
		if (command.indexOf("GotoProductDetail") > 0) {
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String id = value.substring(0, value.indexOf("'"));
					if (id.length() > 0) {
						Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
					} else {
						bContinued = false;
					}
					result = bContinued;
				}
			}
		} else if (command.indexOf("GotoProductList") > 0) {
			// Reads three quoted arguments: category id, category name and sort. For
			// GotoProductList('12','Shoes','3') the text after (' is 12','Shoes','3'), so the id
			// is 12. Skipping past the next quote and then the quote after the comma leaves
			// Shoes','3'), giving the name Shoes. The same steps then give 3. The indexOf > 0
			// checks need at least one character between arguments.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String categoryId = value.substring(0, value.indexOf("'"));
					value = value.substring(value.indexOf("'") + 1);
					if (value.length() > 0 && value.indexOf("'") > 0) {
						value = value.substring(value.indexOf("'") + 1);
						if (value.length() > 0 && value.contains("'")) {
							String categoryName = value.substring(0, value.indexOf("'"));
							value = value.substring(value.indexOf("'") + 1);
							if (value.length() > 0 && value.indexOf("'") > 0) {
								value = value.substring(value.indexOf("'") + 1);
								if (value.length() > 0 && value.contains("'")) {
									String zkCount = value.substring(0, value.indexOf("'"));
									// An empty sort becomes 0, and when both id and name are empty
									// the title falls back to the all-products label. The sort
									// text must parse as an int for the sort extra.
									if (zkCount.length() <= 0)
										zkCount = "0";
									if (categoryId.length() <= 0 && categoryName.length() <= 0)
										categoryName = "全部商品";
									Intent intent = new Intent(context, ProductListActivity.class);
									intent.putExtra("title", categoryName);
									intent.putExtra("sellerId", "");
									intent.putExtra("categoryId", categoryId);
									intent.putExtra("inputKey", "");
									intent.putExtra("sort", Integer.parseInt(zkCount));
									context.startActivity(intent);
								} else {
									bContinued = false;
								}
							} else {
								bContinued = false;
							}
						} else {
							bContinued = false;
						}
					} else {
						bContinued = false;
					}
					result = bContinued;
				}
			}
		} else if (command.contains("GotoWebUrlWithUser")) {
			// Takes a URL and a title. Without a session it only opens login. Otherwise it opens
			// this activity on the URL, and for the site's own hosts it adds a POST body with the
			// user id and the password run through CommonUtils.encrypt and then encode. result is
			// set to true in every case, so even a malformed command is used up.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String url = value.substring(0, value.indexOf("'"));
					value = value.substring(value.indexOf("'") + 1);
					if (value.length() > 0 && value.indexOf("'") > 0) {
						value = value.substring(value.indexOf("'") + 1);
						if (value.length() > 0 && value.contains("'")) {
							String title = value.substring(0, value.indexOf("'"));
							if (url.length() > 0) {
								if (!UserSession.isLogin) {
									Intent login = new Intent(context, LoginActivity.class);
									context.startActivity(login);
								}
								else {
									Intent intent = new Intent(context, WebActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("url", url);

									// Only the site's own hosts receive this body; other URLs open
									// with a plain GET.
									if (isSiteUrl(url)) {
										String watermark = UserSession.userPwd;
										watermark = CommonUtils.encode(CommonUtils.encrypt(watermark));
										String params = "userId=" + UserSession.userId + "&userPwd=" + watermark;
										intent.putExtra("params", params);
									}
									context.startActivity(intent);
								}
							}
						}
					}
				}
			}
			result = true;

		} else if (command.indexOf("GotoWebUrl") > 0) {
			// Opens the URL in a new instance of this activity marked as an ad page, so its
			// onCreate logs the WebAd events. Only a non-empty URL counts as handled.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String url = value.substring(0, value.indexOf("'"));
					value = value.substring(value.indexOf("'") + 1);
					if (value.length() > 0 && value.indexOf("'") > 0) {
						value = value.substring(value.indexOf("'") + 1);
						if (value.length() > 0 && value.contains("'")) {
							String title = value.substring(0, value.indexOf("'"));
							if (url.length() > 0) {
								Intent intent = new Intent(context, WebActivity.class);
								intent.putExtra("title", title);
								intent.putExtra("url", url);
								intent.putExtra("ad", 1);
								context.startActivity(intent);
								result = true;
							}
						}
					}
				}
			}
		} else if (command.indexOf("GotoActivity") > 0) {
			// The argument is a simple class name resolved in the package of this app's
			// activities; three named screens also get noHome = 1. An unknown class, or an
			// activity that cannot be started, is logged and leaves result false, so handleUrl
			// gets the URL next.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String className = value.substring(0, value.indexOf("'"));
					if (className.length() > 0) {
						try {
							Intent intent = new Intent(context, Class.forName("com.qh.qh2298." + className));
							if (className.equals("CategoryActivity") || className.equals("ShoppingCartActivity") || className.equals("MyFavourCardFragmentActivity"))
								intent.putExtra("noHome", 1);
							context.startActivity(intent);
							result = bContinued;
						} catch (ClassNotFoundException | ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (command.indexOf("GotoSellerHome") > 0) {
			// Parsed like GotoProductDetail, but opens the seller home for the quoted id.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String id = value.substring(0, value.indexOf("'"));
					if (id.length() > 0) {
						Intent intent = new Intent(context, SellerHomeActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
					} else {
						bContinued = false;
					}
					result = bContinued;
				}
			}
		} else if (command.indexOf("GotoSellerList") > 0) {
			// The one argument is passed as a string sort extra, alongside flag 1 and the
			// all-sellers title; an empty argument gives false.
			if (command.indexOf("('") > 0) {
				String value = command.substring(command.indexOf("('") + 2);
				if (value.length() > 0 && value.contains("'")) {
					String sort = value.substring(0, value.indexOf("'"));
					if (sort.length() > 0) {
						Intent intent = new Intent(context, SellerListActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", "全部厂家");
						intent.putExtra("sort", sort);
						context.startActivity(intent);
					} else {
						bContinued = false;
					}
					result = bContinued;
				}
			}
		} else if (command.contains("GotoCloseWindow")) {
			((Activity) context).finish();
			// Closing needs context to be an Activity; the command is always used up.
			result = true;
		} else if (command.contains("popup2298//")) {
			//popup2298//xxxxxx
			int index = command.indexOf("popup2298//");
			// Everything after the popup prefix is a URL-encoded JSON object with image, id, url
			// and title. The popup shows only when the id is non-empty and differs from the adid
			// stored in the data preferences. getString throws on a missing key; that failure,
			// like any other, is logged, and the command is still used up.
			String jsonStr = command.substring(index + "popup2298//".length(), command.length());
			try {
				JSONObject json = new JSONObject(URLDecoder.decode(jsonStr, "UTF-8"));
				final String imageUrl = json.getString("image");
				final String adid = json.getString("id");

				SharedPreferences sp = context.getSharedPreferences("data", WebActivity.MODE_PRIVATE);
				String id = sp.getString("adid", "");
				if((adid.length() > 0) && (!adid.equals(id))) {
					final String url = json.getString("url");
					final String title = json.getString("title");

					// A tap on the image calls onImageClick. It returns false after sending a user
					// without a session to login. Otherwise it returns true after opening the ad
					// URL in this activity, with the same credential body as GotoWebUrlWithUser
					// for site hosts.
					new DialogAdImage(context, imageUrl, adid, new DialogAdImage.AdClickListener() {
						@Override
						public void onClose() {

						}

						@Override
						public boolean onImageClick() {
							// 点击跳转
							boolean result = true;
							if (!UserSession.isLogin) {
								Intent homeIntent = new Intent(context,LoginActivity.class);
								context.startActivity(homeIntent);
								result = false;
							} else {
								Intent intent = new Intent(context, WebActivity.class);
								intent.putExtra("title", title);
								intent.putExtra("url", url);
								if (isSiteUrl(url)) {
									String watermark = UserSession.userPwd;
									watermark = CommonUtils.encode(CommonUtils.encrypt(watermark));
									Log.i("tag", "imageClick" + "userId=" + UserSession.userId);
									intent.putExtra("params", "userId=" + UserSession.userId + "&userPwd=" + watermark);
								}
								context.startActivity(intent);
							}

							return result;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		} else if (command.indexOf("Goto") > 0)
			Toast.makeText(context, R.string.Home_NoSupportHint, Toast.LENGTH_LONG).show();

		// An unknown Goto name only shows the not-supported toast and returns false, so handleUrl
		// still inspects the URL.
		return result;
	}

	/**
	 * The pattern must match the whole of url, not just a part of it; it is compiled again on each
	 * call.
	 */
	public static boolean matchesPattern(String url, String pattern) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		return m.matches();
	}

	/**
	 * Returns the whole match at index 0 and each capture group at its own index. When the input
	 * does not match, the array holds only the input, so callers test the pattern first before
	 * reading groups. In the newsearch pattern, group 9 is the sort key, 11 the keywords and 13
	 * the category id.
	 */
	private static String[] matchGroups(String input, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(input);
		if (!m.matches())
			return new String[] { input };
		String[] groups = new String[m.groupCount() + 1];
		for (int i = 0; i <= m.groupCount(); i++)
			groups[i] = m.group(i);
		return groups;
	}

	/**
	 * Accepts the bare domain or any subdomain of it, ignoring case. A host that ends with the
	 * domain text but lacks the dot before it fails the suffix check. URLs without a host, such as
	 * relative ones, return false.
	 */
	private static boolean isSiteUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		return host.equals("2298.com") || host.endsWith(".2298.com");
	}

    /**
     * Maps site URLs to native screens and returns true when one was started, so the WebView skips
     * loading; false leaves the load to the WebView. Host and path are lowercased before matching.
     * The mobile host uses path-only rules, while other hosts are matched on host plus path. The
     * fixed substring offsets below rely on the pattern just matched.
     */
    public static boolean handleUrl(Context context, String url){
        boolean pagePerformed = true;
        int beginIndex1, lastIndex1;
        Uri uri = Uri.parse(url);
        // opaque URIs such as tel: have no host or path
        if (uri.getHost() == null || uri.getPath() == null)
            return false;
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        String urlLower = url.toLowerCase();
		Log.i("tag", "host = "+ host + "path = "+ path);

        if (host.equals("m.2298.com")) {
            // /product/ is nine characters and .html five, so /product/123.html yields 123.
            if (matchesPattern(path, "/product/(\\d{1,}).html")) {
                beginIndex1 = 9;
                lastIndex1 = 5;
                String productId = path.substring(beginIndex1, path.length() - lastIndex1);
				Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
				intent.putExtra("id", productId);
				context.startActivity(intent);
            } else if (matchesPattern(path, "/newsearch.html")) {
				Intent intent = new Intent(context, SearchActivity.class);
                context.startActivity(intent);
            } else if (matchesPattern(path, "/newsearch_(.*?).html")) {
                // /newsearch_ is eleven characters, so /newsearch_shoes.html yields shoes, then
                // percent-decoded; the path was lowercased first. A decode failure leaves the
                // keywords empty.
                beginIndex1 = 11;
                lastIndex1 = 5;
                String keywords = "";
                try {
                    keywords = URLDecoder.decode(path.substring(beginIndex1, path.length() - lastIndex1), "UTF-8");
                }catch (Exception e){
                }
				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("input", keywords);
                context.startActivity(intent);
            } else if (matchesPattern(path, "/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html")) {
                // Sort names in group 9 map to numeric codes: salecount_desc 5, price_desc 3,
                // price_asc 2, hotscore_desc 1, addedtime_desc 4, anything else 0. Group 11 holds
                // the keywords.
                String[] regular = matchGroups(path, "/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html");

                int sort;
                if (regular[9].equals("salecount_desc")) {
                    sort = 5;
                } else if (regular[9].equals("price_desc")) {
                    sort = 3;
                } else if (regular[9].equals("price_asc")) {
                    sort = 2;
                } else if (regular[9].equals("hotscore_desc")) {
                    sort = 1;
                } else if (regular[9].equals("addedtime_desc")) {
                    sort = 4;
                } else {
                    sort = 0;
                }

                String keywords = "";
                try {
                    keywords = URLDecoder.decode(regular[11], "UTF-8");
                }catch (Exception e){
                }
				Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("input", keywords);
				intent.putExtra("sort", sort);
                context.startActivity(intent);
            } else if (matchesPattern(path, "/goodslist.aspx")) {
                // The whole query is lowercased, values included, and split into key=value pairs.
                // Pairs without a value are skipped, and q=a=b keeps only a. A missing q makes the
                // decode throw, which leaves input empty, and cat may be null. Without a query the
                // URL is not handled.
                if (uri.getQuery() != null && uri.getQuery().length() > 0) {
                    String urlQuery = uri.getQuery().toLowerCase();
                    Map<String, String> mapStr = new HashMap<>();
                    String[] arrStr = urlQuery.split("&");
                    for (int i = 0; i < arrStr.length; i++) {
                        String[] arrStrTmp = arrStr[i].split("=");
                        if (arrStrTmp.length >= 2) {
                            mapStr.put(arrStrTmp[0], arrStrTmp[1]);
                        }
                    }
                    String input = "";
                    try {
                        input = URLDecoder.decode(mapStr.get("q"), "UTF-8");
                    } catch (Exception e) {
                    }
                    String categoryId = mapStr.get("cat");

					Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("input", input);
					intent.putExtra("categoryId", categoryId);
                    context.startActivity(intent);
                } else
                    pagePerformed = false;
            } else if (matchesPattern(path, "/facslist.aspx")) {
                // Unlike goodslist, the query keeps its case. The seller list opens with sort 0
                // whether or not a query exists, titled with the decoded q or left empty.
                if (uri.getQuery() != null && uri.getQuery().length() > 0) {
                    String urlQuery = uri.getQuery();
                    Map<String, String> mapStr = new HashMap<>();
                    String[] arrStr = urlQuery.split("&");
                    for (int i = 0; i < arrStr.length; i++) {
                        String[] arrStrTmp = arrStr[i].split("=");
                        if (arrStrTmp.length >= 2) {
                            mapStr.put(arrStrTmp[0], arrStrTmp[1]);
                        }
                    }
                    String title = "";
                    try {
                        title = URLDecoder.decode(mapStr.get("q"), "UTF-8");
                    } catch (Exception e) {
                    }

					Intent intent = new Intent(context, SellerListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("sort", "0");
                    context.startActivity(intent);
                }else {
					Intent intent = new Intent(context, SellerListActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("sort", "0");
					context.startActivity(intent);
				}
            } else if (matchesPattern(path, "/shophome(\\d{1,})\\.html")) {
                // /shophome is nine characters, so /shophome42.html yields 42.
                beginIndex1 = 9;
                lastIndex1 = 5;
                String id = path.substring(beginIndex1, path.length() - lastIndex1);
				Intent intent = new Intent(context, SellerHomeActivity.class);
				intent.putExtra("id", id);
				context.startActivity(intent);
            } else if (matchesPattern(path, "/shop(\\d{1,}).html")) {
                // /shop is five characters, so /shop42.html yields 42 and opens that seller's
                // product search.
                beginIndex1 = 5;
                lastIndex1 = 5;
                String shopId = path.substring(beginIndex1, path.length() - lastIndex1);
				Intent intent = new Intent(context, SellerSearchActivity.class);
				intent.putExtra("id", shopId);
				context.startActivity(intent);
            } else if (matchesPattern(path, "/shop(\\d{1,})_(\\d+)_(\\d+)_(.*?).html")) {
                // Groups: 1 shop id, 2 category id, 3 sort, 4 search text. Only sort 1 and 11 pass
                // through; any other value becomes 0. The search text fills both title and
                // inputKey.
                String[] regular = matchGroups(path, "/shop(\\d{1,})_(\\d+)_(\\d+)_(.*?).html");
                String id = regular[1];
                String searchStr = "";
                try {
                    searchStr = URLDecoder.decode(regular[4], "UTF-8");
					Log.i("tag", "url = " + path + "searchStr = " + searchStr);
                } catch (Exception e) {
                }
                String categoryId = regular[2];
                int sort;
				if (regular[3].equals("1")) {
					sort = 1;
				} else if (regular[3].equals("11")) {
					sort = 11;
				} else {
					sort = 0;
				}

				Intent intent = new Intent(context, SellerSearchActivity.class);
				intent.putExtra("title", searchStr);
				intent.putExtra("id", id);
				intent.putExtra("inputKey", searchStr);
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("sort", sort);
				context.startActivity(intent);
            } else if (matchesPattern(path, "/category_(\\d{1,}).html")) {
                // /category_ is ten characters, so /category_5.html yields 5.
                String categoryId = path.substring(10, path.length() - 5);
				Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("categoryId", categoryId);
                context.startActivity(intent);
            } else
                pagePerformed = false;
        } else {
            // Other hosts are matched on host plus path with no scheme, for example
            // host/product/7.html.
            String urlTmp = host + path;

            if (matchesPattern(urlTmp, "(www|m|shop(\\d{1,})).2298.com/product/(\\d{1,}).html")) {
                // The id starts nine characters past /product/, which may follow a www, m or
                // shop-numbered host.
                beginIndex1 = urlTmp.indexOf("/product/") + 9;
                lastIndex1 = 5;
                String productId = urlTmp.substring(beginIndex1, urlTmp.length() - lastIndex1);
				Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
				intent.putExtra("id", productId);
				context.startActivity(intent);
            }else if (matchesPattern(urlTmp, "www.2298.com/category_(0|\\d{6}).html")) {
                // The twelve-character www host plus the ten-character /category_ give offset 22;
                // the pattern allows 0 or a six-digit id.
                String categoryId = urlTmp.substring(22, urlTmp.length() - 5);
				Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("categoryId", categoryId);
				intent.putExtra("input", "");
                context.startActivity(intent);
            } else if (matchesPattern(urlTmp, "www.2298.com/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html")) {
                // Same group layout and sort codes as the mobile newsearch rule, but this opens
                // the product list and also passes group 13 as the category id.
                String[] regular = matchGroups(urlTmp, "www.2298.com/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html");
                if (regular.length > 1) {
                    String categoryId = regular[13];
                    String keywords = "";
                    try {
                        keywords = URLDecoder.decode(regular[11], "UTF-8");
                    }catch (Exception e){
                    }

                    int sort;
                    switch (regular[9]) {
                        case "salecount_desc":
                            sort = 5;
                            break;
                        case "price_desc":
                            sort = 3;
                            break;
                        case "price_asc":
                            sort = 2;
                            break;
                        case "hotscore_desc":
                            sort = 1;
                            break;
                        case "addedtime_desc":
                            sort = 4;
                            break;
                        default:
                            sort = 0;
                            break;
                    }
					Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("categoryId", categoryId);
					intent.putExtra("input", keywords);
					intent.putExtra("sort", sort);
					context.startActivity(intent);
                } else
                    pagePerformed = false;
            } else if (matchesPattern(host, "shop(\\d{1,}).2298.com")) {
				// On shop-numbered hosts, shop is four characters and the domain suffix after the
				// number is nine, so the id is the digits between them. The product-list path
				// opens an unfiltered seller search; any other path, / included, opens the seller
				// home.
				if (path.equals("/shopproductlist.html")) {
					beginIndex1 = 4;
					lastIndex1 = 9;
					String shopId = host.substring(beginIndex1, host.length() - lastIndex1);
					Intent intent = new Intent(context, SellerSearchActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("id", shopId);
					intent.putExtra("inputKey", "");
					intent.putExtra("categoryId", "0");
					intent.putExtra("sort", "");
					context.startActivity(intent);
				} else {
					beginIndex1 = 4;
					lastIndex1 = 9;
					String shopId = host.substring(beginIndex1, host.length() - lastIndex1);
					Intent intent = new Intent(context, SellerHomeActivity.class);
					intent.putExtra("id", shopId);
					context.startActivity(intent);
				}
            }else {
				// Any other URL, web or not, is left to the WebView.
				if (url.startsWith("http"))
					pagePerformed = false;
				else
					pagePerformed = false;
			}
        }
        return pagePerformed;
    }


}
