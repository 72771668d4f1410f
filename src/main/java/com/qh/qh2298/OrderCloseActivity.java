/*
 * Lets the user close one order. The order id arrives in the "id" extra, and a drop-down popup
 * under the cause selector fills sCloseCause and its label. The OK button only shows a toast until
 * a cause is chosen; after that a confirmation dialog sits between OK and the network call. On a
 * successful "setOrderClose" reply the activity returns RESULT_OK with the order id under
 * "orderId" and finishes, while the error callback leaves the screen as it is. The popup is built
 * on first open and reused, toggled by the selector button.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCloseActivity extends MyActivity {

	private String sOrderId = ""; 
	/**
	 * Stays empty until a cause button in the popup is tapped; OK checks its length to choose
	 * between sending the request and showing the must-choose hint.
	 */
	private String sCloseCause = "";
	
	private LayoutInflater inflater = null;
	private TextView tvCloseCause = null;
	private ImageView ivPopupExpand = null;
	private RelativeLayout btnSelectCause = null;
	/**
	 * Created lazily by popCauseTypeWindow on the first open and kept for every later open.
	 */
	private PopupWindow popDispType = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_close);
		initTitle(R.string.Title_OrderClose);
		
		Intent intent = getIntent();
		sOrderId  = intent.getStringExtra("id");
		
		inflater = LayoutInflater.from(OrderCloseActivity.this);
		
		tvCloseCause = (TextView)findViewById(R.id.tvCloseCause);
		ivPopupExpand = (ImageView)findViewById(R.id.ivPopupExpand);
		
		btnSelectCause = (RelativeLayout)findViewById(R.id.btnSelectCause);
		btnSelectCause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCauseTypeWindow();
			}
		});
		
		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sCloseCause.length()>0) {
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(OrderCloseActivity.this);
					builder.setTitle(getString(R.string.Alert_Question));
					builder.setMessage(getString(R.string.OrderClose_CloseDelHint));
					builder.setPositiveButton(getString(R.string.Alert_Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The request is built and sent only after the user confirms,
									// carrying the stored login name and password along with the
									// order id and the chosen cause text.
									HandlerThread HandlerT = new HandlerThread(OrderCloseActivity.this);
									HandlerT.setCallback(new HandlerThread.StatusCallback() {
										@Override
										public void ProcessStatusSuccess(JSONObject dataJson) {
											Bundle bundle = new Bundle();
											bundle.putString("orderId", sOrderId);					
											// Puts "orderId" back into the intent that launched
											// this screen, so the caller can tell which order was
											// closed.
											setResult(RESULT_OK, getIntent().putExtras(bundle));
											finish();
										}
										@Override
										public void ProcessStatusError(int iStatus, int iRet, String sInfo) {
										}
									});
								    	
									JSONObject dataJson = new JSONObject();								
									try {
										dataJson.put("userId", AppConstants.userName);
								    	dataJson.put("userPwd", AppConstants.loginPwd);
								    	dataJson.put("orderId", sOrderId);
								    	dataJson.put("causeClose", sCloseCause);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									HandlerT.request(true, "setOrderClose", dataJson.toString());
								}
							});
					builder.setNegativeButtonText(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null);
					builder.show();
				} else {
					CommonUtils.showShortToast(OrderCloseActivity.this, getString(R.string.OrderClose_CloseMustHint));
				}
			}
		});		
	}

	/**
	 * Opens the cause popup below the selector, or closes it if it is already showing, so repeated
	 * taps on the selector toggle it. The arrow icon shows up while the popup is open, and the
	 * dismiss listener resets it to down however the popup closes.
	 */
	protected void popCauseTypeWindow() {
		if (popDispType == null) {
			final View popView = inflater.inflate(R.layout.dialog_order_close_cause, null);
			popView.findViewById(R.id.btnCloseCause1).setOnClickListener(new CloseTypeClick());
			popView.findViewById(R.id.btnCloseCause2).setOnClickListener(new CloseTypeClick());
			popView.findViewById(R.id.btnCloseCause3).setOnClickListener(new CloseTypeClick());
			popView.findViewById(R.id.btnCloseCause4).setOnClickListener(new CloseTypeClick());
			popView.findViewById(R.id.btnCloseCause5).setOnClickListener(new CloseTypeClick());
			
			// Handles touches on the popup's own view. On finger-up, the touch Y within the view
			// is compared with the list's screen top minus its height, and a larger Y dismisses
			// the popup. Returning true consumes every touch event on the view.
			popView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					int height = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int[] location = new int[2];
						popView.findViewById(R.id.layOrderTypeList).getLocationOnScreen(location);
						int top = popView.findViewById(R.id.layOrderTypeList).getHeight();
						int showTop = location[1] - top;
						if (height > showTop) {
							popDispType.dismiss();
						}
					}
					return true;
				}
			});
			
			// The width matches the selector at the time of first creation, and later opens reuse
			// this size; the final true makes the popup focusable.
			popDispType = new PopupWindow(popView, btnSelectCause.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		
		popDispType.setFocusable(true);
		popDispType.setOutsideTouchable(true);

		// The background is a fully transparent oval, so only the popup content is visible.
		ShapeDrawable dwPopup = new ShapeDrawable(new OvalShape());
		dwPopup.getPaint().setColor(this.getResources().getColor(android.R.color.transparent));
		popDispType.setBackgroundDrawable(dwPopup);
		
		if (popDispType.isShowing()) {
			popDispType.dismiss();
		} else {
			popDispType.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					ivPopupExpand.setBackgroundResource(R.drawable.icon_item_down);
				}
			});
			ivPopupExpand.setBackgroundResource(R.drawable.icon_item_up);
			popDispType.showAsDropDown(btnSelectCause, 0, 0);
		}
	}

	/**
	 * Shared by all five cause buttons; it maps the tapped id to its cause string. An unmatched id
	 * leaves the previous cause in place.
	 */
	private class CloseTypeClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCloseCause1:
					sCloseCause = getString(R.string.OrderClose_CloseCause1);
					break;
				case R.id.btnCloseCause2:
					sCloseCause = getString(R.string.OrderClose_CloseCause2);
					break;
				case R.id.btnCloseCause3:
					sCloseCause = getString(R.string.OrderClose_CloseCause3);
					break;
				case R.id.btnCloseCause4:
					sCloseCause = getString(R.string.OrderClose_CloseCause4);
					break;
				case R.id.btnCloseCause5:
					sCloseCause = getString(R.string.OrderClose_CloseCause5);
					break;
			}
			
			// Dismissing also fires the dismiss listener set in popCauseTypeWindow, which turns
			// the arrow back down.
			popDispType.dismiss();
			tvCloseCause.setText(sCloseCause);
		}
	}

}
