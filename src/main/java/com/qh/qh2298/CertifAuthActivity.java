/*
 * Lets the signed-in user see the state of their ID-card identity check and send or change their
 * card details. onCreate binds the views, draws a captcha image and keeps its lowercased text,
 * then getUserAuthStatus asks the server for the current status using the stored credentials. The
 * success callback fills the display fields and switches which layouts and button label are shown
 * for each status code. The button either reopens the edit form, when its label is the modify
 * string, or calls doUploadToAuthForIDCard. That method checks the inputs and captcha, sends the
 * data, and on success restarts the activity so the status is fetched again.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtil;
import com.app.utils.HandlerThread;
import com.app.utils.CaptchaGenerator;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CertifAuthActivity extends MyActivity implements View.OnClickListener {

	private RelativeLayout layDispInfor = null;
	private LinearLayout layButton = null;
	private Button btnOk = null;
	private LinearLayout verfyLayout = null;
	private TextView tvIdCardType = null;
	private EditText edtIdCardNo = null;
	private EditText edtIdCardName = null;
	private ImageView ivVerify = null;
	private RelativeLayout layDispInfor2 = null;
	private TextView tvStatus;
	/**
	 * The four strings below are filled, URL-decoded, from the status response; onClick reuses the
	 * type name and number to prefill the form when the user chooses to modify.
	 */
	private String sTypeId = "";
	private String sTypeName = "";
	private String sIdCardNo = "";
	private String sUserName = "";
	/**
	 * Lowercased text of the captcha image now on screen; doUploadToAuthForIDCard compares the
	 * typed code against it.
	 */
	private String realCode = "";
	/**
	 * Status code from the server: 0 to 4 each pick a layout, and any other value shows an error
	 * hint.
	 */
	private int iAuthStatus = 0;
	boolean layoutType = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcard_auth);

		initTitle(R.string.Title_IdCardAuth);
		setTitleMenu(null, null);
		layDispInfor = (RelativeLayout) findViewById(R.id.layDispInfor);
		layButton = (LinearLayout) findViewById(R.id.layButton);
		tvIdCardType = (TextView) findViewById(R.id.tvIdCardType);
		edtIdCardNo = (EditText) findViewById(R.id.edtIdCardNo);
		edtIdCardName = (EditText) findViewById(R.id.edtIdCardName);
		verfyLayout = (LinearLayout) findViewById(R.id.verfyLayout);
		layDispInfor2 = (RelativeLayout) findViewById(R.id.layDispInfor2);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		LinearLayout layIdCardType = (LinearLayout) findViewById(R.id.layIdCardType);
		layIdCardType.setOnClickListener(this);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		ivVerify = (ImageView) findViewById(R.id.ivVerify);
		ivVerify.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
		realCode = CaptchaGenerator.getInstance().getCode().toLowerCase(); // 获得图片中的文字
		// Each tap draws a new image and re-reads its code, keeping realCode paired with it;
		// doUploadToAuthForIDCard reuses this listener through callOnClick after a wrong entry.
		ivVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivVerify.setImageBitmap(CaptchaGenerator.getInstance().createBitmap());
				realCode = CaptchaGenerator.getInstance().getCode().toLowerCase();
			}
		});

		getUserAuthStatus();
	}

	private void getUserAuthStatus() {
		final HandlerThread thread = new HandlerThread(this);
		FrameLayout layAll = (FrameLayout) findViewById(R.id.layAll);
		RelativeLayout layDis = (RelativeLayout) findViewById(R.id.layDisAll);
		thread.bindLoadingView(layAll, layDis);
		thread.setCallback(new HandlerThread.StatusCallback() {

			// Errors are ignored here, so the layouts stay as inflated.
			@Override
			public void ProcessStatusError(int status, int errCode, String errMsg) {

			}

			@Override
			public void ProcessStatusSuccess(JSONObject result) throws Exception {
				// Without returnData the response changes nothing on screen.
				if (result.has("returnData")) {
					JSONObject jsonObj = result.getJSONObject("returnData");
					iAuthStatus = CommonUtil.strToInt(jsonObj.getString("status"));
					// Every status above zero fills the fields before the branch below runs, so
					// those branches can test sTypeId. For example, status "2" with typeId "1"
					// fills the fields, hides the form, then shows the wait icon and the modify
					// label.
					if (iAuthStatus > 0) {
						sTypeId = jsonObj.getString("typeId");
						sTypeName = URLDecoder.decode(jsonObj.getString("typeName"), "UTF-8");
						sIdCardNo = URLDecoder.decode(jsonObj.getString("number"), "UTF-8");
						sUserName = URLDecoder.decode(jsonObj.getString("name"), "UTF-8");
						TextView tvDisp = (TextView) findViewById(R.id.tvDispType);
						tvDisp.setText(sTypeName);
						tvDisp = (TextView) findViewById(R.id.tvDispNumber);
						tvDisp.setText(sIdCardNo);
						tvDisp = (TextView) findViewById(R.id.tvDispName);
						tvDisp.setText(sUserName);
						verfyLayout.setVisibility(View.GONE);
					}

					if (iAuthStatus == 0) { // 未认证
						// Status 0 marks the type id as "0", so no display panel branch applies
						// and only the entry form is shown.
						sTypeId = "0";
						verfyLayout.setVisibility(View.VISIBLE);
						layDispInfor.setVisibility(View.GONE);
						layButton.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.IdCardAuth_ButtonOk);
					} else if (iAuthStatus == 1) { // 已认证
						layButton.setVisibility(View.GONE);
						Drawable nIdCardicon = CertifAuthActivity.this.getResources().getDrawable(R.drawable.icon_idcard_ok);
						// setCompoundDrawables draws with the drawable's existing bounds, so they
						// are set to the intrinsic minimum size first.
						nIdCardicon.setBounds(0, 0, nIdCardicon.getMinimumWidth(), nIdCardicon.getMinimumHeight());
						// The info panel and status line are only shown for type id "1"; other ids
						// leave layDispInfor as it was inflated.
						if (sTypeId.equals("1")) {
							layDispInfor.setVisibility(View.VISIBLE);
							tvStatus.setText(R.string.IdCardAuth_AuthOkHint);
							tvStatus.setCompoundDrawables(nIdCardicon, null, null, null);
						}
					} else if (iAuthStatus == 2) {// 已提交审核
						Drawable nIdCardicon = CertifAuthActivity.this.getResources().getDrawable(R.drawable.icon_idcard_wait);
						nIdCardicon.setBounds(0, 0, nIdCardicon.getMinimumWidth(), nIdCardicon.getMinimumHeight());
						layButton.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.IdCardAuth_ButtonModify);
						if (sTypeId.equals("1")) {
							layDispInfor.setVisibility(View.VISIBLE);
							tvStatus.setText(R.string.IdCardAuth_AuthWaitHint);
							tvStatus.setCompoundDrawables(nIdCardicon, null, null, null);
						}
					} else if (iAuthStatus == 3) {// 审核等待中
						layButton.setVisibility(View.GONE);
						Drawable nIdCardicon = CertifAuthActivity.this.getResources().getDrawable(R.drawable.icon_idcard_wait);
						nIdCardicon.setBounds(0, 0, nIdCardicon.getMinimumWidth(), nIdCardicon.getMinimumHeight());
						if (sTypeId.equals("1")) {
							layDispInfor.setVisibility(View.VISIBLE);
							tvStatus.setText(R.string.IdCardAuth_AuthWaitingHint);
							tvStatus.setCompoundDrawables(nIdCardicon, null, null, null);
						}
					} else if (iAuthStatus == 4) {// 审核未通过
						layButton.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.IdCardAuth_ButtonModify);
						Drawable nIdCardicon = CertifAuthActivity.this.getResources().getDrawable(R.drawable.icon_idcard_error);
						nIdCardicon.setBounds(0, 0, nIdCardicon.getMinimumWidth(), nIdCardicon.getMinimumHeight());
						if (sTypeId.equals("1")) {
							layDispInfor.setVisibility(View.VISIBLE);
							tvStatus.setText(R.string.IdCardAuth_AuthErrHint);
							tvStatus.setCompoundDrawables(nIdCardicon, null, null, null);
						}
					} else { // 出错啦

						layDispInfor.setVisibility(View.GONE);
						layDispInfor2.setVisibility(View.GONE);
						layButton.setVisibility(View.GONE);
						CommonUtil.showHint(CertifAuthActivity.this, getString(R.string.Unknow_Err));
					}
				}
			}
		});

		// If building the JSON fails, the stack trace is printed and the request is still sent
		// with whatever was put.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", AppConstants.userName);
			jsonObj.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		thread.requestWithLoading(true, "getIdCardAuthStatus", jsonObj.toString());
	}

	private void showIDinfo() {
		layDispInfor.setVisibility(View.VISIBLE);
		tvStatus.setText(R.string.IdCardAuth_AuthOkHint);
		Drawable nIdCardicon = CertifAuthActivity.this.getResources().getDrawable(R.drawable.icon_idcard_ok);
		nIdCardicon.setBounds(0, 0, nIdCardicon.getMinimumWidth(), nIdCardicon.getMinimumHeight());
		tvStatus.setCompoundDrawables(nIdCardicon, null, null, null);
	}

	private int count = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk: {
			// The mode is chosen by the button's current label, which is set to the modify string
			// only for status 2 and 4.
			if (btnOk.getText().equals(getString(R.string.IdCardAuth_ButtonModify))) {
				verfyLayout.setVisibility(View.VISIBLE);
				layDispInfor.setVisibility(View.GONE);
				layButton.setVisibility(View.VISIBLE);
				btnOk.setText(R.string.IdCardAuth_ButtonOk);
				// Type name and number come from the last status response; the name field is not
				// prefilled.
				tvIdCardType.setText(sTypeName);
				tvIdCardType.setTextColor(getResources().getColor(R.color.clColor666));
				edtIdCardNo.setText(sIdCardNo);
			} else {
				doUploadToAuthForIDCard();
			}
			break;
		}
		default:
			break;
		}
	}

	protected void doUploadToAuthForIDCard() {
		// Checks run in order: number, name, then captcha. trim() makes whitespace-only input
		// count as empty.
		if (edtIdCardNo.getText().toString().trim().length() <= 0) {
			CommonUtil.showHint(CertifAuthActivity.this, getString(R.string.IdCardAuth_NoHint));
			edtIdCardNo.requestFocus();
			return;
		}

		if (edtIdCardName.getText().toString().trim().length() <= 0) {
			CommonUtil.showHint(CertifAuthActivity.this, getString(R.string.IdCardAuth_NameHint));
			edtIdCardName.requestFocus();
			return;
		}

		EditText edtVerfy = (EditText) findViewById(R.id.verfyCode);
		// Both sides are lowercased, so case does not matter, but the typed code is not trimmed. A
		// mismatch also draws a fresh captcha.
		if (!realCode.equals(edtVerfy.getText().toString().toLowerCase())) {
			CommonUtil.showHint(CertifAuthActivity.this, getString(R.string.login_error3));
			ivVerify.callOnClick();
			return;
		}

		final HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int status, int errCode, String errMsg) {
				CommonUtil.showError(CertifAuthActivity.this, errMsg);
			}

			@Override
			public void ProcessStatusSuccess(JSONObject result) {
				// 提交成功, 修改成功后,刷新窗体
				Intent intent = getIntent();
				CertifAuthActivity.this.finish();
				CertifAuthActivity.this.startActivity(intent);
			}
		});

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", AppConstants.userName);
			jsonObj.put("userPwd", AppConstants.loginPwd);
			// The type is always sent as "1", the same id the status branches test before showing
			// the info panel.
			jsonObj.put("type", "1");
			// Number and name are URL-encoded, matching the URLDecoder calls applied to the status
			// response.
			jsonObj.put("number", URLEncoder.encode(edtIdCardNo.getText().toString().trim(), "UTF-8"));
			jsonObj.put("name", URLEncoder.encode(edtIdCardName.getText().toString().trim(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		thread.request(true, "setIdCardAuth", jsonObj.toString());
	}
}
