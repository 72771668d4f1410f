/*
 * Full-width ad dialog that shows itself only after its image has loaded. The four-argument
 * constructor stores the URL, ad id and listener, then loadAdImage inflates the layout and starts
 * a Glide load. When the drawable arrives, it is set on the ImageView, the dialog is shown and the
 * ad id is saved in the "data" preferences under "adid". Showing creates the dialog, so onCreate
 * then makes the window transparent and full-size and wires the image and close views to the
 * AdListener. onStart slides the content in from the bottom.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qh.qh2298.R;

public class DialogAdImage extends Dialog {

	/**
	 * Stays empty when the constructor receives an empty URL.
	 */
	private String imageUrl = "";
	private String adId = "";
	private ImageView adImage;
	private Button closeButton;
	private AdListener listener = null;
	Context context;
	private View rootView;

	public DialogAdImage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setListeners();
	}

	@Override
	protected void onStart() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_bottom_in);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		rootView.startAnimation(animation);
		super.onStart();
	}

	@Override
	public void show() {
		// The context must be an Activity, or this cast throws; the window width is set to the
		// display width before showing.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);

		super.show();
	}

	private void setListeners() {

		rootView.findViewById(R.id.ivAdImage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener's return value decides whether an image tap also hides the
						// dialog.
						if (listener.imageClick()) {
							hide();
						}
					}
				});
		rootView.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close hides the dialog rather than dismissing it, then notifies the
						// listener.
						hide();
						listener.onCloseClick();
					}
				});
	}

	private void loadAdImage() {
		// Inflated during construction because setListeners in onCreate and the animation in
		// onStart both read rootView later.
		rootView = View.inflate(context, R.layout.dialog_adview, null);
		setContentView(rootView);
		adImage = (ImageView) rootView.findViewById(R.id.ivAdImage);

		Glide.with(context)
				.load(imageUrl)
				.centerCrop()
				.placeholder(R.drawable.product_default)
				.into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.drawable.Drawable>() {
					@Override
					public void onResourceReady(
							android.graphics.drawable.Drawable resource,
							com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> glideAnimation) {
						adImage.setImageDrawable(resource);
						// Showing from this callback means the dialog appears, and the id is
						// recorded, only once the image has been delivered.
						show();
						SharedPreferences.Editor shared = context.getSharedPreferences("data",
								Context.MODE_PRIVATE).edit();
						shared.putString("adid", adId);
						shared.apply();
					}
				});
	}

	public DialogAdImage(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected DialogAdImage(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DialogAdImage(Context context, String strUrl, String remark,
			AdListener listener) {
		super(context, R.style.CustomProgressDialog);
		// An empty URL keeps the default empty string, and a null one throws on length().
		if (strUrl.length() > 0) {
			imageUrl = strUrl;
		}
		adId = remark;
		this.context = context;
		this.listener = listener;
		loadAdImage();
	}

	public interface AdListener {
		boolean imageClick();

		void onCloseClick();
	}
}
