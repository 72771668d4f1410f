/*
 * Collapsible image-verification panel made of a hidden inflated layout with a WebView showing a
 * challenge image, four option buttons, a refresh area and a submit button. show() grows the panel
 * from height 0 and, at the end, posts MSG_LOAD_IMAGE so the handler fetches the image URL and
 * calls setEditTextEnable(false) on the callback. Submitting sends the chosen options to the
 * server. Success runs hide(), whose end posts MSG_VERIFY_SUCCESS to reset the selection, remove
 * the panel and notify the callback, while failure refreshes the image. The state field, 1 while
 * open and 0 after success, makes each message act once per transition.
 */
package com.qh.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPicLayout extends LinearLayout {
	/**
	 * Zero-based indexes of chosen option buttons, kept free of duplicates by toggleSelection.
	 */
	private List<Integer> selectedIndexes;
	private Context context;
	private List<Button> optionButtons;
	private static final int MSG_VERIFY_SUCCESS = 1;
	private static final int MSG_LOAD_IMAGE = 2;
	/**
	 * Set when the image URL arrives and cleared on request or page errors; option clicks are
	 * ignored while it is false.
	 */
	private boolean imageLoaded;
	private WebView webView;
	private View contentView;
	private String userId;
	private ProgressBar progressBar;
	private ImageView refreshIcon;
	private Button submitButton;
	private VerifyCallback callback;
	private int state;
	private int animDuration = 200;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public interface VerifyCallback {
		void vefirySuccess();

		void setEditTextEnable(Boolean enable);
	}

	public void setVefiryCallBack(VerifyCallback callback) {
		this.callback = callback;
	}

	/**
	 * Bound to the thread that built the view; the show and hide animations post here 10ms after
	 * reaching their end value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_VERIFY_SUCCESS:
					// Already reset, so a repeated success message does nothing.
					if (state == 0)
						return;
					selectedIndexes.clear();
					for (int i = 0; i < optionButtons.size(); i++) {
						optionButtons.get(i).setSelected(false);

					}
					submitButton.setSelected(false);
					contentView.setVisibility(GONE);
					if (callback != null) {
						callback.vefirySuccess();
						callback.setEditTextEnable(true);
					}
					state = 0;
					break;
				case MSG_LOAD_IMAGE:
					// Images are already loading for this opening, so a repeat is ignored.
					if (state == 1)
						return;
					loadVerifyImages();
					contentView.requestFocus();
					if (callback != null) {
						callback.setEditTextEnable(false);
					}

					state = 1;
					break;
			}

			super.handleMessage(msg);
		}
	};

	public VerifyPicLayout(Context context) {
		this(context, null);

	}

	private void submitSelection() {
		// Nothing is sent when no option is chosen; a toast asks for a choice instead.
		if (selectedIndexes.size() == 0) {
			CommonUtils
					.showShortToast(
							context,
							context.getResources().getString(
									R.string.VefiryPic_ErrorSelectNone));
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		HandlerThread thread = new HandlerThread(context, true);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result) {
				progressBar.setVisibility(View.GONE);
				hide();
			}

			@Override
			public void ProcessStatusError(int errorType, int errorCode,
										   String msg) {
				progressBar.setVisibility(View.GONE);
				CommonUtils
						.showLongToast(
								context,
								context.getResources().getString(
										R.string.VefiryPic_ErrorUploadPick));
                // Failure reloads a new image and clears the chosen options.
                refresh();
			}

		});
		JSONObject requestData = new JSONObject();
		// Sorted and shifted to one-based digits, so buttons 2 and 0 become the string 13.
		Collections.sort(selectedIndexes);
		StringBuilder sb = new StringBuilder();
		for (Integer i : selectedIndexes) {
			sb.append(i+1);
		}
		try {
			requestData.put("userId", userId);
			requestData.put("userPwd",  AppConstants.loginPwd);
			String selectIndex = sb.toString();
			requestData.put("downSelect", selectIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException above only prints, and the request is still sent with whatever fields
		// were set.
		thread.request(false, "setVerifyImage", requestData.toString());
	}

	/**
	 * One full linear turn around the icon's centre over one second, held at its end until
	 * stopRefreshAnimation clears it.
	 */
	private void startRefreshAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		refreshIcon.startAnimation(rotateAnimation);
	}

	private void stopRefreshAnimation() {
		refreshIcon.clearAnimation();
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		// No caching, so each load fetches a fresh image.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page finishing is what hides the progress bar and stops the spin, not the
				// API call's success.
				progressBar.setVisibility(View.GONE);
				stopRefreshAnimation();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// A failed page load makes the options unclickable again.
				imageLoaded = false;
			}

		});
	}

	private void loadVerifyImages() {
		progressBar.setVisibility(View.VISIBLE);
		startRefreshAnimation();
		HandlerThread thread = new HandlerThread(context, true);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result) throws Exception {

				// Marked loaded before the WebView finishes, so options become clickable as soon
				// as the URL arrives.
				imageLoaded = true;
				JSONObject json = result.getJSONObject("returnData");
				String imageUrl = json.getString("urlImage");
				webView.loadUrl(imageUrl);
			}

			@Override
			public void ProcessStatusError(int errorType, int errorCode,
										   String msg) {
				imageLoaded = false;
				progressBar.setVisibility(View.GONE);
				stopRefreshAnimation();
				// Error type 2 shows the server's message; other types show a generic load-failure
				// string.
				if (errorType == 2) {
					CommonUtils.showLongToast(context, msg);
				} else {
					CommonUtils
							.showLongToast(
									context,
									context.getResources().getString(
											R.string.VefiryPic_loadWebFail));
				}
			}

		});
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("userId", userId);
			requestData.put("userPwd",  AppConstants.loginPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		thread.request(false, "getSellerVerifyImageList", requestData.toString());
	}

	private void refresh() {
		selectedIndexes.clear();
		for (int i = 0; i < optionButtons.size(); i++) {
			optionButtons.get(i).setSelected(false);
		}
		submitButton.setSelected(false);
		loadVerifyImages();
	}

	public void show() {
		// Already visible, so nothing is animated again.
		if (contentView.isShown())
			return;

		// Measures the content first to learn its full height, then collapses it to 0 before the
		// grow animation.
		contentView.measure(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentView.setVisibility(VISIBLE);
		final int contentHeight = contentView.getMeasuredHeight();
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.height = 0;
		ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "translate",
				0, 1);
		anim.setDuration(animDuration);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// The animated value is a fraction from 0 to 1. With contentHeight 600, a ratio of
				// 0.25 sets height 150, and 1 sets exactly 600 and queues the image load.
				double ratio = CommonUtils.parseDoubleSafe(animator.getAnimatedValue()
						.toString());
				if (ratio == 1) {
					handler.sendEmptyMessageDelayed(MSG_LOAD_IMAGE, 10);
				}
				ViewGroup.LayoutParams params = contentView.getLayoutParams();
				params.height = (ratio == 1) ? contentHeight : ((int) ((contentHeight) * ratio));
				contentView.requestLayout();
			}
		});
		anim.start();
	}

	public VerifyPicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor stops here, so no child views or fields are set up.
		if (isInEditMode())
			return;
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.layout_pic_verify, null);
		webView = (WebView) contentView.findViewById(R.id.webView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pb);
		selectedIndexes = new ArrayList<>();
		optionButtons = new ArrayList<>();
		Button btnClickPic1 = ((Button) contentView
				.findViewById(R.id.btnClickPic1));
		Button btnClickPic2 = ((Button) contentView
				.findViewById(R.id.btnClickPic2));
		Button btnClickPic3 = ((Button) contentView
				.findViewById(R.id.btnClickPic3));
		Button btnClickPic4 = ((Button) contentView
				.findViewById(R.id.btnClickPic4));
		optionButtons.add(btnClickPic1);
		optionButtons.add(btnClickPic2);
		optionButtons.add(btnClickPic3);
		optionButtons.add(btnClickPic4);
		for (int i = 0; i < optionButtons.size(); i++) {
			// The tag holds the zero-based index read back in the click handler.
			optionButtons.get(i).setTag(i);
			optionButtons.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!imageLoaded)
						return;
					int index = Integer
							.valueOf(((Button) view).getTag().toString());
					// The list is toggled before the submit button's state is set, so the button
					// reflects the new selection; the option button itself is then flipped.
					toggleSelection(index);
					submitButton.setSelected(selectedIndexes.size() > 0);
					if (view.isSelected()) {
						((Button) view).setSelected(false);
					} else {
						((Button) view).setSelected(true);
					}
				}

			});
		}
		contentView.findViewById(R.id.layFresh).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refresh is ignored while the progress bar shows a request or page load
						// in progress.
						if (!progressBar.isShown()) {
							refresh();
						}
					}
				});
		refreshIcon = (ImageView) contentView.findViewById(R.id.ivFresh);
		submitButton = (Button) contentView
				.findViewById(R.id.btnVefiryPicQuery);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});
		setupWebView();
		addView(contentView);
		contentView.setVisibility(GONE);
		// userId defaults to AppConstants.userName; setUserId overrides it.
		userId = AppConstants.userName;
	}

	private void toggleSelection(int index) {
		for (int i = 0; i < selectedIndexes.size(); i++) {
			// Removes by position, not value, so the matching entry is dropped and the method
			// returns; otherwise the index is added.
			if (index == selectedIndexes.get(i)) {
				selectedIndexes.remove(i);
				return;
			}
		}
		selectedIndexes.add(index);
	}

	public void hide() {
		final int contentHeight = contentView.getMeasuredHeight();
		ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "translate",
				0, 1);
		anim.setDuration(animDuration);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				double ratio = CommonUtils.parseDoubleSafe(animator.getAnimatedValue()
						.toString());
				// At the end the height is left as it is, and the posted success message hides the
				// panel. Before that, the height shrinks as contentHeight minus contentHeight
				// times ratio.
				if (ratio == 1) {
					handler.sendEmptyMessageDelayed(MSG_VERIFY_SUCCESS, 10);
				} else {
					ViewGroup.LayoutParams params = contentView
							.getLayoutParams();
					params.height = (contentHeight)
							- ((int) ((contentHeight) * ratio));
					contentView.requestLayout();
				}
			}

		});
		anim.start();
	}
}
