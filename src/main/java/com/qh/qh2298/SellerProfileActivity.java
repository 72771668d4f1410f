/*
 * Loads the profile of the seller whose id comes in the "id" extra, using a "getSellerProfile"
 * request with a loading view. On success, it fills five text views from returnData: time is shown
 * as received, while nums, region, url and range are URL-decoded as UTF-8. Errors are ignored.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerProfileActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_profile);

        initTitle(R.string.Title_SellerProfile);

        Intent intent = getIntent();
        String sSellerId = intent.getStringExtra("id");

        HandlerThread hdr = new HandlerThread(this);
        hdr.bindLoadingView((FrameLayout)this.findViewById(R.id.layAll), (LinearLayout)this.findViewById(R.id.layDispAll));
        hdr.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int type, int rc, String msg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject obj) throws Exception {
                // An empty returnData string leaves every field at its layout default.
                if(obj.getString("returnData").length()>0) {
                    JSONObject objData =  obj.getJSONObject("returnData");
                    ((TextView)findViewById(R.id.tvTime)).setText(objData.getString("time"));
                    ((TextView)findViewById(R.id.tvNums)).setText(URLDecoder.decode(objData.getString("nums"), "UTF-8"));
                    ((TextView)findViewById(R.id.tvRegion)).setText(URLDecoder.decode(objData.getString("region"), "UTF-8"));
                    ((TextView)findViewById(R.id.tvUrl)).setText(URLDecoder.decode(objData.getString("url"), "UTF-8"));
                    ((TextView)findViewById(R.id.tvRange)).setText(URLDecoder.decode(objData.getString("range"), "UTF-8"));
                }
            }

        });

        JSONObject objParam = new JSONObject();
        try{
            // The id is sent exactly as received; it is null when the extra is absent.
            objParam.put("sellerId", sSellerId);
        }catch (JSONException e){
            e.printStackTrace();
        }

        hdr.requestWithLoading(true, "getSellerProfile", objParam.toString());
    }
}
