/*
 * Edits an existing postal address (type 0) or adds a new one (type 1), sends the form to the
 * server and returns RESULT_OK when the request succeeds. In edit mode the intent supplies the
 * address id, the region id and the current field values. A title-bar button in that mode deletes
 * the address after a confirmation dialog. The region comes from a three-level cascading picker
 * filled with GetAddressUtil data, and a selection sets both the displayed region text and
 * regionId. The OK handler validates the fields in screen order, stops at the first failure, and
 * then posts either an edit request or an add request.
 */
package com.qh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.qh.qh2298.R;
import com.qh.qh2298.util.AddressListResult;
import com.qh.qh2298.util.GetAddressUtil;
import com.qh.utils.CommonUtils;
import com.qh.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends MyActivity {
	private static final int REQUEST_REGION = 101;

	private int type = 0; // 0：编辑地址 1：添加地址
	private LinearLayout regionLayout = null;
	private TextView regionView = null;
	private EditText streetEdit = null;
	private EditText nameEdit = null;
	private EditText telEdit = null;
	private EditText zipEdit = null;
	private CheckBox defaultCheckBox = null;

	/**
	 * addressId is sent only in edit mode. regionId starts with the intent's value and is replaced
	 * whenever the picker reports a selection. Both are null if the intent lacks the matching
	 * extra.
	 */
	private String addressId = "";
	private String regionId = "";

	/**
	 * defaultChecked mirrors defaultCheckBox. It is seeded from the "default" extra, where "1"
	 * means checked, and flipped by clicks on the row.
	 */
	LinearLayout defaultLayout;
	boolean defaultChecked = false;
	String defaultFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		addressId = intent.getStringExtra("id");
		regionId = intent.getStringExtra("regionId");
		String regionName = intent.getStringExtra("regionName");
		String street = intent.getStringExtra("street");
		String name = intent.getStringExtra("name");
		String tel = intent.getStringExtra("tel");
		String zip = intent.getStringExtra("zip");
		defaultFlag = intent.getStringExtra("default");

		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		// The title, the delete button and the prefilled values all depend on type, and any value
		// other than 0 is treated as add mode.
		if (type == 0) {
			txtTitle.setText(getString(R.string.AddressSel_TitleEdit));
		} else {
			txtTitle.setText(getString(R.string.AddressSel_BtnAdd));
		}
		initTitleBar();
		setTitleButton(null, null);

		TextView btnTitleText = (TextView) this
				.findViewById(R.id.btnTitleText);
		if (type == 0) {
			btnTitleText.setVisibility(View.VISIBLE);
			btnTitleText.setText(R.string.Delete_Hint);
		} else {
			btnTitleText.setVisibility(View.GONE);
		}
		btnTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs only from the positive button; the neutral button just dismisses
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddressEditActivity.this);
				builder.setTitle(getString(R.string.Alert_Question))
						.setMessage(getString(R.string.AddressSel_DeleteHint))
						.setPositiveButton(getString(R.string.Alert_Ok),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteAddress();
									}
								})
						.setNeutralButton(getString(R.string.Alert_Cancel), null)
						.show();
			}
		});

		regionView = (TextView) findViewById(R.id.txtAddrRegion);
		streetEdit = (EditText) findViewById(R.id.edtAddrStreet);
		nameEdit = (EditText) findViewById(R.id.edtAddrName);
		telEdit = (EditText) findViewById(R.id.edtAddrTel);
		zipEdit = (EditText) findViewById(R.id.edtAddrZip);
		defaultCheckBox = (CheckBox) findViewById(R.id.chkAddrDefault);
		
		// Any value other than "1" counts as not default, and a missing extra leaves
		// defaultChecked false.
		if (defaultFlag != null)
			defaultChecked = defaultFlag.equals("1");

		defaultLayout = (LinearLayout) findViewById(R.id.RelativeLayout01);
		// A tap anywhere on the row toggles the checkbox. The handler reads the box's current
		// state first, so the field and the box stay in step.
		defaultLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				defaultChecked = defaultCheckBox.isChecked();
				if (defaultChecked) {
					defaultCheckBox.setChecked(false);
					defaultChecked = false;
				} else {
					defaultCheckBox.setChecked(true);
					defaultChecked = true;
				}

			}
		});

		// Only non-null extras are copied into the form, so in edit mode a missing value leaves
		// its field blank.
		if (type == 0) {
			if (regionName != null)
				regionView.setText(regionName);
			if (street != null)
				streetEdit.setText(street);
			if (name != null)
				nameEdit.setText(name);
			if (tel != null)
				telEdit.setText(tel);
			if (zip != null)
				zipEdit.setText(zip);
			if (defaultFlag != null)
				defaultCheckBox.setChecked(defaultFlag.equals("1"));
			
		}

		regionLayout = (LinearLayout) findViewById(R.id.layAddrRegion);
		regionLayout.setFocusable(true);
		regionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRegionPicker();
			}
		});

		Button btnOK = (Button) this.findViewById(R.id.btnAddrOk);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断是否填写收货地址
				if (regionView.getText().toString().trim().length() <= 0) {
					// The region check looks at the displayed text rather than regionId. In add
					// mode that text is filled only by the picker, which sets regionId at the same
					// time.
					Toast.makeText(AddressEditActivity.this,
							R.string.AddressSel_NoReginHint,
							Toast.LENGTH_SHORT).show();
					regionLayout.requestFocus();
				} else if (streetEdit.getText().toString().trim().length() <= 0) {
					Toast.makeText(AddressEditActivity.this,
							R.string.AddressSel_NoStreetHint,
							Toast.LENGTH_SHORT).show();
					streetEdit.requestFocus();
				} else if (nameEdit.getText().toString().trim().length() <= 0) {
					Toast.makeText(AddressEditActivity.this,
							R.string.AddressSel_NoUserHint, Toast.LENGTH_SHORT)
							.show();
					nameEdit.requestFocus();
				} else if (!CommonUtils.isValidNumber(telEdit.getText().toString()
						.trim(), 11)) {
					// The phone number must pass CommonUtils.isValidNumber with 11, and the
					// postcode with 6. The other fields only need non-blank text after trimming.
					Toast.makeText(AddressEditActivity.this,
							R.string.AddressSel_NoTelHint, Toast.LENGTH_SHORT)
							.show();
					telEdit.requestFocus();
				} else if (!CommonUtils.isValidNumber(zipEdit.getText().toString()
						.trim(), 6)) {
					Toast.makeText(AddressEditActivity.this,
							R.string.AddressSel_NoZipHint, Toast.LENGTH_SHORT)
							.show();
					zipEdit.requestFocus();
				} else {
					HandlerThread threadAddAddr = new HandlerThread(
							AddressEditActivity.this);
					threadAddAddr
							.setStatusCallback(new com.qh.utils.HandlerThread.StatusCallback() {

								@Override
								public void ProcessStatusSuccess(
										JSONObject result) throws Exception {
									setResult(Activity.RESULT_OK);
									finish();
								}

								@Override
								public void ProcessStatusError(int msgType,
										int statusCode, String msg) {
									// Errors are only written to the debug log, and the form stays
									// open unchanged.
									Log.d("000", msg);
								}
							});

					// Every text field except regionName is URL-encoded as UTF-8. "default" is
					// sent as "1" or "0" from the checkbox's state at the moment of sending.
					JSONObject params = new JSONObject();
					try {
						params.put("userId", UserSession.userId);
						params.put("userPwd", UserSession.userPwd);
						// Only edit requests carry the address id.
						if (type == 0)
							params.put("id", addressId);
						params.put("name",
								URLEncoder.encode(nameEdit.getText()
										.toString().trim(), "UTF-8"));
						params.put("tel",
								URLEncoder.encode(telEdit.getText().toString()
										.trim(), "UTF-8"));
						params.put("regionId", regionId);
						params.put("regionName",
								regionView.getText().toString().trim());
						params.put("street",
								URLEncoder.encode(streetEdit.getText()
										.toString().trim(), "UTF-8"));
						params.put("zip",
								URLEncoder.encode(zipEdit.getText().toString()
										.trim(), "UTF-8"));
						params.put("default",
								defaultCheckBox.isChecked() ? "1" : "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Edit mode posts "edtAddrReceive" and add mode posts "addAddrReceive". The
					// payloads are the same apart from "id".
					if (type == 0)
						threadAddAddr.request(true, "edtAddrReceive",
								params.toString());
					else
						threadAddAddr.request(true, "addAddrReceive",
								params.toString());

				}
			}
		});

	}

	/**
	 * Does nothing when GetAddressUtil returns an empty string. Otherwise the nested lists are
	 * indexed by picker positions: options2Items and cityIds by [province][city], and
	 * options3Items and areaIds by [province][city][area].
	 */
	private void showRegionPicker() {
		String strAddressData = GetAddressUtil.getAddressData(this);
		if (!strAddressData.equals("")){
			final AddressListResult addressListResult = GetAddressUtil
					.getAddressList(strAddressData);

			//选项1
			final List options1Items = addressListResult
					.getOptions1Items();
			//选项2
			final ArrayList options2Items = addressListResult
					.getOptions2Items();
			//选项3
			final ArrayList options3Items = addressListResult
					.getOptions3Items();

			addressListResult.getProvinceId();

			final ArrayList cityIds = addressListResult.getCityId();
			final ArrayList areaIds = addressListResult.getAreaId();

			//条件选择器
			OptionsPickerView pvOptions = new OptionsPickerView.Builder(
					this, new OptionsPickerView.OnOptionsSelectListener() {

				@Override
				public void onOptionsSelect(int options1, int option2, int options3,
						View v) {

					//返回的分别是三个级别的选中位置
					String opt1tx = (String) options1Items.get(
							options1);

					String opt2tx = (String) ((ArrayList) options2Items.get(options1))
							.get(option2);

					String opt3tx = (String) ((ArrayList) ((ArrayList) options3Items.get(
							options1)).get(option2)).get(options3);

					// When the third-level name is empty, the region is shown as "province-city"
					// and regionId comes from cityIds. Otherwise all three names are joined with
					// "-" and regionId comes from areaIds. For example, positions (0, 2, 1) with a
					// non-empty third name give regionId = areaIds.get(0).get(2).get(1).
					if(opt3tx.isEmpty()){
						regionView.setText(opt1tx+"-"+opt2tx);
						regionId = (String) ((ArrayList) cityIds.get(options1)).get(option2);
					}else{
						String tx = (String) ((ArrayList) ((ArrayList) options3Items.get(options1))
								.get(option2)).get(options3);
						regionView.setText(opt1tx+"-"+opt2tx+"-"+tx);
						regionId = (String) ((ArrayList) ((ArrayList) areaIds.get(options1)).get(option2)).get(options3);
					}
				}
			}).a();

			//三级联动效果
			pvOptions.a(options1Items, options2Items, options3Items);
			pvOptions.e();
		}

	}

	/**
	 * Sends "delAddrReceive" with the credentials and addressId. On success the caller gets
	 * RESULT_OK and the screen closes. The error callback does nothing, so the screen stays open
	 * after a failure.
	 */
	private void deleteAddress() {
		HandlerThread threadDeleteAddr = new HandlerThread(
				AddressEditActivity.this);
		threadDeleteAddr
				.setStatusCallback(new com.qh.utils.HandlerThread.StatusCallback() {

					@Override
					public void ProcessStatusSuccess(
							JSONObject result) throws Exception {
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void ProcessStatusError(int msgType,
							int statusCode, String msg) {

					}
				});

		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserSession.userId);
			params.put("userPwd", UserSession.userPwd);
			params.put("id", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		threadDeleteAddr.request(true, "delAddrReceive", params.toString());
	}
}
