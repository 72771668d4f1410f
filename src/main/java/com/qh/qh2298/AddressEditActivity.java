/*
 * Edits an existing shipping address or adds a new one, depending on the intent's "type" extra (0
 * means edit). In edit mode the form and the province, city and region ids are prefilled from
 * extras, and a delete action is offered behind a confirmation dialog. The region is picked in
 * DialogSelRegion, or filled by "smart" parsing, which sends pasted text to /api/user/autoaddress
 * and copies the returned fields and ids into the form. Saving checks the fields in order and
 * sends edtAddrReceive or addAddrReceive. A successful save or delete returns RESULT_OK and
 * finishes.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.DialogSelRegion;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends MyActivity {
    private Context context;
    private int iType;
    private LinearLayout layAddrRegion;
    private TextView txtRegion;
    private EditText edtStreet, edtName, edtTel, edtZip;
    private CheckBox chkDefault;

    /**
     * Ids come from the intent in edit mode, from the region dialog, or from smart parsing; on
     * save an empty sRegionId falls back to sCityId.
     */
    private String sAddressId, sProvinceId, sCityId, sRegionId;
    /**
     * Set from the "default" extra and toggled by a tap on the row; the save request reads
     * chkDefault directly, not this field.
     */
    private boolean flag;

    public AddressEditActivity() {
        // Points at the activity itself; onCreate assigns it again before any view uses it.
        context = this;
        iType = 0; // 0: edit, otherwise: add
        layAddrRegion = null;
        txtRegion = null;
        edtStreet = null;
        edtName = null;
        edtTel = null;
        edtZip = null;
        chkDefault = null;
        sAddressId = "";
        sProvinceId = "";
        sCityId = "";
        sRegionId = "";
        flag = false;
    }

    /**
     * Deletes the address named by sAddressId; success closes the screen with RESULT_OK, and
     * errors leave the screen open with no message.
     */
    private void doDelAddressAction() {
        HandlerThread _thread = new HandlerThread(this);
        _thread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject data) {
                AddressEditActivity.this.setResult(Activity.RESULT_OK);
                AddressEditActivity.this.finish();
            }

            @Override
            public void ProcessStatusError(int errorCode, int statusCode, String msg) {

            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("id", sAddressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _thread.request(true, "delAddrReceive", jsonObject.toString());
    }

    /**
     * Sends only the pasted text, with no credentials; the reply overwrites the name, phone,
     * region, zip, street and all three ids, but not the default checkbox.
     */
    private void getAddrInfoFromText(Editable text) {
        HandlerThread thread = new HandlerThread(context);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject obj) throws Exception {
                JSONObject data = obj.getJSONObject("data");
                if (data != null) {
                    edtName.setText(data.getString("shipname"));
                    edtTel.setText(data.getString("cellphone"));
                    txtRegion.setText(data.getString("regionname"));
                    edtZip.setText(data.getString("potalcode"));
                    edtStreet.setText(data.getString("address"));
                    sProvinceId = data.getString("provinceid");
                    sCityId = data.getString("cityid");
                    sRegionId = data.getString("regionid");
                }
            }

            @Override
            public void ProcessStatusError(int errorCode, int statusCode, String msg) {
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is given as a path together with type 2, unlike the named-API request calls
        // elsewhere.
        thread.requestWithType(true, "/api/user/autoaddress", 2, jsonObject.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        context = this;
        Intent intent = getIntent();
        // A missing "type" extra defaults to 0, so the screen opens in edit mode.
        iType = intent.getIntExtra("type", 0);
        if (iType == 0) {
            // In add mode these stay the empty strings set by the constructor.
            sAddressId = intent.getStringExtra("id");
            sProvinceId = intent.getStringExtra("provinceId");
            sCityId = intent.getStringExtra("cityId");
            sRegionId = intent.getStringExtra("regionId");
        }
        // These extras are read in both modes, but only edit mode copies them into the form below.
        String regionName = intent.getStringExtra("regionName");
        String street = intent.getStringExtra("street");
        String name = intent.getStringExtra("name");
        String tel = intent.getStringExtra("tel");
        String zip = intent.getStringExtra("zip");
        String def = intent.getStringExtra("default");
        TextView txtTitle = findViewById(R.id.txtTitle);
        if (iType == 0) {
            txtTitle.setText(getString(R.string.AddressSel_TitleEdit));
        } else {
            txtTitle.setText(getString(R.string.AddressSel_BtnAdd));
        }
        SetFormBackAction();
        setTitleMenu(null, null);
        TextView btnTitleText = findViewById(R.id.btnTitleText);
        // The delete button is hidden in add mode; its listener is still attached, but a hidden
        // view receives no taps.
        if (iType == 0) {
            btnTitleText.setVisibility(View.VISIBLE);
            btnTitleText.setText(R.string.Delete_Hint);
        } else {
            btnTitleText.setVisibility(View.GONE);
        }

        btnTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes; the negative button has no listener and just
                // dismisses the dialog.
                new MyAlertDialog.Builder(context)
                        .setTitle(getString(R.string.Alert_Question))
                        .setMessage(getString(R.string.AddressSel_DeleteHint))
                        .setPositiveButton(getString(R.string.Alert_Ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        doDelAddressAction();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Alert_Cancel), null).show();
            }
        });
        txtRegion = findViewById(R.id.txtAddrRegion);
        edtStreet = findViewById(R.id.edtAddrStreet);
        edtName = findViewById(R.id.edtAddrName);
        edtTel = findViewById(R.id.edtAddrTel);
        edtZip = findViewById(R.id.edtAddrZip);
        chkDefault = findViewById(R.id.chkAddrDefault);
        // flag follows "default" in both modes, while the checkbox is set only in edit mode.
        if (def != null) flag = def.equals("1");
        LinearLayout layout = findViewById(R.id.RelativeLayout01);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the checkbox and mirrors the new state into
                // flag.
                if (chkDefault.isChecked()) {
                    chkDefault.setChecked(false);
                    flag = false;
                } else {
                    chkDefault.setChecked(true);
                    flag = true;
                }
            }
        });
        if (iType == 0) {
            if (regionName != null)
                txtRegion.setText(regionName);
            if (street != null)
                edtStreet.setText(street);
            if (name != null)
                edtName.setText(name);
            if (tel != null)
                edtTel.setText(tel);
            if (zip != null)
                edtZip.setText(zip);
            if (def != null)
                chkDefault.setChecked(def.equals("1"));
        }
        layAddrRegion = findViewById(R.id.layAddrRegion);
        // Made focusable so that the region check on save can move focus here.
        layAddrRegion.setFocusable(true);
        layAddrRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard before the dialog opens; peekDecorView returns null if
                // the window has no decor view yet, and then the step is skipped.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputmanger != null)
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The dialog opens on the current ids, and its callback replaces the label and all
                // three ids together.
                new DialogSelRegion(context, sProvinceId, sCityId, sRegionId, new DialogSelRegion.OnModifyRegionListener() {
                    @Override
                    public void ModifyRegion(String sModifyName, String sProvinceId2, String sCityId2, String sRegionId2) {
                        txtRegion.setText(sModifyName);
                        sProvinceId = sProvinceId2;
                        sCityId = sCityId2;
                        sRegionId = sRegionId2;
                    }
                }).show();
            }
        });
        Button btnAddrOk = findViewById(R.id.btnAddrOk);
        btnAddrOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run on trimmed text in order: region, street, illegal characters in the
                // street, name, phone, zip. The first failure shows a toast, focuses its field and
                // stops; for example, a street of "  ab  " trims to 2 characters and fails.
                if (txtRegion.getText().toString().trim().length() <= 0) { //input region
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_NoReginHint));
                    layAddrRegion.requestFocus();
                    return;
                }
                if (edtStreet.getText().toString().trim().length() < 4) {  //input at least 4 character for street
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_NoStreetHint));
                    edtStreet.requestFocus();
                    return;
                }

                if (CommonUtils.containsInvalidXmlChar(edtStreet.getText().toString().trim())) {
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_StreetHasEmojiHint));
                    edtStreet.requestFocus();
                    return;
                }

                if (edtName.getText().toString().trim().length() <= 0) {  //input user's name
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_NoUserHint));
                    edtName.requestFocus();
                    return;
                }

                if (!CommonUtils.isDigitsOfLength(edtTel.getText().toString().trim(), 11)) {  // check tel number
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_NoTelHint));
                    edtTel.requestFocus();
                    return;
                }

                if (!CommonUtils.isDigitsOfLength(edtZip.getText().toString().trim(), 6)) {  // check zip number
                    CommonUtils.showShortToast(context, getString(R.string.AddressSel_NoZipHint));
                    edtZip.requestFocus();
                    return;
                }

                // Success closes the screen with RESULT_OK; errors show nothing here, and the form
                // stays as it was.
                HandlerThread _thread = new HandlerThread(context);
                _thread.setCallback(new HandlerThread.StatusCallback() {
                    @Override
                    public void ProcessStatusSuccess(JSONObject data) {
                        AddressEditActivity.this.setResult(Activity.RESULT_OK);
                        AddressEditActivity.this.finish();
                    }

                    @Override
                    public void ProcessStatusError(int errorCode, int statusCode, String msg) {
                    }
                });
                String apiName = "edtAddrReceive";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", AppConstants.userName);
                    jsonObject.put("userPwd", AppConstants.loginPwd);
                    // Only an edit sends the id; an add lets the server assign one.
                    if (iType == 0) {
                        jsonObject.put("id", sAddressId);
                    }
                    jsonObject.put("name", URLEncoder.encode(edtName.getText().toString().trim(), "UTF-8"));
                    jsonObject.put("tel", URLEncoder.encode(edtTel.getText().toString().trim(), "UTF-8"));
                    // Sends the finest id available: with sRegionId empty and sCityId set, the
                    // city id is sent.
                    jsonObject.put("regionId", sRegionId.length() <= 0 ? sCityId : sRegionId);
                    // Unlike the other text fields, regionName is not URL-encoded; default is "1"
                    // or "0" from the checkbox.
                    jsonObject.put("regionName", txtRegion.getText().toString().trim());
                    jsonObject.put("street", URLEncoder.encode(edtStreet.getText().toString().trim(), "UTF-8"));
                    jsonObject.put("zip", URLEncoder.encode(edtZip.getText().toString().trim(), "UTF-8"));
                    jsonObject.put("default", chkDefault.isChecked() ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both branches send the same payload; only the API name differs between edit and
                // add.
                if (iType == 0) {
                    _thread.request(true, apiName, jsonObject.toString());
                } else {
                    apiName = "addAddrReceive";
                    _thread.request(true, apiName,jsonObject.toString());
                }

            }
        });

        // support for smart analysis address

        final EditText edtCopyText = findViewById(R.id.edtCopyText);
        TextView btnAddrPaste = findViewById(R.id.btnAddrPaste);

        btnAddrPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts empty, so the box is cleared when there is no clip; a clip item without
                // text makes toString throw, the catch absorbs it, and the box is cleared.
                String clipText = "";
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                try {
                    if (clipboard != null) {
                        if (clipboard.hasPrimaryClip()) {
                            if (clipboard.getPrimaryClip() != null)
                                clipText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only fills the box; parsing waits for the smart button.
                edtCopyText.setText(clipText);
            }
        });

        Button btnAddrSmart = findViewById(R.id.btnAddrSmart);

        btnAddrSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Editable input = edtCopyText.getText();
                // Empty input shows a toast instead of sending a request.
                if (input.length() > 0) {
                    getAddrInfoFromText(input);
                } else {
                    CommonUtils.showShortToast(context, getString(R.string.AddressEdit_SmartErr));
                }
            }
        });
    }

}
